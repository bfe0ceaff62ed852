/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base), only its SUCCESS code,
 * the answer of the stand-in GoogleApiAvailability. Play services is an app on the device, and the
 * served client library looks for its signed package, which no host here has.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    /** Play services is installed, enabled and up to date. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
