// Stand-in for Facebook Account Kit's sign-in screen (com.facebook.accountkit.ui.AccountKitActivity);
// the sign-in service no longer exists, so no SMS is sent. It asks for a phone number and
// returns an AccountKitLoginResult under AccountKitLoginResult.RESULT_KEY: an access token when
// a number was entered, an error when it was empty, cancelled when the user backs out. The
// number is kept by AccountKit for getCurrentAccount.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

import java.util.UUID;

public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitActivity.configuration";

    public enum ResponseType {
        TOKEN
    }

    private EditText editTextNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Phone number");

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        editTextNumber = new EditText(this);
        editTextNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        editTextNumber.setHint("Phone number with country code, e.g. +233…");
        layout.addView(editTextNumber, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button buttonLogIn = new Button(this);
        buttonLogIn.setText("Log in");
        buttonLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn();
            }
        });
        layout.addView(buttonLogIn, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);

        // Leaving the screen any other way (back) counts as cancelled.
        setResult(RESULT_CANCELED, resultIntent(new AccountKitLoginResult(null, null, true)));
    }

    private void logIn() {
        String rawNumber = editTextNumber.getText().toString().replaceAll("[^0-9]", "");
        if (rawNumber.isEmpty()) {
            setResult(RESULT_OK, resultIntent(new AccountKitLoginResult(null,
                    new AccountKitError("no phone number entered"), false)));
        } else {
            AccountKit.logIn(this, rawNumber);
            setResult(RESULT_OK, resultIntent(new AccountKitLoginResult(
                    UUID.randomUUID().toString(), null, false)));
        }
        finish();
    }

    private static Intent resultIntent(AccountKitLoginResult result) {
        return new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result);
    }
}
