/*
 * Caches the views of one service card: a title, an image, an action button, and share, like and
 * comment controls with their counters. The constructor finds each view once from the item view,
 * and the adapter writes to the public fields when binding. Because holders are recycled, each
 * bind must set every value it relies on.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

public class ServiceViewHolder extends RecyclerView.ViewHolder {
    public TextView textViewTitle;
    public Button buttonAction;
    public ImageView imageViewShare, imageViewComment, imageViewLike;
    public LinearLayout linearLayoutLikes, linearLayoutComments;
    public ImageView imageView;
    public CardView cardView;
    public TextView textViewNumberComments, textViewNumberLikes;

    public ServiceViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
        buttonAction = (Button) itemView.findViewById(R.id.buttonAction);

        // Like and comment each have an icon, a layout area and a count text. All three are looked
        // up independently, so nothing here keeps a count in step with its icon's state.
        imageViewShare = (ImageView) itemView.findViewById(R.id.imageViewShare);
        imageViewLike = (ImageView) itemView.findViewById(R.id.imageViewLike);
        imageViewComment = (ImageView) itemView.findViewById(R.id.imageViewComment);
        linearLayoutLikes = (LinearLayout) itemView.findViewById(R.id.linearLayoutLikes);
        linearLayoutComments = (LinearLayout) itemView.findViewById(R.id.linearLayoutComments);
        textViewNumberComments = (TextView) itemView.findViewById(R.id.textViewNumberComments);
        textViewNumberLikes = (TextView) itemView.findViewById(R.id.textViewNumberLikes);
    }
}
