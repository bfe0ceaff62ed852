/*
 * Stand-in for Google Maps for Android's BitmapDescriptorFactory. The served Maps library is
 * AndroidX-based and clashes with the support library this app is built on, so this small
 * replacement is used.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Copies the bitmap, so the caller may recycle its own right away.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(image.copy(config, false), 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
