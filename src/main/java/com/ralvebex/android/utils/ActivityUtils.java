/*
 * True only for a non-null activity that is not finishing.
 */
package com.ralvebex.android.utils;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isActivityRunning(Activity activity){
        return (activity != null) && !activity.isFinishing();
    }
}
