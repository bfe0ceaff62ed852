package com.ralvebex.android;

import com.ralvebex.android.api.RestApiClient;
import com.ralvebex.backend.BackendServer;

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
     * Gives the server a fresh store (call it in @Before).
     */
    public static synchronized void reset()
    {
        start();
        sServer.reset();
    }
}
