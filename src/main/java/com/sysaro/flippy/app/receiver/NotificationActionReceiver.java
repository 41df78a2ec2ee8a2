/*
 * Handles a tap on a notification action. When the intent is marked as a rating, it sends that
 * deal-owner rating through DealCall. It then removes the fixed-id notification either way.
 */
package com.sysaro.flippy.app.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysaro.flippy.app.api.DealCall;

public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String TAG = "NOTIFICATION_ACTIONS";
    private static final int MESSAGE_NOTIFICATION_PRODUCT = 43534;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Without the "isRating" extra the default false skips the server call, so a plain action
        // only clears the notification.
        boolean isRating = intent.getBooleanExtra("isRating", false);
        if (isRating) {
            String id = intent.getStringExtra("id");
            int rating = intent.getIntExtra("rating", 0);
            new DealCall(context).dealOwnerRating(id, rating);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Always cancels the rating notification's id 43534, with or without a rating.
        notificationManager.cancel(MESSAGE_NOTIFICATION_PRODUCT);
    }
}
