/*
 * Caches the views of one comment row (profile picture, message image, name, comment text, time
 * and delete label) as public fields that the adapter sets directly.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageViewProfilePic, imageViewMessage;
    public TextView textViewName, textViewComment, textViewTime, textViewDelete;

    public CommentViewHolder(View v) {
        super(v);
        // Each lookup returns null when the inflated layout lacks that id, and the field then
        // stays null.
        imageViewProfilePic = (ImageView) v.findViewById(R.id.imageViewProfilePic);
        imageViewMessage = (ImageView) v.findViewById(R.id.imageViewMessage);
        textViewName = (TextView) v.findViewById(R.id.textViewName);
        textViewComment = (TextView) v.findViewById(R.id.textViewComment);
        textViewTime = (TextView) v.findViewById(R.id.textViewTime);
        textViewDelete = (TextView) v.findViewById(R.id.textViewDelete);

    }
}
