/*
 * Stand-in for Google Maps for Android's VisibleRegion (what Projection.getVisibleRegion returns).
 * The served Maps library is AndroidX-based and clashes with the support library this app is built
 * on, so this small replacement is used.
 */
package com.google.android.gms.maps.model;

/**
 * The part of the world the map view shows.
 */
public final class VisibleRegion {

    /** The smallest bounds that hold the whole view. */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
