package com.sysaro.flippy.app.util.resource;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Theme attribute lookups.
 */
public class ResourceHelper {

    /**
     * The colour the context's theme gives attr, or the colour resource defaultColor when the
     * theme does not define it.
     */
    public static int getThemeColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return ContextCompat.getColor(context, defaultColor);
    }
}
