/*
 * Holds the message, time, profile picture and container views of one notification row. They are
 * looked up once from the item view so that an adapter can set them on each bind.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public TextView textViewMessage, textViewTime;
    public ImageView imageViewProfilePic;
    public RelativeLayout relativeLayout;


    public NotificationViewHolder(View itemView) {
        super(itemView);
        // Each field is null if the inflated layout has no view with its id.
        relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
        imageViewProfilePic = (ImageView) itemView.findViewById(R.id.imageViewProfilePic);

        textViewMessage = (TextView) itemView.findViewById(R.id.textViewMessage);
        textViewTime = (TextView) itemView.findViewById(R.id.textViewTime);
    }
}
