/*
 * Stand-in for Google Maps for Android's UiSettings. The served Maps library is AndroidX-based and
 * clashes with the support library this app is built on, so this small replacement is used.
 */
package com.google.android.gms.maps;

/**
 * The map's controls and gestures. The stand-in draws neither a compass nor a toolbar, so only the
 * gesture setting has an effect: with gestures off, a drag no longer pans the map.
 */
public final class UiSettings {

    private boolean mGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        // No compass is drawn.
    }

    public void setMapToolbarEnabled(boolean enabled) {
        // No toolbar is drawn.
    }

    boolean areGesturesEnabled() {
        return mGesturesEnabled;
    }
}
