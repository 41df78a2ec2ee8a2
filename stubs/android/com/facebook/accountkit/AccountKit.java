// Part of the stand-in for Facebook Account Kit (com.facebook.accountkit), a phone sign-in
// service that no longer exists. The number entered in the stand-in AccountKitActivity is kept
// here (and in the app's SharedPreferences) and getCurrentAccount answers with it.
package com.facebook.accountkit;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccountKit {

    private static final String PREFS = "account_kit_stand_in";
    private static final String KEY_NUMBER = "raw_phone_number";

    private static Context appContext;
    private static String rawPhoneNumber;

    private AccountKit() {
    }

    /** Called by the stand-in AccountKitActivity when a number was entered. */
    public static void logIn(Context context, String rawNumber) {
        appContext = context.getApplicationContext();
        rawPhoneNumber = rawNumber;
        prefs().edit().putString(KEY_NUMBER, rawNumber).apply();
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        String number = rawPhoneNumber;
        if (number == null && appContext != null) {
            number = prefs().getString(KEY_NUMBER, null);
        }
        if (number == null) {
            callback.onError(new AccountKitError("no account logged in"));
        } else {
            callback.onSuccess(new Account(new PhoneNumber(number)));
        }
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
