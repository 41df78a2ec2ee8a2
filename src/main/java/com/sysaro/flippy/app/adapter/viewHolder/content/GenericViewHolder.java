/*
 * Caches the views of a general content card: image, title, body, like and comment counts, the
 * share, like and comment icons, the like and comment containers and an action button. All fields
 * are public and are found once from the row root in the constructor.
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

public class GenericViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public CardView cardView;
    public TextView textViewContent, textViewTitle, textViewNumberComments, textViewNumberLikes;
    public Button buttonAction;
    public ImageView imageViewShare, imageViewLike, imageViewComment;
    public LinearLayout linearLayoutLikes, linearLayoutComments;

    public GenericViewHolder(View v) {
        super(v);
        // The image field is bound from R.id.imageViewImage, not R.id.imageView as in the deal and
        // event holders, so the layout must use that id.
        imageView = (ImageView) v.findViewById(R.id.imageViewImage);
        // Looked up under card_view, shared with EventViewHolder. If the layout lacks this id the
        // field stays null, and a view of another type there throws ClassCastException.
        cardView = (CardView) v.findViewById(R.id.card_view);
        textViewContent = (TextView) v.findViewById(R.id.textViewContent);
        textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        textViewNumberComments = (TextView) v.findViewById(R.id.textViewNumberComments);
        textViewNumberLikes = (TextView) v.findViewById(R.id.textViewNumberLikes);
        buttonAction = (Button) v.findViewById(R.id.buttonAction);
        imageViewShare = (ImageView) v.findViewById(R.id.imageViewShare);
        imageViewLike = (ImageView) v.findViewById(R.id.imageViewLike);
        imageViewComment = (ImageView) v.findViewById(R.id.imageViewComment);
        linearLayoutLikes = (LinearLayout) v.findViewById(R.id.linearLayoutLikes);
        linearLayoutComments = (LinearLayout) v.findViewById(R.id.linearLayoutComments);

    }
}
