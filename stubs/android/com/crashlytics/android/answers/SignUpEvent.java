// Part of the stand-in for the Fabric Answers kit: the SignUpEvent (sign-up) the app builds; it only
// keeps its attributes for Answers to log.
package com.crashlytics.android.answers;

public class SignUpEvent extends Event<SignUpEvent> {

    public SignUpEvent() {
        super("sign-up");
    }

    public SignUpEvent putMethod(String value) {
        return put("Method", value);
    }

    public SignUpEvent putSuccess(boolean value) {
        return put("Success", value);
    }
}
