/*
 * Writes a verbose debug line describing an analytics event. The constructor stores the tag, event
 * name and optional attribute map, and run() formats them with three custom dimensions read from
 * Localytics when run executes, not when the object is built. Being a Runnable, it can be handed
 * to a thread or executor.
 */
package com.ralvebex.android.utils;

import android.support.annotation.Nullable;

import com.localytics.android.Localytics;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Map;

import org.json.JSONObject;

/**
 * Each instance keeps the values its constructor stored, and run() logs them.
 */
class LocalyticsLoggerThread implements Runnable {
    private String tagStore = null;
    private String eventNameStore = null;
    private Map<String, String> valuesStore = null;

    public LocalyticsLoggerThread(String tag, String eventName, @Nullable Map<String, String> values) {
        tagStore = tag;
        eventNameStore = eventName;
        // The map reference is stored, not copied, so changes made to it before run() appear in
        // the log.
        valuesStore = values;
    }

    @Override
    public void run() {
        // Stays empty when there is no map, so %5$s adds nothing; a map {"a":"b"} yields
        // ,"attributes":{"a":"b"}.
        String attributesString = "";
        if (valuesStore != null) {
            JSONObject jsonObject = new JSONObject(valuesStore);
            attributesString = String.format(",\"attributes\":%s", JSONObjectInstrumentation.toString(jsonObject));
        }

        // Builds text shaped like JSON, e.g. {"eventName":"X","c0":"...","c1":"...","c2":"..."}
        // with the attributes suffix appended.
        String logString = String.format("Localytics event parameters:" +
                        " {\"eventName\":\"%1$s\",\"c0\":\"%2$s\",\"c1\":\"%3$s\",\"c2\":\"%4$s\"%5$s}",
                eventNameStore,
                Localytics.getCustomDimension(TagEventUtils.CUSTOM_DIMENSION_IS_SIGNED_IN),
                Localytics.getCustomDimension(TagEventUtils.CUSTOM_DIMENSION_IS_REGISTERED),
                Localytics.getCustomDimension(TagEventUtils.CUSTOM_DIMENSION_B2B_PARTNER_NAME),
                attributesString);
        DebugUtils.log_v(tagStore, logString);
    }
}
