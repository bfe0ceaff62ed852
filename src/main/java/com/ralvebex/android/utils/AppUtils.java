/*
 * Static helpers for version strings, the hello request parameters built from device details, and
 * a check for an active network. The version lookups fall back to the caller's default when
 * package info cannot be read. hasConnectivity fetches the system ConnectivityManager itself when
 * it is given null.
 */
package com.ralvebex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.Params;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils
{
    private static final String TAG = "AppUtils";

    /**
     * Formats a fixed millisecond timestamp as M/dd/yyyy in the US locale, so the result is the
     * same on every call.
     */
    public static String getAppCompileDate()
    {
        Date d = new Date(1507210618613L);
        SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy", Locale.US);
        return sdf.format(d);
    }

    public static String getAppVersion(Context context, String defaultVal)
    {
        String versionString = defaultVal;
        try
        {
            // The hg_commit_hash string resource is appended after a dot; for example, versionName
            // 2.1 with hash abc gives "2.1.abc". Only NameNotFoundException falls back to
            // defaultVal.
            versionString = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "."+context.getString(R.string.hg_commit_hash);
        } catch (PackageManager.NameNotFoundException e)
        {
            DebugUtils.log_wtf(TAG, "Cannot find package info for our own package", e);
        }
        return versionString;
    }

    public static String getAppVersionName(Context context, String defaultVal)
    {
        String versionString = defaultVal;
        try
        {
            // Unlike getAppVersion, this also catches NullPointerException, returning defaultVal
            // in that case too.
            versionString = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName ;
        } catch (PackageManager.NameNotFoundException | NullPointerException e)
        {
            DebugUtils.log_wtf(TAG, "Cannot find package info for our own package", e);
        }
        return versionString;
    }

    private static String getDeviceId()
    {
        String easyToHashId = Settings.Secure.getString(RalveBexApplication.getRalveBexApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID is reported as "unknown".
        return easyToHashId.isEmpty() ? "unknown" : easyToHashId;
    }

    public static Params.HelloParam getHelloParams(Activity activity)
    {
        Params.HelloParam params = new Params.HelloParam();
        params.app_version = AppUtils.getAppVersion(RalveBexApplication.getRalveBexApplicationContext(), "unknown");
        params.device_name = Build.MODEL;
        params.device_id = getDeviceId();
        params.os_version = Build.VERSION.RELEASE;
        // A null activity makes getScreenResolution throw NullPointerException. It is caught here
        // so the remaining fields are still filled in.
        try
        {
            params.screen_resolution = getScreenResolution(activity);
        } catch (NullPointerException e){ /* Screen resolution is left unset. */ }
        params.hardware = Build.HARDWARE;
        params.token = "token_placeholder";
        params.referral = PreferencesHelper.partnerReferralParam();
        return params;
    }

    private static String getScreenResolution(Activity activity)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a 1080 by 1920 pixel display gives "1080x1920".
        return String.format(Locale.US, "%dx%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static boolean hasConnectivity(@Nullable ConnectivityManager connectivityManager)
    {
        boolean hasConnectivity = false;
        if(connectivityManager == null)
        {
            connectivityManager = (ConnectivityManager) RalveBexApplication.getRalveBexApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network. An active network that is not
        // connected also counts as offline.
        hasConnectivity = networkInfo != null && networkInfo.isConnected();
        return hasConnectivity;
    }
}
