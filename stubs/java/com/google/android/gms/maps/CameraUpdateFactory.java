/*
 * Stand-in for Google Maps for Android's CameraUpdateFactory. The served Maps library is
 * AndroidX-based and clashes with the support library this app is built on, so this small
 * replacement is used.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(map -> new CameraPosition(target, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(map -> new CameraPosition(target, zoom));
    }

    /**
     * Centres the bounds and picks the largest zoom that shows them whole inside the view less the
     * padding. Like the real map, this throws IllegalStateException while the view has no size.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> {
            int width = map.getViewWidth();
            int height = map.getViewHeight();
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1;
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double worldSize = Math.min(Math.max(1, width - 2 * padding) / Math.max(east - west, 1e-9),
                    Math.max(1, height - 2 * padding) / Math.max(south - north, 1e-9));
            float zoom = (float) (Math.log(worldSize / Projection.tileSize(map.getDensity())) / Math.log(2));
            LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
            return new CameraPosition(center, zoom);
        });
    }
}
