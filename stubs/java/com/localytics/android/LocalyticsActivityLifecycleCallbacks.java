/*
 * Stand-in for the Localytics SDK's LocalyticsActivityLifecycleCallbacks. Localytics is an
 * analytics service that no registry here serves; this stand-in drives the stand-in Localytics'
 * sessions from the activities' lifecycle.
 */
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Opens a session when the first activity resumes and closes it when the last visible activity
 * stops, so moving from one screen to the next keeps the session. Creating it starts Localytics
 * over for the app.
 */
public class LocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private int mStartedActivities;

    public LocalyticsActivityLifecycleCallbacks(Context context) {
        Localytics.integrate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Localytics.openSession();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
        if (mStartedActivities <= 0) {
            mStartedActivities = 0;
            Localytics.closeSession();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
