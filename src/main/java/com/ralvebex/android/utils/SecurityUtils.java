package com.ralvebex.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.annotation.Nullable;

import com.ralvebex.android.RalveBexApplication;

/**
 * The app lock: the PIN, whether Touch ID may unlock, and the count of wrong entries, all kept in
 * a private preferences file so they survive restarts. Fingerprint hardware and enrolment are
 * read from the device's FingerprintManager.
 */
public class SecurityUtils {

    private static final String PREFERENCES = "com.ralvebex.android.security";
    private static final String PREFERENCES_PIN = "PIN";
    private static final String PREFERENCES_TOUCH_ID_ENABLED = "TOUCH_ID_ENABLED";
    private static final String PREFERENCES_FAILURE_COUNT = "PIN_FAILURE_COUNT";

    private static SharedPreferences getPreferences() {
        return RalveBexApplication.getRalveBexApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The stored PIN as it was entered, or null when none is set.
     */
    @Nullable
    public static String getPin() {
        return getPreferences().getString(PREFERENCES_PIN, null);
    }

    /**
     * Stores the PIN; null or empty deletes it, which turns the PIN lock off.
     */
    public static void setPin(@Nullable String pin) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (pin == null || pin.isEmpty()) {
            editor.remove(PREFERENCES_PIN);
        } else {
            editor.putString(PREFERENCES_PIN, pin);
        }
        editor.apply();
    }

    /**
     * True while a PIN is stored.
     */
    public static boolean getPinEnabled() {
        return getPin() != null;
    }

    public static boolean getTouchIdEnabled() {
        return getPreferences().getBoolean(PREFERENCES_TOUCH_ID_ENABLED, false);
    }

    public static void setTouchIdEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(PREFERENCES_TOUCH_ID_ENABLED, enabled).apply();
    }

    /**
     * The number of wrong PIN entries in a row.
     */
    public static int getFailureCount() {
        return getPreferences().getInt(PREFERENCES_FAILURE_COUNT, 0);
    }

    public static void incrementFailureCount() {
        getPreferences().edit().putInt(PREFERENCES_FAILURE_COUNT, getFailureCount() + 1).apply();
    }

    public static void resetFailureCount() {
        getPreferences().edit().putInt(PREFERENCES_FAILURE_COUNT, 0).apply();
    }

    /**
     * True when the device has fingerprint hardware (API 23 and later).
     */
    public static boolean getIsFingerprintSupported(@Nullable Context context) {
        FingerprintManager manager = getFingerprintManager(context);
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * True when at least one fingerprint is enrolled on the device (API 23 and later).
     */
    public static boolean getAreFingerprintsEnrolled(@Nullable Context context) {
        FingerprintManager manager = getFingerprintManager(context);
        try {
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    @Nullable
    @TargetApi(Build.VERSION_CODES.M)
    private static FingerprintManager getFingerprintManager(@Nullable Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
