/*
 * Holds the title, message, image and done button of an invite header row. They are looked up once
 * from the item view and exposed as public fields for the adapter.
 */
package com.sysaro.flippy.app.adapter.viewHolder.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

public class InviteHolder extends RecyclerView.ViewHolder {
  public TextView textViewTitle, textViewMessage;
  public Button buttonDone;
  public ImageView imageView;

   public InviteHolder(View itemView) {
        super(itemView);
       // Lookup order has no effect, because each findViewById call searches the item view
       // independently.
       buttonDone = (Button) itemView.findViewById(R.id.buttonDone);
       textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
       textViewMessage = (TextView) itemView.findViewById(R.id.textViewMessage);
       imageView = (ImageView) itemView.findViewById(R.id.imageView);
    }
}
