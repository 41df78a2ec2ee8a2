package com.sysaro.flippy.app.util.ui;

import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Form checks. Inputs are expected already trimmed.
 */
public class Validator {

    public static boolean isValidFirstName(String firstName) {
        return firstName != null && !firstName.isEmpty();
    }

    public static boolean isValidLastName(String lastName) {
        return lastName != null && !lastName.isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A real calendar day written as "yyyy-MM-dd", e.g. "1995-04-12"; "1995-02-30" fails.
     */
    public static boolean isValidDate(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}"))
            return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * An international number: an optional "+" and 7 to 15 digits, e.g. "+233201234567".
     */
    public static boolean isValidNumber(String number) {
        return number != null && number.matches("\\+?\\d{7,15}");
    }
}
