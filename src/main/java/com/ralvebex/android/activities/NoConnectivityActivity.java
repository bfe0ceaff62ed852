/*
 * Blocking screen shown while the device is offline. It polls connectivity on the main thread
 * until it comes back. onResume checks at once, and each failed check reposts itself after the
 * no_connectivity_interval resource in milliseconds. onPause drops every pending check, so polling
 * runs only while the screen is visible. When a check succeeds the screen finishes, records
 * connectivity as restored and broadcasts the clear-password action.
 */
package com.ralvebex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.ralvebex.android.R;
import com.ralvebex.android.utils.AppUtils;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.PreferencesHelper;

public class NoConnectivityActivity extends AppCompatActivity {

    private static final String TAG = "NoConnectivityActivity";

    private ConnectivityManager mConnectivityManager;
    private final Handler mHandler = new Handler();
    /**
     * Reschedules itself while offline. Once connected it finishes and does not repost, which ends
     * the loop.
     */
    private final Runnable mCheckConnectivity = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.hasConnectivity(mConnectivityManager)) {
                finish();
                PreferencesHelper.setCurrentConnectivity(true);
            } else {
                postConnectivityCheckDelayed();
            }
        }
    };

    private void postConnectivityCheck() {
        mHandler.post(mCheckConnectivity);
    }

    private void postConnectivityCheckDelayed() {
        mHandler.postDelayed(mCheckConnectivity, getResources().getInteger(R.integer.no_connectivity_interval));
    }

    @Override
    public void finish() {
        super.finish();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MainActivity.APPLICATION_SHOULD_CLEAR_PASSWORD));
        DebugUtils.log_d(TAG, "Activity finished");
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until connectivity returns.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        setContentView(R.layout.activity_no_connectivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending check. onResume starts polling again.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        postConnectivityCheck();
    }
}
