/*
 * Stand-in for Google Maps for Android's Projection. The served Maps library is AndroidX-based and
 * clashes with the support library this app is built on, so this small replacement is used.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Maps between points on the earth and pixels of the map view for one camera position, with the
 * Web Mercator projection: the world is a square of 256 dp at zoom 0, doubling at each level.
 */
public final class Projection {

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final double mWorldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mWorldSize = tileSize(density) * Math.pow(2, camera.zoom);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreen(0, 0);
        LatLng southEast = fromScreen(mWidth, mHeight);
        if (mWidth >= mWorldSize) {
            // The view is wider than the world: every longitude shows.
            return new VisibleRegion(new LatLngBounds(new LatLng(southEast.latitude, -180),
                    new LatLng(northWest.latitude, Math.nextDown(180.0))));
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(southEast.latitude, northWest.longitude),
                new LatLng(northWest.latitude, southEast.longitude)));
    }

    PointF toScreen(LatLng point) {
        double dx = x(point.longitude) - x(mCamera.target.longitude);
        // The shorter way round the world.
        dx -= Math.floor(dx + 0.5);
        double dy = y(point.latitude) - y(mCamera.target.latitude);
        return new PointF((float) (mWidth / 2.0 + dx * mWorldSize), (float) (mHeight / 2.0 + dy * mWorldSize));
    }

    LatLng fromScreen(float screenX, float screenY) {
        return new LatLng(latitude(y(mCamera.target.latitude) + (screenY - mHeight / 2.0) / mWorldSize),
                longitude(x(mCamera.target.longitude) + (screenX - mWidth / 2.0) / mWorldSize));
    }

    static double tileSize(float density) {
        return 256 * density;
    }

    /** Longitude to the world's x, 0 to 1 from west to east. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to the world's y, 0 to 1 from north to south. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
