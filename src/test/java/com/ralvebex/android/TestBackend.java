package com.ralvebex.android;

import android.provider.Settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvebex.android.api.RestApiClient;
import com.ralvebex.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Test support: the backend stand-in, started once per test JVM, with the app's client pointed
 * at it.
 */
public class TestBackend
{
    private static BackendServer sServer;

    /**
     * Starts the server (once), points RestApiClient at it and returns its base URL.
     */
    public static synchronized String start()
    {
        if (sServer == null) {
            sServer = BackendServer.start();
        }
        RestApiClient.setBaseUrl(sServer.getBaseUrl());
        return sServer.getBaseUrl();
    }

    /**
     * Gives the server a fresh store and the device its ANDROID_ID, which a device always has and
     * the app sends with its hello (call it in @Before).
     */
    public static synchronized void reset()
    {
        start();
        sServer.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** What the server kept of the "feedback" messages or the "redeem" events that it was sent. */
    public static List<JsonNode> received(String what)
    {
        return sServer.received(what);
    }
}
