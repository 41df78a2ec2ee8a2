/*
 * Holds the views of a chat row for the user's own message, found once when the holder is built
 * and exposed through getters. The field names differ from the layout ids: imageView comes from
 * imageViewMe, textViewDate from textViewMeDate and linearLayout from linearLayoutSelf, so a
 * layout change must keep those ids.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.library.bubbleview.BubbleTextVew;
import com.sysaro.flippy.app.R;

public class ChatRightViewHolder extends RecyclerView.ViewHolder {

    protected ImageView imageView;
    private BubbleTextVew textViewMe;
    protected TextView textViewDate;
    protected LinearLayout linearLayout;

    public ChatRightViewHolder(View v) {
        super(v);
        imageView = (ImageView) v.findViewById(R.id.imageViewMe);
        textViewMe = (BubbleTextVew) v.findViewById(R.id.textViewMe);
        textViewDate = (TextView) v.findViewById(R.id.textViewMeDate);
        linearLayout = (LinearLayout) v.findViewById(R.id.linearLayoutSelf);

    }

    public TextView getTextViewDate() {
        return textViewDate;
    }

    public BubbleTextVew getTextViewMe() {
        return textViewMe;
    }


    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
