/*
 * Splash screen that waits for the screen_timeout resource in milliseconds and then finishes with
 * RESULT_OK. The result carries the skip-insurance-setup flag copied from the launch intent,
 * defaulting to false. A back press ends the wait early with the same result.
 */
package com.ralvebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.ralvebex.android.R;
import com.ralvebex.android.utils.DebugUtils;

public class RalveBexStarterActivity extends AppCompatActivity {

    private static final String TAG = "RalveBexStarterActivity";

    private final Handler mHandler = new Handler();
    /**
     * Runs once after the timeout. It sets the result before finish so the caller receives it.
     */
    private final Runnable mStarter = new Runnable() {
        @Override
        public void run() {
            setupResult();
            finish();
        }
    };

    private void setupResult() {
        Intent intent = new Intent();
        boolean skipSetup = false;
        if (getIntent() != null) {
            skipSetup = getIntent().getBooleanExtra("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", false);
        }
        intent.putExtra("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", skipSetup);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void finish() {
        super.finish();
        DebugUtils.log_d(TAG, "Activity finished");
    }

    @Override
    public void onBackPressed() {
        // The pending starter is removed first, so setupResult and finish do not run a second time
        // when the timeout expires.
        mHandler.removeCallbacksAndMessages(null);
        setupResult();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ralvebex_starter);
        mHandler.postDelayed(mStarter, getResources().getInteger(R.integer.screen_timeout));
    }

    @Override
    public void onDestroy() {
        // Drops the pending starter so it cannot run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
