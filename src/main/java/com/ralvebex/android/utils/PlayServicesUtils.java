package com.ralvebex.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
     * Opens this app's page in the Play Store app, or in the browser when no store app is
     * installed.
     */
    public static void launchAppStore(@Nullable Context context) {
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();
        try {
            context.startActivity(storeIntent(context, "market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(storeIntent(context, "https://play.google.com/store/apps/details?id=" + packageName));
            } catch (ActivityNotFoundException ignored) {
                // No store and no browser: nothing can show the page.
            }
        }
    }

    private static Intent storeIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
