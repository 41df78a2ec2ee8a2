/*
 * Caches the views of one community row (icon, cover, name, bio and an action button), found once
 * in the constructor and left public for direct binding.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

public class CommunityViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageViewCommunity;
    public ImageView imageViewCover;
    public TextView textViewCommunityName, textViewCommunityBio;
    public Button button;

    public CommunityViewHolder(View v) {
        super(v);
        imageViewCommunity = (ImageView) v.findViewById(R.id.imageViewCommunity);
        imageViewCover = (ImageView) v.findViewById(R.id.imageViewCover);
        textViewCommunityName = (TextView) v.findViewById(R.id.textViewCommunityName);
        textViewCommunityBio = (TextView) v.findViewById(R.id.textViewCommunityBio);
        // The button is looked up under the plain id R.id.button, the same id GroupViewHolder
        // uses.
        button = (Button) v.findViewById(R.id.button);

    }
}
