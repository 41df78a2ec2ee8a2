/*
 * Resets an unread-message counter in default shared preferences when a notification is swiped
 * away; an intent flag picks the private counter or the general one.
 */
package com.sysaro.flippy.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the "isPrivate" extra defaults to false and resets "messageCount".
        boolean isPrivate = intent.getBooleanExtra("isPrivate", false);
        if (isPrivate) {
            // The swiped-away messages are seen, so their count starts again from 0.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("privateMessageCount", 0).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("messageCount", 0).apply();
        }
    }
}
