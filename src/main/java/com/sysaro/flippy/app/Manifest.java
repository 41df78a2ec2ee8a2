package com.sysaro.flippy.app;

public final class Manifest {

    /**
     * Permission names kept as constants, so code can refer to them without repeating the strings.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sysaro.flippy.app.permission.C2D_MESSAGE";
        public static final String STATUS_BAR_SERVICE = "android.permission.STATUS_BAR_SERVICE";
    }

}
