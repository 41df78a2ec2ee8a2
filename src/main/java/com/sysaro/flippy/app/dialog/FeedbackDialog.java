/*
 * Shows a dialog for free-text feedback and sends it through UtilCall. The send button is enabled
 * on the first input. A click with non-empty text hides the keyboard, closes the dialog, thanks
 * the user and then sends the request.
 */
package com.sysaro.flippy.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.UtilCall;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

public class FeedbackDialog {
    public void showDialog(Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_feed_back);
        final Button buttonSend = (Button) dialog.findViewById(R.id.buttonSend);
        final EditText editTextMessage = (EditText) dialog.findViewById(R.id.editTextMessage);
        // Disabled until text arrives; once enabled it stays enabled, so onClick checks again for
        // empty text.
        buttonSend.setEnabled(false);
        editTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    buttonSend.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editTextMessage.getText().toString();
                if (comment.isEmpty()) {
                    Toast.makeText(context, "Enter message", Toast.LENGTH_LONG).show();
                } else {
                    Mics.hideKeyboard(context);
                    // The dialog closes and the thank-you toast appears before the request is
                    // sent. Because sendFeedBack takes no callback, the user sees the same result
                    // whether or not delivery succeeds.
                    dialog.dismiss();
                    Toast.makeText(context, "Thanks for sending us your feedback", Toast.LENGTH_LONG).show();
                    new UtilCall(context).sendFeedBack(comment);
                }
            }
        });
        // Usage is recorded under one tag, passed for all three arguments, each time the dialog is
        // built.
        String TAG = "DEALS_FEEDBACK_DIALOG";
        new AppTracking(context).trackUsage(TAG, TAG, TAG);
        dialog.show();
    }
}
