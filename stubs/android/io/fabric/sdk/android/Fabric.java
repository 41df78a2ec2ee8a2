// Stand-in for io.fabric.sdk.android.Fabric, the start-up call of the Fabric kits (not served):
// it only logs which kits the app starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "kit started: " + kit.getClass().getSimpleName());
        }
    }
}
