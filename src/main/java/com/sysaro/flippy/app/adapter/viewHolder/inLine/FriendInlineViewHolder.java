/*
 * Caches one friend row's profile picture, name, campus, hall, flips and friends texts, plus
 * follow and message buttons. Every view is found once in the constructor and reached through
 * getters. Name and campus are protected rather than private, so subclasses can also read those
 * two fields directly.
 */
package com.sysaro.flippy.app.adapter.viewHolder.inLine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

/**
 * This class is for RecyclerView
 */
public class FriendInlineViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageViewProfilePic;
    protected TextView textViewName, textViewCampus;
    private Button buttonFollow, buttonMessage;
    private TextView textViewHall, textViewFlips, textViewFriends;



    public FriendInlineViewHolder(View itemView) {
        super(itemView);
        imageViewProfilePic = (ImageView) itemView.findViewById(R.id.imageViewProfilePic);
        // Both buttons are cast to Button from ids R.id.imageViewMessage and R.id.imageViewFollow.
        // The views under those ids must therefore be Buttons or subclasses, or the constructor
        // throws ClassCastException.
        buttonMessage = (Button) itemView.findViewById(R.id.imageViewMessage);

        textViewName = (TextView) itemView.findViewById(R.id.textViewName);
        textViewCampus = (TextView) itemView.findViewById(R.id.textViewCampus);
        buttonFollow = (Button) itemView.findViewById(R.id.imageViewFollow);

        textViewHall = (TextView) itemView.findViewById(R.id.textViewHall);
        textViewFlips = (TextView) itemView.findViewById(R.id.textViewFlips);
        textViewFriends = (TextView) itemView.findViewById(R.id.textViewFriends);
    }


    public TextView getTextViewCampus() {
        return textViewCampus;
    }

    public ImageView getImageViewProfilePic() {
        return imageViewProfilePic;
    }

    public Button getButtonMessage() {
        return buttonMessage;
    }

    public Button getButtonFollow() {
        return buttonFollow;
    }

    public TextView getTextViewName() {
        return textViewName;
    }
    public TextView getTextViewHall() {
        return textViewHall;
    }
    public TextView getTextViewFriends() {
        return textViewFriends;
    }

    public TextView getTextViewFlips() {
        return textViewFlips;
    }
}
