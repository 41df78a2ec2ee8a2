/*
 * Holds a message, a done button and a circular profile picture for a lesson header row, each
 * found once in the constructor.
 */
package com.sysaro.flippy.app.adapter.viewHolder.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LessonHolder extends RecyclerView.ViewHolder {
  public TextView textViewMessage;
  public Button buttonDone;
  public CircleImageView imageViewProfilePic;
   public LessonHolder(View itemView) {
        super(itemView);
       // The profile picture is cast to CircleImageView, so the layout must use that view type
       // under R.id.imageViewProfilePic or construction throws ClassCastException.
       imageViewProfilePic = (CircleImageView) itemView.findViewById(R.id.imageViewProfilePic);
       textViewMessage = (TextView) itemView.findViewById(R.id.textViewMessage);
       buttonDone = (Button) itemView.findViewById(R.id.buttonDone);
    }
}
