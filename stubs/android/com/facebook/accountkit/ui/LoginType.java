// Part of the stand-in for Facebook Account Kit (com.facebook.accountkit), a phone sign-in
// service that no longer exists: the way of signing in (by phone number).
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
