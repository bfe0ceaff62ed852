/*
 * Stand-in for Google Maps for Android's MarkerOptions. The served Maps library is AndroidX-based
 * and clashes with the support library this app is built on, so this small replacement is used.
 */
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker needs to place a marker.
 */
public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
