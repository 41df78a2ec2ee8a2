/*
 * Caches the views of one group row (banner, cover, name and an action button), found in the
 * constructor and left public for direct binding. If the layout lacks an id, the matching field
 * stays null.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageViewBanner;
    public ImageView imageViewCover;
    public TextView textViewName;
    public Button button;

    public GroupViewHolder(View v) {
        super(v);
        imageViewBanner = (ImageView) v.findViewById(R.id.imageViewBanner);
        imageViewCover = (ImageView) v.findViewById(R.id.imageViewCover);
        textViewName = (TextView) v.findViewById(R.id.textViewName);
        button = (Button) v.findViewById(R.id.button);

    }
}
