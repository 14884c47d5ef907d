package com.valvivo.broken_screen_prank.util;

import android.os.Build;

public final class SdkVersionChecker {
    /**
     * Compares the running API level with the given one.
     */
    private static final boolean isAtLeastSdk(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * API 23 is Marshmallow, when runtime permissions began.
     */
    public static boolean isAtLeastMarshmallow() {
        return isAtLeastSdk(23);
    }
}
