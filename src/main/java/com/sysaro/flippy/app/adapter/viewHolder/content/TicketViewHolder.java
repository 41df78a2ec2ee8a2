/*
 * Holds the image, card, date, message and action views of one ticket card. They are found once in
 * the constructor so that binding avoids repeated view lookups.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

public class TicketViewHolder extends RecyclerView.ViewHolder {
    public TextView textViewMessage, textViewAction, textViewDate;
    public ImageView imageView;
    public CardView cardView;


    public TicketViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        cardView = (CardView) itemView.findViewById(R.id.card_view);

        textViewDate = (TextView) itemView.findViewById(R.id.textViewDate);
        textViewMessage = (TextView) itemView.findViewById(R.id.textViewMessage);
        // textViewAction is a plain TextView. Like every field here, it is null if the layout has
        // no view with its id.
        textViewAction = (TextView) itemView.findViewById(R.id.textViewAction);
    }
}
