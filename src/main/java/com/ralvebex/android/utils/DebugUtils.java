/*
 * Debug-only helpers. Every method first checks BuildConfig.DEBUG and returns without effect in a
 * release build. In a debug build the log_ methods pass their tag, message and optional Throwable
 * straight to android.util.Log at the matching level. checkAssert throws an AssertionError, and
 * setDebugContentDescription sets a view's content description. Because BuildConfig.DEBUG is a
 * static final boolean, the guarded bodies become dead code in release builds.
 */
package com.ralvebex.android.utils;

import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.ralvebex.android.BuildConfig;

import java.util.Map;

public class DebugUtils {
    /**
     * Fails only in debug builds; in release a false state passes without any error, so callers
     * must not depend on this check for release behaviour.
     */
    public static void checkAssert(boolean state) {
        if (!BuildConfig.DEBUG) {
          return;
        }

        if (!state) {
            throw new AssertionError("Assertion not accepted");
        }
    }
    /**
     * Each level has two overloads, one with a Throwable, whose stack trace Log appends to the
     * message.
     */
    public static void log_v(String tag, String message) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.v(tag, message);
    }

    public static void log_v(String tag, String message, Throwable t) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.v(tag, message, t);
    }

    public static void log_d(String tag, String message) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.d(tag, message);
    }

    public static void log_d(String tag, String message, Throwable t) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.d(tag, message, t);
    }

    public static void log_i(String tag, String message) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.i(tag, message);
    }

    public static void log_i(String tag, String message, Throwable t) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.i(tag, message, t);
    }

    public static void log_w(String tag, String message) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.w(tag, message);
    }

    public static void log_w(String tag, String message, Throwable t) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.w(tag, message, t);
    }

    public static void log_e(String tag, String message) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.e(tag, message);
    }

    public static void log_e(String tag, String message, Throwable t) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.e(tag, message, t);
    }

    /**
     * Log.wtf is the most severe level here, above log_e.
     */
    public static void log_wtf(String tag, String message) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.wtf(tag, message);
    }

    public static void log_wtf(String tag, String message, Throwable t) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.wtf(tag, message, t);
    }

    /**
     * A null view is skipped. A null description is still passed through to a non-null view, which
     * clears any description it already has.
     */
    public static void setDebugContentDescription(
            @Nullable View view, @Nullable String debugContentDescription) {
        if (BuildConfig.DEBUG) {
            if (view != null) {
                view.setContentDescription(debugContentDescription);
            }
        }
    }

    /**
     * Builds one debug-level line from the message and the map's toString. For message "open" and
     * map {a=1} the line is "open: {a=1}"; a null map prints "open: null".
     */
    public static void log_localytics(String tag, String message, @Nullable Map<String,
            String> eventAttributes) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        // The DEBUG check above is repeated inside log_d, so both checks must stay consistent.
        DebugUtils.log_d(tag, message + ": " + eventAttributes);
    }
}
