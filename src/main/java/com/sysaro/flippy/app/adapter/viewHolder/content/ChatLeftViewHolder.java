/*
 * Holds the views of a chat row for a message from another participant, looked up once in the
 * constructor so binding code can reuse them through the getters. The bubble text field is private
 * and reachable only through its getter, while linearLayoutOther has no getter and is reached only
 * through its protected field.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.library.bubbleview.BubbleTextVew;
import com.sysaro.flippy.app.R;

public class ChatLeftViewHolder extends RecyclerView.ViewHolder {

    protected ImageView imageViewOther;
    private BubbleTextVew textViewOther;
    protected TextView textViewOtherDate;
    protected LinearLayout linearLayoutOther;

    public ChatLeftViewHolder(View v) {
        super(v);
        imageViewOther = (ImageView) v.findViewById(R.id.imageViewOther);
        textViewOther = (BubbleTextVew) v.findViewById(R.id.textViewOther);
        textViewOtherDate = (TextView) v.findViewById(R.id.textViewOtherDate);
        linearLayoutOther = (LinearLayout) v.findViewById(R.id.linearLayoutOther);

    }

    public TextView getTextViewOtherDate() {
        return textViewOtherDate;
    }

    public BubbleTextVew getTextViewOther() {
        return textViewOther;
    }


    public ImageView getImageViewOther() {
        return imageViewOther;
    }
}
