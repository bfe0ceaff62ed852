/*
 * Stand-in for the Localytics SDK's AnalyticsListener. Localytics is an analytics service that no
 * registry here serves; the stand-in Localytics logs instead of uploading.
 */
package com.localytics.android;

import java.util.Map;

/**
 * Hears of sessions and tagged events. The flags tell a first session ever, a session with a new
 * app version, and a session resumed rather than new.
 */
public interface AnalyticsListener {
    void localyticsSessionWillOpen(boolean isFirst, boolean isUpgrade, boolean isResume);

    void localyticsSessionDidOpen(boolean isFirst, boolean isUpgrade, boolean isResume);

    void localyticsSessionWillClose();

    void localyticsDidTagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease);
}
