// Part of the stand-in for the Fabric Answers kit: the LoginEvent (login) the app builds; it only
// keeps its attributes for Answers to log.
package com.crashlytics.android.answers;

public class LoginEvent extends Event<LoginEvent> {

    public LoginEvent() {
        super("login");
    }

    public LoginEvent putMethod(String value) {
        return put("Method", value);
    }

    public LoginEvent putSuccess(boolean value) {
        return put("Success", value);
    }
}
