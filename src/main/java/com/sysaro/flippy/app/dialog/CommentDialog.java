/*
 * Shows a dialog where the user writes and sends a comment on a deal. The send button stays
 * disabled until text first appears, and the click handler checks again for empty input. On send
 * it posts the comment with the stored user's name and the deal id through CommentCall, closes the
 * dialog and notifies the CommentDialogClickListener. Each showing also records one usage event.
 */
package com.sysaro.flippy.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.CommentCall;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

public class CommentDialog {
    public void showDialog(final Activity context, final DealsFeed dealsFeed, final CommentDialogClickListener dialogClickListener){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_review);

        TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
        final Button buttonComment = (Button) dialog.findViewById(R.id.buttonComment);
        final EditText editTextComment = (EditText) dialog.findViewById(R.id.editTextComment);
        buttonComment.setEnabled(false);

        String message = "Commenting on: <font color='#E47E26'>" + dealsFeed.title + " </font>.";
        textViewContent.setText(Html.fromHtml(message));

        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The button is enabled once text appears but is never disabled again, so the
                // click handler must re-check for an empty comment.
                if(charSequence.length() != 0){
                    buttonComment.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        buttonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = editTextComment.getText().toString();
                if(comment.isEmpty()){
                    Toast.makeText(context, "Enter comment first", Toast.LENGTH_LONG).show();
                }else{
                    Mics.hideKeyboard(context);
                    User user = new DataOperation(context).getUser();
                    // The author name is sent as last name, a space, then first name; for example,
                    // last "L" and first "F" give "L F".
                    new CommentCall(context).sendComment(comment, user.last_name + " " + user.first_name, dealsFeed.feed_id);
                    dialog.dismiss();
                    // The dialog is closed before onDone runs.
                    dialogClickListener.onDone();
                }
            }
        });

        String TAG = "DEALS_COMMENT_DIALOG";
        // One usage event is recorded each time the dialog is shown, with the same tag passed for
        // all three arguments.
        new AppTracking(context).trackUsage(TAG, TAG, TAG);
        dialog.show();
    }
}
