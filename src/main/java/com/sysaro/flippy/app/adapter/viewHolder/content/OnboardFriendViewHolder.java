/*
 * Caches the name, campus, profile picture and follow button of one friend row. The constructor
 * finds them once in the item view, and an adapter fills them through the public fields.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

public class OnboardFriendViewHolder extends RecyclerView.ViewHolder {
    public TextView textViewName, textViewCampus;
    public ImageView imageViewProfilePic;
    public Button buttonFollow;

    public OnboardFriendViewHolder(View itemView) {
        super(itemView);

        imageViewProfilePic = (ImageView) itemView.findViewById(R.id.imageViewProfilePic);
        textViewName = (TextView) itemView.findViewById(R.id.textViewName);
        textViewCampus = (TextView) itemView.findViewById(R.id.textViewCampus);
        // buttonFollow is cast to Button, so the view under R.id.buttonFollow must be a Button or
        // a subclass, or construction throws.
        buttonFollow = (Button) itemView.findViewById(R.id.buttonFollow);
    }
}
