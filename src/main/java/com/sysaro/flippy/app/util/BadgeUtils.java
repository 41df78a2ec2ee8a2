package com.sysaro.flippy.app.util;

import android.content.Context;
import android.preference.PreferenceManager;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Launcher icon badge for the running push count kept in the "MESSAGES_COUNT" preference.
 */
public class BadgeUtils {

    public static void setBadge(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }

    /**
     * Removes the badge and resets the count it mirrors, so the next push starts again at 1.
     */
    public static void clearBadge(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("MESSAGES_COUNT", 0).apply();
        ShortcutBadger.removeCount(context);
    }
}
