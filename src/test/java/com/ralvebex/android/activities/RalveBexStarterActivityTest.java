/*
 * Checks that RalveBexStarterActivity, launched with the skip flag set, stays open until the
 * screen_timeout resource elapses. It then finishes with RESULT_OK and returns that flag in its
 * result intent.
 */
package com.ralvebex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralvebex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RalveBexStarterActivityTest {

    /**
     * Extra key, used both to put the flag into the launch intent and to read it back from the
     * result intent.
     */
    private static final String SKIP = "com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP";

    /**
     * setup() runs create, start and resume, so the activity is already showing when this returns.
     */
    private ActivityController<RalveBexStarterActivity> start(boolean skip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RalveBexStarterActivity.class)
                .putExtra(SKIP, skip);
        return Robolectric.buildActivity(RalveBexStarterActivity.class, intent).setup();
    }

    @Test
    public void returnsTheSkipFlagAfterTheScreenTimeout() {
        RalveBexStarterActivity activity = start(true).get();
        int timeout = activity.getResources().getInteger(R.integer.screen_timeout);
        assertFalse(activity.isFinishing());
        // Running main-looper tasks due within screen_timeout milliseconds is what lets the
        // activity finish.
        ShadowLooper.idleMainLooper(timeout, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(SKIP, false));
    }
}
