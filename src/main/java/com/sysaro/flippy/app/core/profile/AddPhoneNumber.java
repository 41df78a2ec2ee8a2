/*
 * onCreate reads "isAccountNumber" from the intent, and that flag picks the message, the title and
 * where saveNumber writes. setTitle reads the extra itself because Base calls it during
 * super.onCreate, before the field is set. The button strips whitespace, checks the result with
 * Validator, and either puts an error on the field or saves the number and closes the screen.
 */
package com.sysaro.flippy.app.core.profile;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.AuthCall;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.ui.Validator;

/**
 * Takes a phone number. With "isAccountNumber" it is the account number, kept in "temp_number"
 * until EditProfile saves it. Otherwise it is the other mobile money number, kept in
 * "other_pay_number" and sent to the server.
 */
public class AddPhoneNumber extends Base {

    private Context context;
    private EditText editTextNumber;
    private Button button;
    private TextView textViewMessage;
    /**
     * Assigned only after super.onCreate, so it is still false while Base builds the title.
     */
    private boolean isAccountNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        isAccountNumber = getIntent().getBooleanExtra("isAccountNumber", false);

        if (isAccountNumber) {
            textViewMessage.setText("Enter your new phone number. It is saved when you update your profile.");
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are dropped, e.g. "+233 20 123 4567" becomes "+233201234567"; the pay
                // buttons split their label on spaces to get the number back.
                String number = editTextNumber.getText().toString().replaceAll("\\s", "");
                // An invalid number keeps the screen open, with the error shown on the field.
                if (!Validator.isValidNumber(number)) {
                    editTextNumber.setError("Your number seems invalid");
                } else {
                    saveNumber(number);
                }
            }
        });
    }

    private void saveNumber(String number) {
        if (isAccountNumber) {
            // Stored only on the device here; no request is made for the account number.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("temp_number", number).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("other_pay_number", number).apply();
            // Stored locally and also sent; the toast and finish follow at once, without waiting
            // for a reply from the server.
            new AuthCall(context).sendPaymentNumber(number);
            Mics.showToast(context, "Payment number added", true);
        }
        // Both branches close the screen once the number is saved.
        finish();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_add_phone_number;
    }

    @Override
    protected void setUpWidget() {
        editTextNumber = (EditText) findViewById(R.id.editTextNumber);
        button = (Button) findViewById(R.id.button);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
    }

    @Override
    protected String setTitle() {
        return getIntent().getBooleanExtra("isAccountNumber", false) ? "Phone Number" : "Payment Number";
    }
}
