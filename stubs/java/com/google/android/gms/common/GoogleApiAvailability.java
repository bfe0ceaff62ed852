/*
 * Stand-in for Google Play services' availability check (play-services-base). Play services is an
 * app on the device, and the served client library looks for its signed package, which no host
 * here has; this stand-in answers that it is available.
 *
 * For utils.PlayServicesUtils.arePlayServicesAvailable(context):
 *     GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * @return ConnectionResult.SUCCESS: the stand-in device always has Play services.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
