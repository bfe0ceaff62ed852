/*
 * Stand-in for Google Maps for Android's BitmapDescriptor. The served Maps library is AndroidX-based
 * and clashes with the support library this app is built on, so this small replacement is used.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * A marker icon: a private copy of a bitmap, or a drawable resource loaded when drawn.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /**
     * The stand-in's own plumbing: the icon as a drawable, for the map view that draws markers.
     */
    public Drawable toDrawable(Context context) {
        if (mBitmap != null) {
            return new BitmapDrawable(context.getResources(), mBitmap);
        }
        return ContextCompat.getDrawable(context, mResourceId);
    }
}
