/*
 * Screen that takes an email address, checks its format and asks the backend through AuthCall to
 * send a message to it. On success a dialog is shown, and closing that dialog ends the screen. The
 * skip link either just closes the screen or, when the isOnBoard extra is true, opens UpdateName
 * first. The progress bar and button are toggled around the request, and each creation of the
 * screen is logged with AppTracking.
 */
package com.sysaro.flippy.app.onboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.AuthCall;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.dialog.DialogDoneListener;
import com.sysaro.flippy.app.dialog.EmailCodeDialog;
import com.sysaro.flippy.app.interfaces.GenericInterface;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.ui.Validator;
import com.sysaro.flippy.app.util.usage.AppTracking;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class StudentEmail extends Base {

    private Context context;
    private MaterialProgressBar progressBar;
    private EditText editTextEmail;
    private Button button;

    private TextView textViewSkip;


    /**
     * Read from the launching intent's isOnBoard extra and false when the extra is absent; it only
     * decides where the skip link leads.
     */
    private boolean isOnBoard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home button shows a close icon and the title is blanked, so only that icon appears
        // in the bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
        getSupportActionBar().setTitle("");

        context = this;

        isOnBoard = getIntent().getBooleanExtra("isOnBoard", false);


        // button, editTextEmail and textViewSkip are used right after super.onCreate, so they must
        // already be bound by setUpWidget here or these calls throw NullPointerException.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces neither fail validation nor reach the backend.
                String s_editTextEmail = editTextEmail.getText().toString().trim();


                // An invalid address only marks the field with an error, and no request is made.
                if (!Validator.isValidEmail(s_editTextEmail)) {
                    editTextEmail.setError("Provide a valid email");

                } else {
                    sendEmail(s_editTextEmail);
                }
            }
        });


        textViewSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnBoard) {
                    StudentEmail.this.finish();
                } else {
                    startActivity(new Intent(context, UpdateName.class));
                    StudentEmail.this.finish();
                }

            }
        });


        // The same constant is passed as all three tracking arguments.
        String TAG = "DEALS_VERIFICATION_EMAIL";
        AppTracking appTracking = new AppTracking(this);
        appTracking.trackUsage(TAG, TAG, TAG);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_student_email;
    }

    @Override
    protected void setUpWidget() {
        textViewSkip=(TextView) findViewById(R.id.textViewSkip);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);

        button = (Button) findViewById(R.id.button);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressBar);

    }

    @Override
    protected String setTitle() {
        return getString(R.string.app_name);
    }


    private void sendEmail(String email) {

        // The spinner is shown and the button disabled so the request can't be sent twice while
        // one is running; onRequestEnded undoes both.
        progressBar.setVisibility(View.VISIBLE);
        button.setEnabled(false);


        AuthCall authCall = new AuthCall(context);

        authCall.sendEmail(email, new GenericInterface() {
            @Override
            public void onReceivedSuccess(Announcement announcement) {


                //open the notice that will prompt the user to open his email

                EmailCodeDialog emailCodeDialog = new EmailCodeDialog();
                emailCodeDialog.showDialog(StudentEmail.this, new DialogDoneListener() {
                    @Override
                    public void onDoneClick() {
                        // The screen is finished only after the dialog's done action, so it stays
                        // behind the dialog until the user acknowledges it.
                        StudentEmail.this.finish();
                    }
                });

            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onReceivedDetail(String message) {
                // Detail messages from the server are shown as a notice titled Verification.
                Mics.showNotice(context, "Verification", message);
            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
                button.setEnabled(true);
            }
        });
    }


}
