package com.sysaro.flippy.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Private and public dismissals keep separate counters in the default shared preferences.
        boolean isPrivate = intent.getBooleanExtra("isPrivate", false);
        if (isPrivate) {
            // An absent counter reads as 0, so the first dismissal stores 1.
            int count = PreferenceManager.getDefaultSharedPreferences(context).getInt("privateMessageCount", 0);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("privateMessageCount", count + 1).apply();
        } else {
            int count = PreferenceManager.getDefaultSharedPreferences(context).getInt("messageCount", 0);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("messageCount", count + 1).apply();
        }
    }
}
