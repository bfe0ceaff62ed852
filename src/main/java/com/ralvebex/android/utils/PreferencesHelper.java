package com.ralvebex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexLocation;
import com.ralvebex.android.fragments.AppGuideFragment;

/**
 * Static access to one private SharedPreferences file through the application context. Every read
 * goes back to that file, and every write uses apply(). apply() updates the in-memory copy at once
 * and saves to disk later, so a read right after a write already sees the new value.
 */
public class PreferencesHelper {
    private static final String TAG = "PreferencesHelper";

    /**
     * Name of the file holding every key below, plus the version-suffixed counters that
     * RateAppUtils stores through the public int and boolean accessors. Renaming it or any key
     * string leaves previously stored values unreachable.
     */
    private static final String PREFERENCES = "com.ralvebex.android";
    /**
     * Has the current connectivity state
     */
    private static final String PREFERENCES_HAS_CONNECTIVITY = "HAS_CONNECTIVITY";
    /**
     * Has a bool for whether the user is signed in or not
     */
    private static final String PREFERENCES_IS_SIGNED_IN = "IS_SIGNED_IN";
    /**
     * Has a bool for whether the user is registered or not
     */
    private static final String PREFERENCES_IS_REGISTERED = "IS_REGISTERED";

    private static final String PREFERENCES_INSURANCE_STATUS = "INSURANCE_STATUS";
    /**
     * The insurance status the user selected
     */
    private static final String PREFERENCES_USER_SELECTED_INSURANCE_STATUS = "USER_SELECTED_INSURANCE_STATUS";

    private static final String PREFERENCES_SAVED_LOCATION_NAME = "SELECTED_LOCATION_NAME";
    private static final String PREFERENCES_SAVED_LOCATION_LATITUDE = "SELECTED_LOCATION_LATITUDE";
    private static final String PREFERENCES_SAVED_LOCATION_LONGITUDE = "SELECTED_LOCATION_LONGITUDE";

    /**
     * Last known location of the user
     */
    private static final String PREFERENCES_LAST_KNOWN_LATITUDE = "LastKnownLatitude";
    private static final String PREFERENCES_LAST_KNOWN_LONGITUDE = "LastKnownLongitude";
    /**
     * Name of the B2B partner of the user
     */
    private static final String PREFERENCES_B2B_PARTNER_NAME = "B2B_PARTNER_NAME";

    /**
     * Key of the B2B co-brand partner
     */
    private static final String PREFERENCES_B2B_COBRAND_KEY = "B2B_COBRAND_PARTNER_KEY";

    /**
     * Partner referral parameter of the user
     */
    private static final String PREFERENCES_PARTNER_REFERRAL_PARAM = "PREFERENCES_PARTNER_REFERRAL_PARAM";

    /**
     * Broadcast action sent when the co-branded state may have changed
     */
    public static final String PREFERENCES_IS_COBRANDED_MAYBE_CHANGED = "PREFERENCES_IS_COBRANDED_MAYBE_CHANGED";


    /**
     * Stashes the value of whether the app has ever had signed in user
     */
    private static final String PREFERENCES_USER_HAS_EVER_SIGNED_IN = "USER_HAS_EVER_SIGNED_IN";

    /**
     * String e-mail of the logged in account
     */

    private static final String PREFERENCES_SAVED_EMAIL = "SAVED_EMAIL";
    /**
     * Saves the user id
     */
    private static final String PREFERENCES_SAVED_USER_ID = "SAVED_USER_ID";

    //Tells if the welcome app guide is being shown
    private static final String PREFERENCES_WELCOME_APP_GUIDE_IS_SHOWING = "PREFERENCES_WELCOME_APP_GUIDE_IS_SHOWING";

    //These keys tell if the app tour has been shown for each of the fragments it is available for
    private static final String PREFERENCES_SHOWN_APP_TOUR_DASHBOARD = "PREFERENCES_SHOWN_APP_TOUR_DASHBOARD";
    private static final String PREFERENCES_SHOWN_APP_TOUR_PRICES= "PREFERENCES_SHOWN_APP_TOUR_PRICES";
    private static final String PREFERENCES_SHOWN_APP_TOUR_SAVINGS= "PREFERENCES_SHOWN_APP_TOUR_SAVINGS";
    private static final String PREFERENCES_SHOWN_APP_TOUR_CONDITIONS = "PREFERENCES_SHOWN_APP_TOUR_CONDITIONS";

    /**
     * The pharmacy location option
     */
    private static final String PREFERENCES_PHARMACY_LOCATION_OPTION = "PHARMACY_LOCATION_OPTION";

    /**
     * The pharmacy insurance option
     */
    private static final String PREFERENCES_INSURANCE_OPTION = "PHARMACY_INSURANCE_OPTION";

    /**
     * True if the app is in background
     */
    private static final String PREFERENCES_IN_BACKGROUND = "IN_BACKGROUND";


    public static boolean getAppGuideIsShowing() {
        return getBooleanPreference(PREFERENCES_WELCOME_APP_GUIDE_IS_SHOWING, false);
    }

    /**
     * Getting the previously stored B2B partner key,
     * this will be null if none is set.
     *
     * @return B2B partner key set in shared preferences.
     */
    @Nullable
    public static String getB2bPartnerKey() {
        return getStringPreference(PREFERENCES_B2B_COBRAND_KEY, null);
    }

    /**
     * Get cached B2B partner name
     *
     * @return the B2B partner name
     */
    @Nullable
    public static String getB2bPartnerName() {
        return getStringPreference(PREFERENCES_B2B_PARTNER_NAME, null);
    }

    /**
     * Get the boolean value from preference
     *
     * @param propertyName the string key of the preference to be retrieved
     * @return the boolean preference
     */
    public static boolean getBooleanPreference(String propertyName, boolean defaultValue) {

        // Each key must always be written with the same type, because SharedPreferences throws
        // ClassCastException when a key holding another type is read with getBoolean. A missing
        // key returns defaultValue.
        SharedPreferences preferences = RalveBexApplication.getRalveBexApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(propertyName, defaultValue);
    }

    /**
     * Cached connectivity state
     *
     * @return true if the last notification was that we had connectivity
     */
    public static boolean getCurrentConnectivity() {
        return getBooleanPreference(PREFERENCES_HAS_CONNECTIVITY, false);
    }

    /**
     * Returns 0 when no option has been stored.
     */
    public static int getInsuranceOption() {
        return getIntPreference(PREFERENCES_INSURANCE_OPTION, 0);
    }

    @Nullable
    public static String getInsuranceStatus() {
        return getStringPreference(PREFERENCES_INSURANCE_STATUS, null);
    }

    /**
     * Get the int value from a preference
     *
     * @param propertyName the string key of the preference to be retrieved
     * @return the int preference
     */
    public static int getIntPreference(String propertyName, int defaultValue) {

        // Public so RateAppUtils can keep its own counters in this file. The same one-type-per-key
        // rule applies to getInt.
        SharedPreferences preferences = RalveBexApplication.getRalveBexApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getInt(propertyName, defaultValue);
    }

    /**
     * Co-branded only while signed in and while a partner name is stored that is not exactly
     * "None". That comparison is case-sensitive.
     */
    public static boolean getIsCobranded() {
        return getB2bPartnerName() != null && !getB2bPartnerName().equals("None") && isSignedIn();
    }

    /**
     * True only when the user-selected status equals no_insurance, ignoring case. A null or any
     * other status gives false.
     */
    public static boolean getIsUserKnownToNotHaveInsurance() {
        return ResultUtils.isUserSelectedInsuranceStatusNoInsurance(getUserSelectedInsuranceStatus());
    }

    /**
     * Maps app guide instances 0 to 3 to their own key. Any other value falls through to an empty
     * key, so all such values share one stored flag.
     */
    private static String getKeyForAppGuideInstance(@AppGuideFragment.AppGuideInstance int appGuideInstance) {
        String key = "";

        switch (appGuideInstance) {
            case AppGuideFragment.APP_GUIDE_INSTANCE_DASHBOARD:
                key = PREFERENCES_SHOWN_APP_TOUR_DASHBOARD;
                break;
            case AppGuideFragment.APP_GUIDE_INSTANCE_PRICES:
                key = PREFERENCES_SHOWN_APP_TOUR_PRICES;
                break;
            case AppGuideFragment.APP_GUIDE_INSTANCE_SAVINGS:
                key = PREFERENCES_SHOWN_APP_TOUR_SAVINGS;
                break;
            case AppGuideFragment.APP_GUIDE_INSTANCE_CONDITIONS:
                key = PREFERENCES_SHOWN_APP_TOUR_CONDITIONS;
                break;
            default:
                break;
        }

        return key;
    }

    /**
     * @return last saved user location
     */
    public static LatLng getLastKnownLocation() {
        // Coordinates are kept as decimal strings because SharedPreferences has no double type.
        // Returns null unless both are present. A stored text that is not a number makes
        // parseDouble throw NumberFormatException.
        String latitude = PreferencesHelper.getStringPreference(PreferencesHelper.PREFERENCES_LAST_KNOWN_LATITUDE, "");
        String longitude = PreferencesHelper.getStringPreference(PreferencesHelper.PREFERENCES_LAST_KNOWN_LONGITUDE, "");
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } else {
            return null;
        }
    }

    public static int getPharmacyLocationOption() {
        return getIntPreference(PREFERENCES_PHARMACY_LOCATION_OPTION, 0);
    }

    /**
     * Gets Saved Email of the logged in user
     * @return the saved email, or an empty string if none is saved
     */

    public static String getSavedEmail() {
        return getStringPreference(PREFERENCES_SAVED_EMAIL, "");

    }

    /**
     * Gets saved location of the user
     *
     * @return saved location
     */

    public static RalveBexLocation getSavedLocation() {
        // Always returns a new object. The name defaults to an empty string. The coordinates are
        // set only when both stored strings are non-empty, otherwise they keep RalveBexLocation's
        // defaults.
        RalveBexLocation ralveBexLocation = new RalveBexLocation();
        ralveBexLocation.location = getStringPreference(PREFERENCES_SAVED_LOCATION_NAME, "");
        String latitude = getStringPreference(PREFERENCES_SAVED_LOCATION_LATITUDE, "");
        String longitude = getStringPreference(PREFERENCES_SAVED_LOCATION_LONGITUDE, "");
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            ralveBexLocation.latitude = Double.parseDouble(latitude);
            ralveBexLocation.longitude = Double.parseDouble(longitude);
        }
        return ralveBexLocation;
    }

    /**
     * Gets saved user id
     *
     * @return the saved user id, or 0 if none is saved
     */

    public static int getSavedUserId() {
        return getIntPreference(PREFERENCES_SAVED_USER_ID, 0);

    }

    /**
     * Get the string value of a preference
     *
     * @param propertyName string key of the preference to be retrieved
     * @return string value of the preference
     */
    private static String getStringPreference(String propertyName, String defaultValue) {

        SharedPreferences preferences = RalveBexApplication.getRalveBexApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(propertyName, defaultValue);
    }

    public static boolean getUserHasSeenAppGuide(@AppGuideFragment.AppGuideInstance int appGuideInstance) {
        return getBooleanPreference(getKeyForAppGuideInstance(appGuideInstance), false);
    }

    @Nullable
    public static String getUserSelectedInsuranceStatus() {
        return getStringPreference(PREFERENCES_USER_SELECTED_INSURANCE_STATUS, null);
    }

    /**
     * Uses the overall insurance status, not the user-selected one. True only when it equals
     * complete, ignoring case.
     */
    public static boolean hasInsurance() {
        return ResultUtils.isInsuranceStatusComplete(getInsuranceStatus());
    }

    /**
     * @return boolean that is true if the user has ever signed in this install
     */
    public static boolean hasUserEverSignedIn() {
        return getBooleanPreference(PREFERENCES_USER_HAS_EVER_SIGNED_IN, false);
    }

    /**
     * Returns whether the app is in the background or foreground.
     */
    public static boolean isInBackground() {
        return getBooleanPreference(PREFERENCES_IN_BACKGROUND, false);
    }

    /**
     * Is the user registered?
     *
     * @return true if we know they're registered and false otherwise
     */
    public static boolean isRegistered() {
        return getBooleanPreference(PREFERENCES_IS_REGISTERED, false);
    }

    /**
     * Is the user signed in?
     *
     * @return true if we know the user is signed in and false otherwise
     */
    public static boolean isSignedIn() {
        return getBooleanPreference(PREFERENCES_IS_SIGNED_IN, false);
    }

    /**
     * String containing the partner referral parameter of the user
     */
    public static String partnerReferralParam() {
        // Returns null when no parameter is stored.
        return getStringPreference(PREFERENCES_PARTNER_REFERRAL_PARAM, null);
    }

    public static void setAppGuideIsShowing(boolean isShowing) {
        setBooleanPreference(PREFERENCES_WELCOME_APP_GUIDE_IS_SHOWING, isShowing);
    }

    /**
     * Set or clear the B2B partner key.
     */
    public static void setB2bPartnerKey(@Nullable Context context, @Nullable String b2bPartnerKey) {
        // Stores first, then broadcasts, so a receiver reading the key sees the new value. The
        // broadcast goes out on every call, even when the value did not change, and is skipped
        // when context is null. A null key removes the entry.
        setStringPreference(PREFERENCES_B2B_COBRAND_KEY, b2bPartnerKey);
        if (context != null) {
            final Intent intent = new Intent(PREFERENCES_IS_COBRANDED_MAYBE_CHANGED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Set the B2B partner name
     *
     * @param b2bPartnerName B2B partner name
     */
    public static void setB2bPartnerName(@Nullable String b2bPartnerName) {
        // Marks the name as known before writing it. The custom dimensions refresh only after the
        // write, so the refresh runs with the new name already stored.
        RalveBexApplication.getRalveBexApplicationContext().setB2bPartnerNameIsKnown();
        setStringPreference(PREFERENCES_B2B_PARTNER_NAME, b2bPartnerName);
        RalveBexApplication.getRalveBexApplicationContext().updateLocalyticsCustomDimensions();
    }

    /**
     * Update boolean value from preference
     *
     * @param propertyName string key of the preference to be retrieved
     * @param value        boolean value of the preference
     */
    public static void setBooleanPreference(String propertyName, boolean value) {

        SharedPreferences preferences = RalveBexApplication.getRalveBexApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(propertyName, value).apply();
    }

    /**
     * Cache the current connectivity state
     *
     * @param hasConnectivity true if we have connectivity false otherwise
     */
    public static void setCurrentConnectivity(boolean hasConnectivity) {
        DebugUtils.log_i(TAG, "Setting " + PREFERENCES_HAS_CONNECTIVITY + " to " + hasConnectivity);
        setBooleanPreference(PREFERENCES_HAS_CONNECTIVITY, hasConnectivity);
    }

    /**
     * Cache whether the user has ever signed in on this install
     */
    public static void setHasEverSignedIn(boolean hasUserSignedIn) {
        DebugUtils.log_i(TAG, "Setting " + PREFERENCES_USER_HAS_EVER_SIGNED_IN + " to " + hasUserSignedIn);
        setBooleanPreference(PREFERENCES_USER_HAS_EVER_SIGNED_IN, hasUserSignedIn);
    }

    public static void setInsuranceOption(int option) {
        setIntPreference(PREFERENCES_INSURANCE_OPTION, option);
    }

    /**
     * A null result clears both statuses. A non-null result copies its two fields as they are, and
     * a null field removes that key.
     */
    public static void setInsuranceStatus(@Nullable Results.InsuranceSettingsResult result) {
        if (result != null) {
            setStringPreference(PREFERENCES_INSURANCE_STATUS, result.insurance_status);
            setStringPreference(PREFERENCES_USER_SELECTED_INSURANCE_STATUS, result.user_selected_insurance_status);
        } else {
            setStringPreference(PREFERENCES_INSURANCE_STATUS, null);
            setStringPreference(PREFERENCES_USER_SELECTED_INSURANCE_STATUS, null);
        }
    }

    /**
     * Changes only the overall status; the user-selected status keeps its value.
     */
    public static void setInsuranceStatusString(@Nullable String insuranceStatus) {
        setStringPreference(PREFERENCES_INSURANCE_STATUS, insuranceStatus);
    }

    /**
     * Update the int value from preference
     *
     * @param propertyName string key of the preference to be retrieved
     * @param value        int value of the preference
     */
    public static void setIntPreference(String propertyName, int value) {

        SharedPreferences preferences = RalveBexApplication.getRalveBexApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putInt(propertyName, value).apply();
    }

    public static void setIsInBackground(boolean isInBackground) {
        DebugUtils.log_i(TAG, "Setting " + PREFERENCES_IN_BACKGROUND + " to " + isInBackground);
        setBooleanPreference(PREFERENCES_IN_BACKGROUND, isInBackground);
    }

    /**
     * Set last known location
     */
    public static void setLastKnownLocation(LatLng latLng) {
        // latLng must not be null. A double's string form round-trips exactly through
        // Double.parseDouble, e.g. 40.5 is stored as "40.5" and read back as 40.5.
        setStringPreference(PREFERENCES_LAST_KNOWN_LATITUDE, "" + latLng.latitude);
        setStringPreference(PREFERENCES_LAST_KNOWN_LONGITUDE, "" + latLng.longitude);
    }

    /**
     * Set the partner referral parameter of the user, or remove it when null
     */
    public static void setPartnerReferralParam(String param) {
        // A null param removes the key, so partnerReferralParam() returns null afterwards.
        if (param != null) {
            setStringPreference(PREFERENCES_PARTNER_REFERRAL_PARAM, param);
            DebugUtils.log_i(TAG, "Setting " + PREFERENCES_PARTNER_REFERRAL_PARAM + " to " + param);
        } else {
            final SharedPreferences preferences =
                    RalveBexApplication.getRalveBexApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            preferences.edit().remove(PREFERENCES_PARTNER_REFERRAL_PARAM).apply();

            DebugUtils.log_i(TAG, "Removing value for " + PREFERENCES_PARTNER_REFERRAL_PARAM);
        }
    }

    public static void setPharmacyLocationOption(int option) {
        setIntPreference(PREFERENCES_PHARMACY_LOCATION_OPTION, option);
    }

    /**
     * Cache whether the user is registered
     *
     * @param registeredUser true if they're registered false otherwise
     */
    public static void setRegistered(boolean registeredUser) {
        // Same order as setB2bPartnerName: mark as known, write, then refresh the custom
        // dimensions with the new value stored.
        RalveBexApplication.getRalveBexApplicationContext().setRegisteredIsKnown();
        setBooleanPreference(PREFERENCES_IS_REGISTERED, registeredUser);
        RalveBexApplication.getRalveBexApplicationContext().updateLocalyticsCustomDimensions();
    }


    /**
     * Save the E-mail of the logged in user
     *
     * @param email setting string input from user
     */
    public static void setSavedEmail(String email) {
        DebugUtils.log_i(TAG, "Setting " + PREFERENCES_SAVED_EMAIL + " to " + email);
        setStringPreference(PREFERENCES_SAVED_EMAIL, email);
    }

    /**
     * Written as three separate string entries. A null name is concatenated into the text "null",
     * which getSavedLocation then returns as the name.
     */
    public static void setSavedLocation(String name, double latitude, double longitude) {
        setStringPreference(PREFERENCES_SAVED_LOCATION_LATITUDE, "" + latitude);
        setStringPreference(PREFERENCES_SAVED_LOCATION_LONGITUDE, "" + longitude);
        setStringPreference(PREFERENCES_SAVED_LOCATION_NAME, "" + name);
    }


    /**
     * Save the user id
     *
     * @param user_id the user id
     */
    public static void setSavedUserId(int user_id) {
        DebugUtils.log_i(TAG, "Setting " + PREFERENCES_SAVED_USER_ID + " to " + user_id);
        setIntPreference(PREFERENCES_SAVED_USER_ID, user_id);
    }

    /**
     * Cache whether signed in
     *
     * @param signedInUser true if they're signed in false otherwise
     */
    public static void setSignedIn(boolean signedInUser) {
        // Signing in also sets the ever-signed-in flag, which signing out never clears. Signing
        // out clears both insurance statuses and the partner key, and the key change sends the
        // co-brand broadcast through the application context. The custom dimensions refresh last,
        // after all of these writes.
        RalveBexApplication.getRalveBexApplicationContext().setSignedInIsKnown();
        DebugUtils.log_i(TAG, "Setting " + PREFERENCES_IS_SIGNED_IN + " to " + signedInUser);
        setBooleanPreference(PREFERENCES_IS_SIGNED_IN, signedInUser);

        if (signedInUser) {
            setHasEverSignedIn(true);
        } else {
            setInsuranceStatus(null);
            setB2bPartnerKey(RalveBexApplication.getRalveBexApplicationContext(), null);
        }

        RalveBexApplication.getRalveBexApplicationContext().updateLocalyticsCustomDimensions();
    }

    /**
     * Update string value from preference
     *
     * @param propertyName string key of the preference to be retrieved
     * @param value        string value of the preference
     */
    private static void setStringPreference(String propertyName, String value) {

        SharedPreferences preferences = RalveBexApplication.getRalveBexApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putString(propertyName, value).apply();
    }

    /**
     * Uses the same key mapping as getUserHasSeenAppGuide, so unmapped instances write the shared
     * empty-keyed flag.
     */
    public static void setUserHasSeenAppGuide(@AppGuideFragment.AppGuideInstance int appGuideInstance, boolean value) {
        setBooleanPreference(getKeyForAppGuideInstance(appGuideInstance), value);
    }

}
