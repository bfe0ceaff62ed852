/*
 * Stand-in for Google Maps for Android's RuntimeRemoteException. The served Maps library is
 * AndroidX-based and clashes with the support library this app is built on, so this small
 * replacement is used. The in-memory map talks to no remote service, so it never throws this.
 */
package com.google.android.gms.maps.model;

/**
 * A failed call into the maps service, rethrown unchecked.
 */
public final class RuntimeRemoteException extends RuntimeException {
}
