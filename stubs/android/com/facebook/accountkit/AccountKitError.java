// Part of the stand-in for Facebook Account Kit (com.facebook.accountkit), a phone sign-in
// service that no longer exists: an error of the stand-in sign-in, described by its message.
package com.facebook.accountkit;

public class AccountKitError {

    private final String message;

    public AccountKitError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + message;
    }
}
