// Part of the stand-in for Facebook Account Kit (com.facebook.accountkit), a phone sign-in
// service that no longer exists: the signed-in account, known by its phone number.
package com.facebook.accountkit;

public class Account {

    private final PhoneNumber phoneNumber;

    public Account(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
