/*
 * Holds process-wide app state in statics reached through the instance saved in onCreate: a lazily
 * created RestApiClient and its cookie store, a cached last location, loaded fonts, and flags for
 * the lock check. onCreate must run before any static getter, since they dereference sInstance. An
 * anonymous lifecycle handler counts open activities and tracks pause, trim-memory and resume
 * events to decide whether MainActivity should show the lock check and whether a resume counts as
 * a new open. A screen receiver requests a password clear after the screen goes off and on, and
 * Localytics custom dimensions are refreshed before each session opens.
 */
package com.ralvebex.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.localytics.android.AnalyticsListener;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.activities.PinActivity;
import com.ralvebex.android.activities.WelcomeActivity;
import com.ralvebex.android.api.RestApiClient;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.PersistentCookieStore;
import com.ralvebex.android.utils.PlayServicesUtils;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.Map;

public class RalveBexApplication extends Application implements AnalyticsListener {
    /**
     * Each font field stays null until initFonts runs from onCreate.
     */
    public static Typeface OPEN_SANS_BOLD = null;
    public static Typeface OPEN_SANS_BOLD_ITALIC = null;
    public static Typeface OPEN_SANS_COND_BOLD = null;
    public static Typeface OPEN_SANS_COND_LIGHT = null;
    public static Typeface OPEN_SANS_COND_LIGHT_ITALIC = null;
    public static Typeface OPEN_SANS_EXTRA_BOLD = null;
    public static Typeface OPEN_SANS_LIGHT = null;
    public static Typeface OPEN_SANS_REGULAR = null;
    public static Typeface OPEN_SANS_SEMIBOLD = null;
    private static final String TAG = "RalveBexApplication";
    /**
     * Set in onCreate; the static getters dereference it and throw NullPointerException if called
     * earlier.
     */
    private static RalveBexApplication sInstance;
    /**
     * Incremented on each activity creation and decremented on each destruction, so it counts live
     * activities in the process.
     */
    private static int mOpenActivityCount = 0;
    /**
     * Returned by shouldMainActivityShowLockCheck; starts true, is cleared when an activity other
     * than MainActivity or WelcomeActivity is created, and is set again when the activity count
     * falls to zero.
     */
    private static boolean mPendingLockCheck = true;
    /**
     * Starts true, becomes true again on a resume after the UI was hidden, and is cleared only
     * through setIsNewOpen.
     */
    private static boolean mIsNewOpen = true;
    /**
     * Set by onTrimMemory when the UI is hidden and cleared on the next activity resume.
     */
    private static boolean mIsInBackground = false;
    @Nullable
    private BroadcastReceiver mReceiver;
    private RestApiClient mRestApiClient;
    /**
     * Most recent fix chosen by getLastKnownLocation; null until one is found.
     */
    @Nullable
    private Location mLastLocation = null;
    /**
     * These three flags choose real values over "Not yet known" in
     * updateLocalyticsCustomDimensions; the first two are never reset here.
     */
    private boolean mIsSignedInKnown = false;
    private boolean mIsRegisteredKnown = false;
    private boolean mB2bPartnerNameIsKnown = false;

    /**
     * Creates the client on first use, so the cookie store always comes from the same
     * RestApiClient that getRestApiClient returns.
     */
    public static PersistentCookieStore getCookieStore() {
        if (sInstance.mRestApiClient == null) {
            sInstance.mRestApiClient = new RestApiClient(sInstance);
        }
        return sInstance.mRestApiClient.getCookieStore();
    }

    @Nullable
    public static LatLng getLastKnownLocation(@Nullable Context context) throws SecurityException {
        LatLng lastKnownLocation;
        if (sInstance.mLastLocation != null) {
            lastKnownLocation = new LatLng(sInstance.mLastLocation.getLatitude(), sInstance.mLastLocation.getLongitude());
            // Mirrors the cached fix into preferences so the else branch can find it on a later
            // call.
            PreferencesHelper.setLastKnownLocation(new LatLng(sInstance.mLastLocation.getLatitude(), sInstance.mLastLocation.getLongitude()));
        } else {
            lastKnownLocation = PreferencesHelper.getLastKnownLocation();
        }
        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lastKnownLocation == null && locationManager != null) {
                // Pick the best fix reported by any provider
                Location location = null;
                float bestAccuracy = Float.MAX_VALUE;
                long bestTime = Long.MIN_VALUE;
                for (String provider : locationManager.getAllProviders()) {
                    Location providerLocation = locationManager.getLastKnownLocation(provider);
                    if (providerLocation != null) {
                        float accuracy = providerLocation.getAccuracy();
                        long time = providerLocation.getTime();
                        // The first fix found is always taken; a later one replaces it only if it
                        // is both newer and reports a smaller accuracy radius. Example: A at time
                        // 100 with accuracy 20, then B at time 200 with accuracy 30, keeps A
                        // because B is less accurate.
                        if (location == null || (time > bestTime && accuracy < bestAccuracy)) {
                            bestAccuracy = accuracy;
                            bestTime = time;
                            location = providerLocation;
                        }
                    }
                }
                if (location != null) {
                    // Caching the chosen fix lets later calls skip the provider scan.
                    sInstance.mLastLocation = location;
                    lastKnownLocation = new LatLng(sInstance.mLastLocation.getLatitude(), sInstance.mLastLocation.getLongitude());
                    PreferencesHelper.setLastKnownLocation(new LatLng(sInstance.mLastLocation.getLatitude(), sInstance.mLastLocation.getLongitude()));
                }
            }
        }
        return lastKnownLocation;
    }

    public static RalveBexApplication getRalveBexApplicationContext() {
        return sInstance;
    }

    /**
     * Same lazy creation as getCookieStore; after onCreate the client normally already exists.
     */
    public static RestApiClient getRestApiClient() {
        if (sInstance.mRestApiClient == null) {
            sInstance.mRestApiClient = new RestApiClient(sInstance);
        }
        return sInstance.mRestApiClient;
    }

    public static boolean hasLocationPermissionsRuntime(Activity activity) {
        // Any result other than PERMISSION_DENIED counts as granted.
        return ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_DENIED;
    }

    private void initFonts() {
        OPEN_SANS_BOLD = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");
        OPEN_SANS_BOLD_ITALIC = Typeface.createFromAsset(getAssets(), "OpenSans-BoldItalic.ttf");
        OPEN_SANS_COND_BOLD = Typeface.createFromAsset(getAssets(), "OpenSans-CondBold.ttf");
        OPEN_SANS_COND_LIGHT = Typeface.createFromAsset(getAssets(), "OpenSans-CondLight.ttf");
        OPEN_SANS_COND_LIGHT_ITALIC = Typeface.createFromAsset(getAssets(), "OpenSans-CondLightItalic.ttf");
        OPEN_SANS_EXTRA_BOLD = Typeface.createFromAsset(getAssets(), "OpenSans-ExtraBold.ttf");
        OPEN_SANS_LIGHT = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        OPEN_SANS_REGULAR = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        OPEN_SANS_SEMIBOLD = Typeface.createFromAsset(getAssets(), "OpenSans-Semibold.ttf");
    }

    /**
     * True only when the GPS or network provider is enabled and Play Services is available; a null
     * context yields false, since both provider flags stay false and the && short-circuits before
     * the Play Services check.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        boolean gpsEnabled;
        boolean networkEnabled;
        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Each provider is checked in its own try, so an exception from one marks only that
            // provider disabled.
            try {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                DebugUtils.log_e(TAG, "Can't find out if GPS_PROVIDER is present", e);
                gpsEnabled = false;
            }
            try {
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                DebugUtils.log_e(TAG, "Can't find out if NETWORK_PROVIDER is present", e);
                networkEnabled = false;
            }
        } else {
            networkEnabled = false;
            gpsEnabled = false;
        }
        return (gpsEnabled || networkEnabled) && PlayServicesUtils.arePlayServicesAvailable(context);
    }

    public boolean isNewOpen() {
        return mIsNewOpen;
    }

    public void localyticsDidTagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease) {
    }

    public void localyticsSessionDidOpen(boolean isFirst, boolean isUpgrade, boolean isResume) {
    }

    public void localyticsSessionWillClose() {
    }

    /**
     * Refreshes the three custom dimensions just before a session opens so it carries current
     * values; the other listener callbacks do nothing.
     */
    public void localyticsSessionWillOpen(boolean isFirst, boolean isUpgrade, boolean isResume) {
        updateLocalyticsCustomDimensions();
    }

    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(this));
        Localytics.addAnalyticsListener(this);
        // One object serves as both activity-lifecycle and component callbacks, which is why it is
        // registered twice below.
        RalveBexApplicationLifecycleHandler ralveBexApplicationLifecycleHandler = new RalveBexApplicationLifecycleHandler() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Any activity besides MainActivity and WelcomeActivity cancels a pending lock
                // check.
                if (!activity.getClass().equals(MainActivity.class) && !activity.getClass().equals(WelcomeActivity.class)) {
                    RalveBexApplication.mPendingLockCheck = false;
                }
                RalveBexApplication.mOpenActivityCount++;
            }

            public void onActivityDestroyed(Activity activity) {
                RalveBexApplication.mOpenActivityCount--;
                // Once the last activity is destroyed, a lock check becomes pending again.
                if (RalveBexApplication.mOpenActivityCount == 0) {
                    RalveBexApplication.mPendingLockCheck = true;
                }
            }

            public void onActivityPaused(Activity activity) {
                // Pausing MainActivity sets the flag true when it is the only open activity and
                // false when the count is above 1; example: a count of 2 gives false, a count of 1
                // gives true.
                boolean pendingLockCheck = true;
                if (MainActivity.class.equals(activity.getClass())) {
                    if (RalveBexApplication.mOpenActivityCount > 1) {
                        pendingLockCheck = false;
                    }
                    RalveBexApplication.mPendingLockCheck = pendingLockCheck;
                } else if (PinActivity.class.equals(activity.getClass()) && !((PinActivity) activity).pausingRequiresLockCheck()) {
                    RalveBexApplication.mPendingLockCheck = true;
                }
            }

            public void onActivityResumed(Activity activity) {
                // A resume after onTrimMemory reported the UI hidden counts as a new open.
                if (RalveBexApplication.mIsInBackground) {
                    RalveBexApplication.mIsNewOpen = true;
                }
                RalveBexApplication.mIsInBackground = false;
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onTrimMemory(int level) {
                // The app's UI is no longer visible
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    // Marks the background state that the next onActivityResumed turns into a new
                    // open.
                    RalveBexApplication.mIsInBackground = true;
                }
            }
        };
        registerActivityLifecycleCallbacks(ralveBexApplicationLifecycleHandler);
        registerComponentCallbacks(ralveBexApplicationLifecycleHandler);
        // Must be set before any static getter runs; the client is then created eagerly, so the
        // lazy branches in getRestApiClient and getCookieStore normally find it present.
        sInstance = this;
        this.mRestApiClient = new RestApiClient(this);
        initFonts();
        // Listens for both screen-off and screen-on so ScreenReceiver can detect an off-then-on
        // sequence.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.mReceiver = new ScreenReceiver();
        registerReceiver(this.mReceiver, intentFilter);
    }

    public void onTerminate() {
        // Unregisters only if onCreate registered the receiver.
        if (this.mReceiver != null) {
            unregisterReceiver(this.mReceiver);
        }
        super.onTerminate();
    }

    /**
     * Unlike the signed-in and registered setters, the B2B setters push the dimensions
     * immediately.
     */
    public void setB2bPartnerNameIsKnown() {
        this.mB2bPartnerNameIsKnown = true;
        updateLocalyticsCustomDimensions();
    }

    public void setB2bPartnerNameIsNotKnown() {
        this.mB2bPartnerNameIsKnown = false;
        updateLocalyticsCustomDimensions();
    }

    public void setIsNewOpen(boolean isNewOpen) {
        mIsNewOpen = isNewOpen;
    }

    /**
     * Only sets the flag; the real value reaches Localytics at the next
     * updateLocalyticsCustomDimensions call, such as the next session open.
     */
    public void setRegisteredIsKnown() {
        this.mIsRegisteredKnown = true;
    }

    public void setSignedInIsKnown() {
        this.mIsSignedInKnown = true;
    }

    public boolean shouldMainActivityShowLockCheck() {
        return mPendingLockCheck;
    }

    /**
     * Null or empty event names are dropped; with a null map the event is logged and tagged
     * without attributes.
     */
    public void tagEvent(String eventName, @Nullable Map<String, String> map) {
        if (!TextUtils.isEmpty(eventName)) {
            if (map != null) {
                DebugUtils.log_localytics(TAG, eventName, map);
                Localytics.tagEvent(eventName, map);
                return;
            }
            DebugUtils.log_localytics(TAG, eventName, null);
            Localytics.tagEvent(eventName);
        }
    }

    /**
     * Empty names are skipped; a null name throws NullPointerException on length().
     */
    public void tagScreen(@NonNull String screenName) {
        if (screenName.length() > 0) {
            Localytics.tagScreen(screenName);
        }
    }

    /**
     * Each dimension reports "Not yet known" until its flag is set; once known, signed-in and
     * registered become "Yes" or "No" from preferences and the partner dimension takes the stored
     * partner name.
     */
    public void updateLocalyticsCustomDimensions() {
        if (this.mIsSignedInKnown) {
            Localytics.setCustomDimension(TagEventUtils.CUSTOM_DIMENSION_IS_SIGNED_IN, PreferencesHelper.isSignedIn() ? "Yes" : "No");
        } else {
            Localytics.setCustomDimension(TagEventUtils.CUSTOM_DIMENSION_IS_SIGNED_IN, "Not yet known");
        }
        if (this.mIsRegisteredKnown) {
            Localytics.setCustomDimension(TagEventUtils.CUSTOM_DIMENSION_IS_REGISTERED, PreferencesHelper.isRegistered() ? "Yes" : "No");
        } else {
            Localytics.setCustomDimension(TagEventUtils.CUSTOM_DIMENSION_IS_REGISTERED, "Not yet known");
        }
        if (this.mB2bPartnerNameIsKnown) {
            Localytics.setCustomDimension(TagEventUtils.CUSTOM_DIMENSION_B2B_PARTNER_NAME, PreferencesHelper.getB2bPartnerName());
        } else {
            Localytics.setCustomDimension(TagEventUtils.CUSTOM_DIMENSION_B2B_PARTNER_NAME, "Not yet known");
        }
    }

    // Asks the app to clear the entered password once the screen comes back on after being turned off
    private class ScreenReceiver extends BroadcastReceiver {
        /**
         * Starts true so a screen-on that arrives without a prior screen-off sends nothing.
         */
        private boolean screenWasOn;

        private ScreenReceiver() {
            this.screenWasOn = true;
        }

        public void onReceive(Context context, Intent intent) {
            // Only an off-then-on sequence triggers the broadcast: OFF then ON sends one, while ON
            // then ON sends none. It goes through LocalBroadcastManager, so only receivers in this
            // process see it.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                this.screenWasOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (!this.screenWasOn) {
                    LocalBroadcastManager.getInstance(RalveBexApplication.this).sendBroadcast(new Intent("APPLICATION_SHOULD_CLEAR_PASSWORD"));
                }
                this.screenWasOn = true;
            }
        }
    }
}
