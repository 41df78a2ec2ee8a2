/*
 * Writes the action of each broadcast it receives to the error-level log and changes no state.
 */
package com.sysaro.flippy.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysaro.flippy.app.util.resource.LogHelper;

public class SignalReceiver extends BroadcastReceiver {
    private static final String TAG = "SignalReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.e(TAG, intent.getAction());
    }
}
