package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

/**
 * Caches the views of one phone-contact row (R.layout.contact_item): name, number and the invite
 * button.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {
    public TextView textViewName, textViewNumber;
    public Button button;

    public ContactViewHolder(View v) {
        super(v);
        // A missing id leaves its field null until it is used.
        textViewName = (TextView) v.findViewById(R.id.textViewName);
        textViewNumber = (TextView) v.findViewById(R.id.textViewNumber);
        button = (Button) v.findViewById(R.id.button);

    }
}
