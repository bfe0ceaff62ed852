/*
 * Stand-in for the Localytics SDK's Localytics. Localytics is an analytics service that no
 * registry here serves; this stand-in logs what is tagged (events with their attributes, screens,
 * custom dimensions) under the tag "Localytics", keeps the custom dimensions, and calls the
 * registered listeners when a session opens or closes and when an event is tagged.
 */
package com.localytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Localytics {

    private static final String TAG = "Localytics";

    private static final List<AnalyticsListener> sListeners = new CopyOnWriteArrayList<>();
    private static final Map<Integer, String> sCustomDimensions = new HashMap<>();
    private static boolean sSessionOpen;

    private Localytics() {
    }

    /**
     * Starts the SDK over for the app: no session, listeners or custom dimensions yet. There is one
     * app in a process, so this runs once, except where a test host starts a fresh app per test.
     */
    static void integrate() {
        sListeners.clear();
        synchronized (sCustomDimensions) {
            sCustomDimensions.clear();
        }
        sSessionOpen = false;
    }

    public static void addAnalyticsListener(AnalyticsListener listener) {
        sListeners.add(listener);
    }

    public static void tagEvent(String eventName) {
        tagEvent(eventName, null);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Log.i(TAG, "event " + eventName + (attributes != null ? " " + attributes : ""));
        for (AnalyticsListener listener : sListeners) {
            listener.localyticsDidTagEvent(eventName, attributes, 0);
        }
    }

    public static void tagScreen(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    /**
     * A null value clears the dimension.
     */
    public static void setCustomDimension(int dimension, String value) {
        synchronized (sCustomDimensions) {
            if (value == null) {
                sCustomDimensions.remove(dimension);
            } else {
                sCustomDimensions.put(dimension, value);
            }
        }
        Log.i(TAG, "custom dimension " + dimension + " = " + value);
    }

    public static String getCustomDimension(int dimension) {
        synchronized (sCustomDimensions) {
            return sCustomDimensions.get(dimension);
        }
    }

    /**
     * Opens a session unless one is open. The stand-in keeps no install record, app version or
     * session timeout, so no session is a first, an upgrade or a resume.
     */
    static void openSession() {
        if (sSessionOpen) {
            return;
        }
        for (AnalyticsListener listener : sListeners) {
            listener.localyticsSessionWillOpen(false, false, false);
        }
        sSessionOpen = true;
        Log.i(TAG, "session opened");
        for (AnalyticsListener listener : sListeners) {
            listener.localyticsSessionDidOpen(false, false, false);
        }
    }

    static void closeSession() {
        if (!sSessionOpen) {
            return;
        }
        for (AnalyticsListener listener : sListeners) {
            listener.localyticsSessionWillClose();
        }
        sSessionOpen = false;
        Log.i(TAG, "session closed");
    }
}
