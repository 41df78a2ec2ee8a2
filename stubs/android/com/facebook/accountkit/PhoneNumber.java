// Part of the stand-in for Facebook Account Kit (com.facebook.accountkit), a phone sign-in
// service that no longer exists: the phone number of the signed-in account.
package com.facebook.accountkit;

public class PhoneNumber {

    private final String rawPhoneNumber;

    public PhoneNumber(String rawPhoneNumber) {
        this.rawPhoneNumber = rawPhoneNumber;
    }

    /** The number's digits, country code first, without "+". */
    public String getRawPhoneNumber() {
        return rawPhoneNumber;
    }
}
