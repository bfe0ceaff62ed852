/*
 * Tracks whether the device is online across connectivity broadcasts, keeping the last known state
 * in preferences. The live state is compared with that stored value, and only a change is written
 * back. Only a change to disconnected calls the callback's onConnectivityLost. Regaining a
 * connection is recorded but calls nothing.
 */
package com.ralvebex.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.utils.AppUtils;
import com.ralvebex.android.utils.PreferencesHelper;

/**
 * A BroadcastReceiver that handles Connectivity Changes
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectivityReceiver";
    private final FragmentsStackHostingActivity.ConnectivityCallback mCallback;
    private final ConnectivityManager mConnectivityManager;

    public ConnectivityReceiver(FragmentsStackHostingActivity.ConnectivityCallback callback) {
        mCallback = callback;
        // The manager is taken once per receiver from the application context, not from the
        // context passed to onReceive.
        mConnectivityManager = (ConnectivityManager)
                                RalveBexApplication.getRalveBexApplicationContext()
                                                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that repeats the stored state does nothing, so duplicate broadcasts cannot
        // fire onConnectivityLost twice.
        boolean currentConnectivity = AppUtils.hasConnectivity(mConnectivityManager);
        if (currentConnectivity != PreferencesHelper.getCurrentConnectivity()) {
            PreferencesHelper.setCurrentConnectivity(currentConnectivity);
            if (!currentConnectivity) {
                mCallback.onConnectivityLost();
            }
        }
    }
}
