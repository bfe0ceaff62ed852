package com.ralvebex.android;

/** What the Android build would generate: the build's flags. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
