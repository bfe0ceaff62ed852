package com.ralvebex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google Play services and Play Store helpers.
 */
public class PlayServicesUtils {

    /**
     * True when Google Play services is installed, enabled and up to date on the device.
     */
    public static boolean arePlayServicesAvailable(@Nullable Context context) {
        return context != null
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Opens this app's page in the Play Store app.
     */
    public static void launchAppStore(@Nullable Context context) {
        if (context != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        }
    }
}
