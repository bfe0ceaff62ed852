/*
 * Stand-in for Google Maps for Android's Marker. The served Maps library is AndroidX-based and
 * clashes with the support library this app is built on, so this small replacement is used.
 */
package com.google.android.gms.maps.model;

/**
 * A marker placed on a map. The map that placed it supplies showInfoWindow and remove.
 */
public abstract class Marker {

    private final LatLng mPosition;
    private final String mTitle;

    protected Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Shows this marker's info window, closing any other one.
     */
    public abstract void showInfoWindow();

    /**
     * Takes this marker off its map.
     */
    public abstract void remove();
}
