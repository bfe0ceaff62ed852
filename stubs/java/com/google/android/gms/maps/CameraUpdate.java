/*
 * Stand-in for Google Maps for Android's CameraUpdate. The served Maps library is AndroidX-based
 * and clashes with the support library this app is built on, so this small replacement is used.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(GoogleMap map);
    }

    final Move mMove;

    CameraUpdate(Move move) {
        mMove = move;
    }
}
