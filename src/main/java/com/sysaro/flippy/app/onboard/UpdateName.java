/*
 * Profile screen that collects first name, last name, level and gender, checks them in that order
 * and sends them through AuthCall.updateUser. A success opens ChooseSchool and closes this screen.
 * Level and gender are filled through list dialogs opened by tapping their fields, so their text
 * comes from fixed choices. While the request runs, the button shows the wait text and is
 * disabled, and onRequestEnded restores it. Pressing back finishes the screen and then starts
 * PhoneNumber.
 */
package com.sysaro.flippy.app.onboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.AuthCall;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.interfaces.GenericInterface;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.ui.Validator;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class UpdateName extends Base {

    /**
     * Level and gender are EditTexts used as pickers: their click listeners open levelDialog and
     * genderDialog.
     */
    private EditText editTextFirstName, editTextLastName, editTextEditLevel, editTextEditGender;
    private Button registerNext;
    private MaterialProgressBar progressBar;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        // The views are used straight after super.onCreate, so setUpWidget must have bound them by
        // this point.
        registerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s_editTextFirstName = editTextFirstName.getText().toString().trim();
                String s_editTextLastName = editTextLastName.getText().toString().trim();
                String s_editTextEditLevel = editTextEditLevel.getText().toString().trim();
                String s_editTextEditGender = editTextEditGender.getText().toString().trim();



                // Checks stop at the first failing field, and only that field gets the error and a
                // toast; for example, a valid first name with an empty last name flags just the
                // last-name box.
                if (!Validator.isValidFirstName(s_editTextFirstName)) {
                    editTextFirstName.setError(getString(R.string.required));
                    Mics.showToast(context, getString(R.string.required), true);
                } else if (!Validator.isValidLastName(s_editTextLastName)) {
                    editTextLastName.setError(getString(R.string.required));
                    Mics.showToast(context, getString(R.string.required), true);
                } else if (s_editTextEditLevel.isEmpty()) {
                    editTextEditLevel.setError(getString(R.string.required));
                    Mics.showToast(context, getString(R.string.required), true);
                } else if (s_editTextEditGender.isEmpty()) {
                    editTextEditGender.setError(getString(R.string.required));
                    Mics.showToast(context, getString(R.string.required), true);
                } else {
                    // Reached only when all four checks pass.
                    registerUser(s_editTextFirstName, s_editTextLastName, s_editTextEditLevel, s_editTextEditGender);
                }


            }
        });

        editTextEditLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelDialog();
            }
        });

        editTextEditGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog();
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_update_name;
    }

    @Override
    protected void setUpWidget() {
        editTextFirstName = (EditText) findViewById(R.id.editTextRegisterFirstName);
        editTextLastName = (EditText) findViewById(R.id.editTextRegisterLastName);

        editTextEditLevel = (EditText) findViewById(R.id.editTextEditLevel);
        editTextEditGender = (EditText) findViewById(R.id.editTextEditGender);

        registerNext = (Button) findViewById(R.id.button);

        progressBar = (MaterialProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.app_name);
    }


    @Override
    public void onBackPressed() {
        // The default back handling runs first and PhoneNumber is started after it, so back leaves
        // this screen and opens that one.
        super.onBackPressed();

        startActivity(new Intent(context, PhoneNumber.class));
    }


    //call to update the user's details in the backend
    private void registerUser(String firstName, String lastName, String level, final String gender) {

        // The label and enabled state change together so the request can't be repeated while it
        // runs.
        registerNext.setText(R.string.wait);
        registerNext.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        AuthCall authCall = new AuthCall(context);

        authCall.updateUser(firstName, lastName, level, gender, new GenericInterface() {
            @Override
            public void onReceivedSuccess(Announcement announcement) {

                // This screen is finished after ChooseSchool starts, so going back from there
                // won't return here.
                startActivity(new Intent(context, ChooseSchool.class));
                finish();
            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onReceivedDetail(String message) {
                Mics.showNotice(context, "Account Update", message);
            }

            @Override
            public void onRequestEnded() {
                // Runs however the request ends and restores the label as the literal Next rather
                // than a string resource.
                registerNext.setText("Next");
                registerNext.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    //appears when the edit text with id=editTextEditGender is clicked
    private void genderDialog() {

        // The chosen item's text, M or F, is copied into the gender field; dismissing without a
        // choice leaves the field as it was.
        new MaterialDialog.Builder(context)
                .title("Choose gender")
                .items("M", "F")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        editTextEditGender.setText(String.valueOf(text));
                    }
                }).show();
    }


    //appears when the edit text with id=editTextEditLevel is clicked
    private void levelDialog() {
        // The picked label is copied verbatim, so a choice such as 400 + or Undisclosed is sent as
        // that exact text.
        new MaterialDialog.Builder(context)
                .title("Choose level")
                .items("100", "200", "300", "400", "400 +", "Undisclosed")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        editTextEditLevel.setText(String.valueOf(text));
                    }
                }).show();
    }


}
