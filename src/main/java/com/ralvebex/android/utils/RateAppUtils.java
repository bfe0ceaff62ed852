/*
 * Decides when to show a rate-the-app prompt by counting app opens and offer redemptions in shared
 * preferences through PreferencesHelper. Every key has the current version name appended, so the
 * counters and the shown flag start from empty for each new version. A tracking call increments
 * its counter only while this version's shown flag is false, and returns true on the call where
 * the count reaches its threshold. Callers set the shown flag once the prompt has appeared, and
 * the reset methods set a counter back to zero.
 */
package com.ralvebex.android.utils;

import android.content.Context;
import android.support.annotation.NonNull;

public class RateAppUtils {

    private static final String RateAppCountKey = "com.ralvebex.android.RateAppCount";
    private static final String HasShownThisVersionKey = "com.ralvebex.android.RateAppHasShownThisVersion";
    private static final String RateAppRedeemOfferCountKey = "com.ralvebex.android.RateAppRedeemOfferCount";

    /**
     * With the count starting at 0, the fourth tracked open in a version is the one that returns
     * true.
     */
    private static final int RateAppOpenCount = 4;
    private static final int RateAppRedeemOfferCount = 2;

    /**
     * With the default "1.0.0" the key becomes "com.ralvebex.android.RateAppCount1.0.0".
     */
    private static String getCountKeyForCurrentVersion(@NonNull Context context) {
        return RateAppCountKey + AppUtils.getAppVersionName(context, "1.0.0");
    }

    private static String getHasShownKeyForCurrentVersion(@NonNull Context context) {
        return HasShownThisVersionKey + AppUtils.getAppVersionName(context, "1.0.0");
    }

    private static String getRedeemOfferCountKeyForCurrentVersion(@NonNull Context context) {
        return RateAppRedeemOfferCountKey + AppUtils.getAppVersionName(context, "1.0.0");
    }

    /**
     * A missing key reads as 0, so the first call stores and returns 1; a stored 3 becomes 4 and 4
     * is returned.
     */
    private static int incrementCountForKey(@NonNull String key, @NonNull Context context) {
        int curCount = PreferencesHelper.getIntPreference(key, 0);
        curCount += 1;
        PreferencesHelper.setIntPreference(key, curCount);
        return curCount;
    }

    /**
     * After a reset, and while the shown flag stays false, the open prompt triggers again on the
     * fourth following tracked open.
     */
    public static void resetOpenCount(@NonNull Context context) {
        PreferencesHelper.setIntPreference(getCountKeyForCurrentVersion(context), 0);
    }

    public static void resetRedeemOfferCount(@NonNull Context context) {
        PreferencesHelper.setIntPreference(getRedeemOfferCountKeyForCurrentVersion(context), 0);
    }

    public static void setHasShownInThisVersion(@NonNull Context context, boolean shown) {
        PreferencesHelper.setBooleanPreference(getHasShownKeyForCurrentVersion(context), shown);
    }

    public static boolean trackAppOpenAndShouldShowRateAppController(@NonNull Context context) {
        return trackShouldShowRateAppControllerForKey(getCountKeyForCurrentVersion(context), RateAppOpenCount, context);
    }

    public static boolean trackRedeemOfferAndShouldShowRateAppController(@NonNull Context context) {
        return trackShouldShowRateAppControllerForKey(getRedeemOfferCountKeyForCurrentVersion(context), RateAppRedeemOfferCount, context);
    }

    /**
     * Only the call whose new count equals index returns true. Later calls push the count past
     * index (5, 6, …), so each counter triggers at most once until it is reset. Once the shown
     * flag is true, neither counter is incremented any more.
     */
    private static boolean trackShouldShowRateAppControllerForKey(@NonNull String key, int index, @NonNull Context context) {
        boolean hasShownRateApp = PreferencesHelper.getBooleanPreference(getHasShownKeyForCurrentVersion(context), false);
        if (!hasShownRateApp) {
            int curCount = incrementCountForKey(key, context);
            return curCount == index;
        }

        return false;
    }
}
