/*
 * Shows a dialog that collects an email verification code and submits it through AuthCall. Typing
 * enables the action button, and a click with a non-empty code hides the keyboard, shows the
 * progress bar and starts the request. On success a toast appears, the dialog closes and the
 * caller's DialogDoneListener is called. Error or detail replies show a notice and leave the
 * dialog open for another try. Usage is tracked each time the dialog is built, just before it is
 * shown.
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
import com.sysaro.flippy.app.api.AuthCall;
import com.sysaro.flippy.app.interfaces.GenericInterface;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class EmailCodeDialog {

    /**
     * The listener is called only after a successful verification, not when the dialog is
     * cancelled or verification fails.
     */
    public void showDialog(Activity context, DialogDoneListener dialogDoneListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_code_input);
        final EditText editTextCode = (EditText) dialog.findViewById(R.id.editTextCode);
        final MaterialProgressBar progressBar = (MaterialProgressBar) dialog.findViewById(R.id.progressBar);
        final Button buttonAction = (Button) dialog.findViewById(R.id.buttonAction);
        // Starts disabled so an untouched field cannot be submitted.
        buttonAction.setEnabled(false);
        editTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is only ever enabled here and never disabled again, so deleting the
                // text leaves it clickable; the empty check in onClick covers that case.
                if (s.length() != 0) {
                    buttonAction.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editTextCode.getText().toString();
                if (code.isEmpty()) {
                    Toast.makeText(context, "Enter code first", Toast.LENGTH_LONG).show();
                } else {
                    Mics.hideKeyboard(context);
                    progressBar.setVisibility(View.VISIBLE);
                    new AuthCall(context).verifyViaEmail(code, new GenericInterface() {
                        @Override
                        public void onReceivedSuccess(Announcement data) {
                            Toast.makeText(context, "Your account has been successfully verified", Toast.LENGTH_LONG).show();
                            // Dismissing before calling the listener means the caller's follow-up
                            // runs with the dialog already closed.
                            dialog.dismiss();
                            dialogDoneListener.onDoneClick();
                        }

                        @Override
                        public void onReceivedError(String error) {
                            // Failure paths keep the dialog open with the typed code intact so the
                            // user can correct it and retry.
                            Mics.showNotice(context, "Verification Failed", error);
                        }

                        @Override
                        public void onReceivedDetail(String detail) {
                            Mics.showNotice(context, "Verification Failed", detail);
                        }

                        @Override
                        public void onRequestEnded() {
                            // This is the only place the progress bar is hidden, so it depends on
                            // AuthCall calling onRequestEnded after each request.
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // The same tag is passed for all three tracking arguments.
        String TAG = "DEALS_CODE_DIALOG";
        new AppTracking(context).trackUsage(TAG, TAG, TAG);
        dialog.show();
    }
}
