package com.ralvebex.android.utils;

import android.os.Build;

/**
 * Compares the device's API level with the levels the app's drawing and animation code depends
 * on.
 */
public class VersionUtils {

    /**
     * True below Jelly Bean (API 16).
     */
    public static boolean isLowerThanJellyBean() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * True on Jelly Bean (API 16) and later.
     */
    public static boolean isHigherThanOrEqualToJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * True above Jelly Bean MR1 (API 17), i.e. from API 18, where clipPath is hardware
     * accelerated.
     */
    public static boolean isHigherThanJellyBeanMR1() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
