package com.sysaro.flippy.app.util.resource;

import android.util.Log;

/**
 * Log wrapper that accepts a null message.
 */
public class LogHelper {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
