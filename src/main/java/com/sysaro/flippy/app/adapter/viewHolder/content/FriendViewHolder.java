/*
 * Caches the views of one person row (profile picture, name, campus and an add button), found once
 * in the constructor and left public so the adapter can bind them and set the button's listener.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

public class FriendViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageViewProfilePic;
    public TextView textViewName, textViewCampus;
    public Button buttonAdd;

    public FriendViewHolder(View v) {
        super(v);
        imageViewProfilePic = (ImageView) v.findViewById(R.id.imageViewProfilePic);
        textViewName = (TextView) v.findViewById(R.id.textViewName);
        textViewCampus = (TextView) v.findViewById(R.id.textViewCampus);
        buttonAdd = (Button) v.findViewById(R.id.buttonAdd);

    }
}
