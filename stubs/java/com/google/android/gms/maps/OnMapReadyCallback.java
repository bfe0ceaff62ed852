/*
 * Stand-in for Google Maps for Android's OnMapReadyCallback. The served Maps library is
 * AndroidX-based and clashes with the support library this app is built on, so this small
 * replacement is used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
