package com.ralvebex.android.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.interfaces.SelectableApiItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * Tag Utilities class
 */
public class TagEventUtils {

    public static final String YES = "Yes";
    public static final String NO = "No";
    private static final String NONE = "None";
    private static final String NOT_APPLICABLE = "N/A";
    private static final String SUCCESS = "Success";
    private static final String FAILURE = "Failure";
    private static final String SCREEN_NAME = "Screen Name";
    private static final String CONDITION_NAME = "Condition";
    private static final String DRUG_NAME = "Drug Name";
    private static final String DRUG_TYPE = "Drug Type";
    private static final String DRUG_LOCATION = "Location";
    private static final String DRUG_DOSAGE = "Drug Dosage";
    private static final String DRUG_QUANTITY = "Dosage Quantity";
    private static final String DRUG_INSURANCE = "Insurance";
    private static final String INITIAL_DRUG_NAME = "Initial Drug Name";
    private static final String INITIAL_DRUG_TYPE = "Initial Drug Type";
    private static final String DRUG_GENERIC_AVAILABLE_ALERT_SHOWING = "Generic Available Alert";
    private static final String EXIT_METHOD = "Exit Method";
    private static final String DRUG_SEARCHED = "Drug Searched";
    private static final String PHARMACY_PLACEMENT = "Pharmacy Placement";
    private static final String PHARMACY_NAME = "Pharmacy Name";
    private static final String VIEW = "View";
    private static final String NEXT_SCREEN_UPON_EXIT = "Next screen upon exit";
    private static final String IS_FAVORITE = "Is Favorite";
    private static final String WITH_INSURANCE = "Insured Lookup";
    private static final String SORT_ORDER_BEFORE = "Sort Before";
    private static final String SORT_ORDER_AFTER = "Sort After";
    private static final String SIGN_IN_SCREEN_TYPE = "Screen Type";
    private static final String SIGN_IN_SCREEN_REF = "Sign In Screen Reference";
    private static final String KEEP_ME_SIGNED_IN = "Keep Me Signed In";
    public static final String SIGN_IN_SCREEN_TYPE_SIGN_IN = "Sign In";
    public static final String SIGN_IN_SCREEN_TYPE_REGISTER = "Registration";
    public static final String SIGN_IN_SCREEN_TYPE_ACCOUNT_REQUIRED = "Account Required";
    public static final String SOCIAL_SHARE_METHOD = "Share Method";
    /**
     * This key has the same text as SCREEN_NAME, so share events and other screen events report
     * under one attribute name.
     */
    public static final String SOCIAL_SHARE_SCREEN_NAME = "Screen Name";
    public static final String SETTINGS_ACTION_CHANGE_PASSWORD = "Change Password";
    public static final String SETTINGS_ACTION_CHANGE_EMAIL = "Change Email";
    public static final String SETTINGS_ACTION_MANAGE_NOTIFICATIONS = "Manage Notifications";
    public static final String SETTINGS_ACTION_EDIT_INSURANCE = "Edit Insurance";
    public static final String SETTINGS_ACTION_APP_SECURITY = "App Security";
    public static final String SETTINGS_ACTION_DELETE_ACCOUNT = "Delete Account";
    public static final String SETTINGS_ACTION_CLEAR_RECENT_SEARCHES = "Clear Recent Searches";
    public static final String RATE_APP_FROM_PROMPT = "Rate App";
    public static final String RATE_APP_REMIND_LATER = "Remind me later";
    public static final String RATE_APP_NEVER_AGAIN = "Never ask again";
    public static final String RATE_APP_BACK = "Back";
    /**
     * Several attribute keys share the literal "Action". Events that use different constants here
     * still report under the same attribute name, so renaming one changes only the events that use
     * that constant.
     */
    private static final String PASSWORD_RECOVER_ACTION_NAME = "Action";
    public static final String PASSWORD_RECOVER_ACTION_RECOVER = "Recover";
    private static final String RATE_APP_ACTION = "Action";
    private static final String SETTINGS_ACTION_NAME = "Action";
    private static final String MENU_ACTION_NAME = "Action";
    public static final String MENU_ACTION_NOTIFICATIONS = "Notifications";
    public static final String MENU_ACTION_RX_CARDS = "Rx Cards";
    public static final String MENU_ACTION_LOGO = "Logo";
    public static final String MENU_ACTION_SIGN_IN = "Sign In";
    public static final String MENU_ACTION_SIGN_OUT = "Sign Out";
    public static final String MENU_ACTION_SUPPORT = "Support";
    public static final String MENU_ACTION_SEARCH = "Search";
    public static final String MENU_ACTION_SETTINGS = "Settings";
    public static final String MENU_ACTION_MY_PHARMACIES = "My Pharmacies";
    public static final String MENU_ACTION_REGISTER = "Register";
    public static final String MENU_ACTION_DASHBOARD = "Dashboard";
    public static final String MENU_ACTION_FAVORITES = "Favorites";
    private static final String VIEW_TYPE = "view type";
    private static final String VIEW_TYPE_NEW_USER = "New User";
    private static final String VIEW_TYPE_HELP = "Help";
    private static final String SLIDES_VIEWED = "slides viewed";
    private static final String SEARCH_SCREEN_REF = "Screen Reference";
    public static final String SEARCH_SCREEN_REFERENCE_MENU = "Menu";
    public static final String SEARCH_SCREEN_REFERENCE_DASHBOARD_TAB_BAR = "Dashboard (Tab Bar)";
    public static final String SEARCH_SCREEN_REFERENCE_DASHBOARD_LOGO = "Dashboard (Logo)";
    public static final String SEARCH_SCREEN_REFERENCE_DASHBOARD_SEARCH_FIELD = "Dashboard (Search Field)";
    private static final String RESULT_SELECTED = "Result Selected";
    private static final String RESULTS_COUNT = "Results Count";
    private static final String SELECTED_DRUG = "Selected Drug";
    private static final String RESULT_POSITION = "Result Position";
    private static final String RESULT_TYPE = "Result Type";
    private static final String TYPED_SEARCHES = "Typed Searches";
    private static final String FIND_LOWEST_PRICE_OUTCOME_NAME = "Outcome";
    /**
     * These outcome values are passed as-is into the Outcome attribute. Their text is what appears
     * in reports, so changing it splits reporting between old and new values.
     */
    public static final String FIND_LOWEST_PRICE_OUTCOME_SUCCESS = "Success";
    public static final String FIND_LOWEST_PRICE_OUTCOME_FAILURE_ERROR = "Failure - Server Error";
    public static final String FIND_LOWEST_PRICE_OUTCOME_FAILURE_ALERT = "Failure - Server Alert";
    public static final String FIND_LOWEST_PRICE_OUTCOME_FAILURE_DEVICE = "Failure - Device Network";
    private static final String TAB_NAME = "Tab Name";
    public static final String TAB_NAME_MAP = "Map";
    public static final String TAB_NAME_PRICE_DETAILS = "Price Details";
    public static final String TAB_NAME_PRICE = "Price";
    public static final String TAB_NAME_LOCATION_DETAILS = "Location Details";
    public static final String TAB_TOGGLE_SCREEN_NAME_LOCATION_DETAILS = "Location Details";
    public static final String TAB_TOGGLE_SCREEN_NAME_COMPARE_PHARMACIES = "Compare Pharmacies";
    public static final String CONTEXT_MENU = "Context Menu";
    public static final String INFO_BUTTON_CONDITION_DETAILS = "Condition Details";
    public static final String INFO_BUTTON_PRICE_ALERT = "Price Alert";
    public static final String INFO_BUTTON_RX_CARD_INSURANCE = "My RxCard (Insurance)";
    public static final String INFO_BUTTON_RX_CARD_DISCOUNT = "My RxCard (Discount)";
    public static final String INFO_BUTTON_INSURANCE_SETUP_PHOTOS = "Insurance Setup (Photos)";
    public static final String INFO_BUTTON_INSURANCE_SETUP_PATIENT_INFO = "Insurance Setup (Patient Info)";
    public static final String INFO_BUTTON_INSURANCE_SETUP_HELP = "Insurance Setup (Help)";
    public static final String INFO_BUTTON_DRUG_SAVINGS_DISCOUNT = "Drug Savings (Discount)";
    public static final String INFO_BUTTON_DRUG_SAVINGS_COUPON = "Drug Savings (Coupon)";
    public static final String INFO_BUTTON_DRUG_SAVINGS_INSURANCE = "Drug Savings (Insurance)";
    public static final String INFO_BUTTON_DRUG_SAVINGS_DEDUCTIBLE = "Drug Savings (Deductible)";
    public static final String CONTACT_US_CALL = "Call";
    public static final String CONTACT_US_MESSAGE_ENGAGED = "Message Engaged";
    public static final String CONTACT_US_MESSAGE_SENT = "Message Sent";
    public static final String CONTACT_US_BACK = "Back";
    private static final String CONTACT_US_ACTION_NAME = "Action";
    public static final String APP_SECURITY_SET_PASSCODE = "Set Passcode";
    public static final String APP_SECURITY_PASSCODE_OFF_SUCCESS = "Passcode Off Success";
    public static final String APP_SECURITY_TOUCH_ID_ON = "Touch Id On";
    public static final String APP_SECURITY_TOUCH_ID_OFF = "Touch Id Off";
    public static final String APP_SECURITY_VALIDATE_PASSCODE_FAILURE = "Validate Passcode Failure";
    public static final String APP_SECURITY_LOCKED_OUT = "Locked Out";
    public static final String APP_SECURITY_ATTRIBUTE_ACTION_NAME = "Action";
    public static final String APP_SECURITY_ATTRIBUTE_TOUCH_ID_AVAILABLE = "Touch Id Available";
    public static final String DRUG_TYPE_GENERIC = "Generic";
    public static final String DRUG_TYPE_BRAND = "Brand";
    public static final String RESULT_TYPE_DRUG = "Drug";
    public static final String RESULT_TYPE_CONDITION = "Condition";
    public static final String SORT_ORDER_PRICE = "Price";
    public static final String SORT_ORDER_POPULARITY = "Popularity";
    /**
     * These are consecutive int slots, 0 to 2, used as indexes rather than text. Adding a slot
     * means taking the next free number without renumbering existing ones.
     */
    public static final int CUSTOM_DIMENSION_IS_SIGNED_IN = 0;
    public static final int CUSTOM_DIMENSION_IS_REGISTERED = 1;
    public static final int CUSTOM_DIMENSION_B2B_PARTNER_NAME = 2;
    public static final String CUSTOM_DIMENSION_B2B_PARTNER_NAME_NONE = "None";
    public static final String CUSTOM_DIMENSION_UNKNOWN = "Not yet known";
    public static final String ALERT_SEE_RX_PRICES = "Alert - See Rx Prices";
    public static final String ALERT_REFILL_TOO_SOON = "Alert - Refill Too Soon";
    public static final String ALERT_INFO_ICON_NOT_COVERED = "Alert - Info Icon (Not Covered)";
    public static final String ALERT_INFO_ICON_QUANTITY_LIMITS = "Alert - Info Icon (Quantity Limits)";
    public static final String ALERT_INFO_ICON_PRIOR_AUTH = "Alert - Info Icon (Prior Auth)";
    public static final String ALERT_INFO_ICON_STEP_THERAPY = "Alert - Info Icon (Step Therapy)";
    public static final String ALERT_INFO_ICON_CONTROLLED_SUBSTANCE = "Alert - Info Icon (Controlled Substance)";
    public static final String ALERT_INFO_ICON_BETTER_PRICE_AVAILABLE = "Alert - Info Icon (Better Price Available)";
    public static final String ALERT_OTHER = "Alert - Other";
    public static final String SOURCE_SCREEN_DISCOUNT_INFO = "Discount Info";
    public static final String SOURCE_SCREEN_COUPON_INFO = "Coupon Info";
    public static final String SOURCE_SCREEN_INSURANCE_INFO = "Insurance Info";
    public static final String SOURCE_SCREEN_WEB_VIEW = "Web View";
    public static final String SOURCE_SCREEN_CONDITION_DETAILS = "Condition Details";
    public static final String SOURCE_SCREEN_OTHER_SAVINGS_OPTIONS = "Other Savings Options";
    private static final String EDIT_INSURANCE_SCREEN_REFERENCE_NAME = "Screen Reference";
    public static final String EDIT_INSURANCE_SCREEN_REFERENCE_SETTINGS = "Settings";
    public static final String EDIT_INSURANCE_SCREEN_REFERENCE_RX_CARDS = "Rx Cards";
    public static final String EDIT_INSURANCE_SCREEN_REFERENCE_REGISTRATION = "Register";
    public static final String EDIT_INSURANCE_SCREEN_REFERENCE_DRUG_DETAILS = "Drug Details";
    private static final String EDIT_INSURANCE_SCREEN_INSURANCE_STATUS = "Insurance Status";
    public static final String ACTIVATE_ACCOUNT_ACTION_PASSWORD_AND_TERMS = "Activate Account";
    public static final String ACTIVATE_ACCOUNT_ACTION_PASSWORD_ONLY = "Change Password";
    public static final String ACTIVATE_ACCOUNT_ACTION_TERMS_ONLY = "Accept Terms";
    public static final String ACTIVATE_ACCOUNT_ACTION_NONE = "None";
    public static final String ACTIVATE_ACCOUNT_ACTION_NAME = "Action";
    private static final String COUPON_AVAILABLE = "Coupon Available";
    public static final String COUPON_ACTIVE = "Coupon Active";
    private static final String DISCOUNT_CARD_SHOWN = "Discount Card Shown";
    public static final String OFFLINE_COUPON_SHOWN = "Offline Coupon Shown";
    private static final String OTHER_SAVINGS_AVAILABLE = "Other Savings Available";
    private static final String DISCOUNT_SAVINGS = "Discount Supersedes Savings ($)";
    private static final String INSURANCE_SAVINGS = "Insurance Savings ($)";
    private static final String COUPON_SAVINGS = "Coupon Savings ($)";
    private static final String COUPON_VALUE = "Coupon Value ($)";
    private static final String RETAIL_SAVINGS = "Retail Supersedes Savings ($)";
    private static final String RETAIL_PRICE = "Retail Price ($)";
    private static final String TOTAL_SAVINGS = "Total Savings ($)";
    private static final String RXBIN = "RxBIN";
    private static final String DISCOUNT_RXBIN = "Discount RxBIN";
    private static final String PHARMACY_SORT_TYPE = "Sort Type";
    /**
     * Only these two values are ever written for the pharmacy sort key, chosen by the sort mode
     * code below.
     */
    private static final String PHARMACY_SORT_TYPE_PRICE = "Price";
    private static final String PHARMACY_SORT_TYPE_DISTANCE = "Distance";
    private static final String FILTERS_CHOSEN = "Filters Chosen";
    public static final String PHARMACIES_SORT_TYPE = "Sort By";
    private static final String GET_COPAY_STATUS = "Unified Return Status";
    private static final String GET_COPAY_ALERT_TYPE = "Alert Type";
    private static final String UNIFIED_PRICE = "Unified Price ($)";
    private static final String PHONE_NUMBER = "Phone Number";
    private static final String HAS_COUPON = "Has Coupon";
    private static final String SUBMIT_RESULT = "Submit Result";

    /**
     * This value is shared by both getSearchResultMap overloads and set only through
     * setSearchScreenReference. It stays in place for all later search events until it is
     * replaced. Before the first call it is null and the events report N/A.
     */
    private static String mSearchScreenReference;

    /**
     * Convert a boolean to "Yes" or "No"
     *
     * @param bool the boolean to be converted
     * @return "Yes" for true, "No" for false
     */
    public static String bool2YesNo(boolean bool) {
        return bool ? YES : NO;
    }

    /**
     * Convert a boolean to "Success" or "Failure"
     *
     * @param bool the boolean to be converted
     * @return "Success" for true, "Failure" for false
     */
    private static String bool2SuccessFailure(boolean bool) {
        return bool ? SUCCESS : FAILURE;
    }

    /**
     * Get the data map for an Update Account Settings action.
     * Data:
     * <ul>
     * <li><b>Action:</b> Name given to the settings action</li>
     * </ul>
     *
     * @param eventActionName Name of the setting action
     * @return Map for tag
     */
    public static Map<String, String> getSettingsActionMap(@NonNull String eventActionName) {
        Map<String, String> data = new ArrayMap<>();
        data.put(SETTINGS_ACTION_NAME, eventActionName);
        return data;
    }

    /**
     * Get the data map for an Add Insurance submit action.
     * Data:
     * <ul>
     * <li><b>Screen Name:</b> Name of the screen where Insurance is being added</li>
     * <li><b>Submit Result:</b> Success or Failure depending on the scenario option that is selected </li>
     * </ul>
     *
     * @param wasSuccess Whether add insurance failed or succeeded
     * @param screenName Name of the screen where Insurance is being added
     * @return Map for tag
     */
    public static Map<String, String> getAddInsuranceDataMap(boolean wasSuccess, @Nullable String screenName) {
        Map<String, String> data = new ArrayMap<>();
        data.put(SUBMIT_RESULT, bool2SuccessFailure(wasSuccess));
        // A null screen name is reported as N/A, so Screen Name is always present next to Submit
        // Result.
        if (screenName != null) {
            data.put(SCREEN_NAME, screenName);
        }
        else {
            data.put(SCREEN_NAME, NOT_APPLICABLE);
        }
        return data;
    }

    /**
     * Get the data map for an Add to or Remove from Favorites Action
     * Data:
     * <ul>
     * <li><b>Drug Name:</b> The drug that was added to or removed from favorites</li>
     * <li><b>Drug Type:</b> generic or brand name</li>
     * <li><b>Screen Name:</b> The screen on which the user was when they added or removed from favorites</li>
     * </ul>
     *
     * @param drugName The name of the drug
     * @param isBrand  true if the drug is a brand name false if it is generic
     * @param screenName Name of the screen on which the add or remove action was performed
     * @return Map for tag
     */
    public static Map<String, String> getAddRemoveFavoriteDrugMap(String drugName, boolean isBrand, @Nullable String screenName) {
        Map<String, String> data = new ArrayMap<>();
        // Null names become N/A so every key is always present. The drug type is derived from the
        // flag alone: true gives "Brand" and false gives "Generic".
        if (drugName != null) {
            data.put(DRUG_NAME, drugName);
        } else {
            data.put(DRUG_NAME, NOT_APPLICABLE);
        }
        if (isBrand) {
            data.put(DRUG_TYPE, DRUG_TYPE_BRAND);
        } else {
            data.put(DRUG_TYPE, DRUG_TYPE_GENERIC);
        }
        if (screenName != null) {
            data.put(SCREEN_NAME, screenName);
        } else {
            data.put(SCREEN_NAME, NOT_APPLICABLE);
        }
        return data;
    }

    /**
     * Get the data map for Add to or Remove from Favorites Action
     * Data:
     * <ul>
     * <li><b>Pharmacy Name:</b> The name of the pharmacy that was added or removed</li>
     * <li><b>Screen Name:</b> The screen on which the user was when they added or removed from favorites</li>
     * </ul>
     *
     * @param pharmacyName Name of the pharmacy that was added to or removed from favorites
     * @param screenName Name of the screen on which the add or remove action was performed
     * @return Map for tag
     */
    public static Map<String, String> getAddRemoveFavoritePharmacyMap(@Nullable String pharmacyName, @Nullable String screenName) {
        // Both values fall back to N/A on null, so the map always holds exactly two keys.
        Map<String, String> data = new ArrayMap<>();
        if (pharmacyName != null) {
            data.put(PHARMACY_NAME, pharmacyName);
        } else {
            data.put(PHARMACY_NAME, NOT_APPLICABLE);
        }
        if (screenName != null) {
            data.put(SCREEN_NAME, screenName);
        } else {
            data.put(SCREEN_NAME, NOT_APPLICABLE);
        }
        return data;
    }

    /**
     * Get the data map for the exit action on the Compare Pharmacies screen.
     * Data:
     *  <ul>
     *  <li><b>Drug Name:</b> Drug selected on the screen being exited</li>
     *  <li><b>Next screen upon exit:</b> Screen to where the user is navigating upon exiting the screen</li>
     *  <li><b>Pharmacy Name:</b> Pharmacy currently selected on the screen being exited</li>
     *  <li><b>Pharmacy Placement:</b> Position of the selected pharmacy in the list of pharmacies for the current drug</li>
     *  <li><b>View:</b> Comparison type shown on the screen being exited</li>
     *  <li><b>Is Favorite:</b> Yes or No, N/A (user not signed in)</li>
     *  <li><b>Insured Lookup:</b> Yes (user has added insurance) or No (user has not added insurance)</li>
     *  <li><b>Sort By:</b> sorting by price or distance</li>
     *  <li><b>Filters Chosen:</b> filters selected by user</li>
     * </ul>
     * @param drug Drug selected on the screen being exited
     * @param pharmacyPlacement Position of the pharmacy in the list of pharmacies selected
     * @param pharmacyName Name of the pharmacy currently selected on the screen being exited
     * @param comparisonTypeShown Refers to the comparison type (List, Split, or Cards) on the screen being exited
     * @param isFavorite true (user is a favorite pharmacy) or false (user not signed in or user has not made favorite)
     * @param destinationScreen navigated to screen
     * @param with_insurance indicates if the user is logged into insurance data
     * @param sortType current sort mode of the pharmacies
     * @param filters available filters, of which the selected ones are reported
     * @return Map packaged with the additional data passed for the tag
     */
    public static Map<String, String> getComparePharmaciesExitMap(@NonNull String drug, int pharmacyPlacement, @NonNull String pharmacyName, String comparisonTypeShown, boolean isFavorite, String destinationScreen, boolean with_insurance, @RalveBexFindPharmaciesResult.SortMode int sortType, @Nullable ArrayList<SelectableApiItem> filters){
        Map<String,String> data = new ArrayMap <>();
        data.put(DRUG_NAME,drug);
        data.put(TagEventUtils.NEXT_SCREEN_UPON_EXIT ,destinationScreen);
        data.put(PHARMACY_NAME,pharmacyName);
        // The position is stored as its decimal text, for example 3 becomes "3". No range is
        // checked, so negative or zero positions pass through unchanged.
        data.put(PHARMACY_PLACEMENT,pharmacyPlacement+"");
        data.put(TagEventUtils.VIEW,comparisonTypeShown);
        //Is favorite set to N/A if not signed in
        if (PreferencesHelper.isSignedIn()) {
            data.put(IS_FAVORITE,bool2YesNo(isFavorite));
        } else {
            data.put(IS_FAVORITE,NOT_APPLICABLE);
        }
        data.put(WITH_INSURANCE,bool2YesNo(with_insurance));
        // the price sort mode is reported as price, anything else as distance
        if (sortType == RalveBexFindPharmaciesResult.SORT_MODE_PRICE){
            data.put(PHARMACIES_SORT_TYPE,PHARMACY_SORT_TYPE_PRICE);
        } else {
            data.put(PHARMACIES_SORT_TYPE,PHARMACY_SORT_TYPE_DISTANCE);
        }
        // Only items whose selected flag is set are reported, by their API parameter, joined with
        // ", ". Two selected items with params "a" and "b" give "a, b". A null list and a list
        // with nothing selected both give "None", so the key is always present.
        if(filters != null) {
            ArrayList<String> selectedFilters = new ArrayList<>();
            for (SelectableApiItem filter : filters) {
                if (filter.getIsSelected()) {
                    selectedFilters.add(filter.getApiParam());
                }
            }
            if(selectedFilters.size() > 0) {
                data.put(FILTERS_CHOSEN, TextUtils.join(", ", selectedFilters));
            }
            else {
                data.put(FILTERS_CHOSEN, NONE);
            }
        }
        else {
            data.put(FILTERS_CHOSEN, NONE);
        }
        return data;
    }

    /**
     * Get the data map for a Compare Pharmacies view event.
     * Data:
     *  <ul>
     *  <li><b>Insured Lookup:</b> Yes (user has added insurance) or No (user has not added insurance)</li>
     * </ul>
     * @param with_insurance indicates if the user is logged into insurance data
     * @return Map packaged with the additional data passed for the tag
     */
    public static Map<String, String> getComparePharmaciesViewedMap(boolean with_insurance){
        Map<String,String> data = new ArrayMap <>();
        data.put(WITH_INSURANCE,bool2YesNo(with_insurance));
        return data;
    }

    /**
     * Get the data map for Sign Up or Sign In view events
     * Data:
     *  <ul>
     *  <li><b>Sign In Screen Reference:</b> The screen that the user used to initiate the sign in screen</li>
     *  <li><b>Keep me Signed in:</b> Yes or No</li>
     * </ul>
     * @param screenRef The screen that the user hit sign in or register or outside trigger e.g. push notification
     * @param keepMeSignedIn boolean representing if the keep me signed in switch was on or off.
     * @return Map of sign up data
     */
    public static Map<String, String> getSignInScreenRefMap(String screenRef, boolean keepMeSignedIn) {
        Map<String,String> data = new ArrayMap<>();
        // An empty or null reference omits the key entirely rather than writing N/A, unlike
        // getSignInViewedMap. Keep Me Signed In is always present.
        if (!TextUtils.isEmpty(screenRef)) {
            data.put(SIGN_IN_SCREEN_REF,screenRef);
        }
        data.put(KEEP_ME_SIGNED_IN,(keepMeSignedIn ? YES:NO));
        return data;
    }

    /**
     * Get the data map for Sign Up or Sign In view events
     * Data:
     *  <ul>
     *  <li><b>Screen Type:</b> The type of screen that is being displayed such as registration</li>
     *  <li><b>Sign In Screen Reference:</b> The screen that the user used to initiate the sign in screen</li>
     * </ul>
     * @param screenType The type of screen that is being displayed such as registration
     * @param screenRef The screen that the user hit sign in or register or outside trigger e.g. push notification
     * @return Map of sign up data
     */
    @NonNull
    public static Map<String, String> getSignInViewedMap(@Nullable String screenType, @Nullable String screenRef) {
        Map<String,String> data = new ArrayMap<>();
        // TextUtils.isEmpty treats both null and "" as missing. Both keys are therefore always
        // written, with N/A standing in for either case.
        if (!TextUtils.isEmpty(screenType)) {
            data.put(SIGN_IN_SCREEN_TYPE,screenType);
        }
        else {
            data.put(SIGN_IN_SCREEN_TYPE, NOT_APPLICABLE);
        }
        if (!TextUtils.isEmpty(screenRef)) {
            data.put(SIGN_IN_SCREEN_REF,screenRef);
        }
        else {
            data.put(SIGN_IN_SCREEN_REF,NOT_APPLICABLE);
        }
        return data;
    }

    /**
     * Get the data map for a social share event
     * Data:
     *  <ul>
     *  <li><b>Share Method:</b> Always N/A</li>
     *  <li><b>Screen Name:</b> The screen from where the share was started</li>
     * </ul>
     * @param screenName Name of the screen from where the share was started
     * @return Map for tag
     */
    public static Map<String, String> getSocialShareMap(@NonNull String screenName) {
        Map<String, String> data = new ArrayMap<>();
        data.put(SOCIAL_SHARE_METHOD, NOT_APPLICABLE);
        // The share method is always N/A; only the screen name varies.
        data.put(SOCIAL_SHARE_SCREEN_NAME, screenName);
        return data;
    }

    /**
     * Returns a map with the information of the selected tab
     * @param currentScreenName Name of the screen where the tab toggle action occurs
     * @param selectedTabName name of the tabed view selected
     * @return Map of the tabed view data
     */
    public static Map<String, String> getTabToggleMap(@NonNull String currentScreenName, @NonNull String selectedTabName) {

        Map<String,String> data = new ArrayMap<>();
        data.put(SCREEN_NAME, currentScreenName);
        data.put(TAB_NAME, selectedTabName);
        return data;
    }

    /**
     * Returns a map with the information needed for sorting conditions in-app
     *
     * @param sortBefore an int representing the the condition sort status before the sort was applied
     * @param sortAfter  an int representing the the condition sort status after the sort was applied
     * @return map object with the sort status data
     */
    public static Map<String, String> getSortConditionsDrugsMap(int sortBefore, int sortAfter) {
        Map<String, String> data = new ArrayMap<>();
        // The popularity sort is reported as Popularity and every other value as Price. An
        // unexpected code such as 7 therefore reads as "Price".
        data.put(SORT_ORDER_BEFORE, sortBefore == Results.ConditionDetailsResult.DRUG_SORT_TYPE_POPULARITY ? SORT_ORDER_POPULARITY : SORT_ORDER_PRICE);
        data.put(SORT_ORDER_AFTER, sortAfter == Results.ConditionDetailsResult.DRUG_SORT_TYPE_POPULARITY ? SORT_ORDER_POPULARITY : SORT_ORDER_PRICE);
        return data;
    }

    /**
     * Returns a map with the information of the set view of the app tour
     *
     * @param newUser is a boolean of if the user has just signed up or is they are just viewing the tour
     * @param viewedIndex is the index of the last slide viewed
     * @param slidesTotal is the total number of slides in the set
     * @return map object with the view set info
     */
    public static Map<String, String> getAppTourViewMap(boolean newUser, int viewedIndex, int slidesTotal) {
        Map<String, String> data = new ArrayMap<>();
        data.put(VIEW_TYPE, newUser ? VIEW_TYPE_NEW_USER : VIEW_TYPE_HELP);
        // Reported as "index/total", so index 3 of 5 slides gives "3/5". The two numbers are not
        // checked against each other; an index past the total is written as is.
        data.put(SLIDES_VIEWED, viewedIndex+"/"+slidesTotal);
        return data;
    }

    /**
     * Returns a map with information of current screen name
     *
     * @param screenName the name of the screen where the app is
     * @return map with the information of the current screen
     */
    public static Map<String, String> getScreenNameMap(String screenName) {
        Map<String, String> data = new ArrayMap<>();
        // A null or empty screen name yields an empty map rather than an N/A entry, so callers may
        // receive a map with no keys.
        if (!TextUtils.isEmpty(screenName)) {
            data.put(SCREEN_NAME, screenName);
        }
        return data;
    }

    /**
     * Method for storing that it may be a different screen referencing the Search
     * Activity. Necessary for tag events.
     *
     * @param screenRef Screen Reference name
     */
    public static void setSearchScreenReference(@NonNull String screenRef) {
        // The reference is kept process-wide, not per screen. Set it before the search screen
        // starts reporting, or events will carry the previous screen's reference.
        mSearchScreenReference = screenRef;
    }

    /**
     * Creates a map to store data for a typed search resulting state
     *
     * @param resultsCount number of results that showed up for the search
     * @param searchString the typed search
     * @return map object with the data of the search resulting screen state
     */
    public static Map<String, String> getSearchResultMap(int resultsCount, String searchString) {
        Map<String, String> eventAttributes = new ArrayMap<>();
        // Typed searches without a selection are always tagged "No", which is what separates them
        // from the selection overload below. The count is stored as decimal text.
        eventAttributes.put(RESULT_SELECTED, NO);
        eventAttributes.put(RESULTS_COUNT, resultsCount + "");
        eventAttributes.put(TYPED_SEARCHES, searchString);
        if (mSearchScreenReference != null) {
            eventAttributes.put(SEARCH_SCREEN_REF, mSearchScreenReference);
        } else {
            eventAttributes.put(SEARCH_SCREEN_REF, NOT_APPLICABLE);
        }
        return eventAttributes;
    }

    /**
     * Creates a map to store data for a search result selection
     *
     * @param resultPosition position of the selected drug on the search result list
     * @param resultsCount number of results that showed up for the search
     * @param selectedDrug name of the selected drug on the result list
     * @param searchString the typed search
     * @param resultType type of the selected result
     * @return map object with the data of the search resulting screen state
     */
    @NonNull
    public static Map<String, String> getSearchResultMap(int resultPosition, int resultsCount, @NonNull String selectedDrug, @NonNull String searchString, @NonNull String resultType) {
        Map<String, String> eventAttributes = new ArrayMap<>();
        eventAttributes.put(RESULT_POSITION, resultPosition + "");
        // A selection is always tagged "Yes". Position and count are stored as decimal text
        // without range checks.
        eventAttributes.put(RESULT_SELECTED, YES);
        eventAttributes.put(RESULTS_COUNT, resultsCount + "");
        eventAttributes.put(SELECTED_DRUG, selectedDrug);
        eventAttributes.put(RESULT_TYPE, resultType);
        eventAttributes.put(TYPED_SEARCHES, searchString);
        if (mSearchScreenReference != null) {
            eventAttributes.put(SEARCH_SCREEN_REF, mSearchScreenReference);
        } else {
            eventAttributes.put(SEARCH_SCREEN_REF, NOT_APPLICABLE);
        }
        return eventAttributes;
    }

    /**
     * Return a Map object with additional data for a tag when the user acts on the
     * Rate App prompt.
     *
     * @param rateAppAction String that describes the "Rate App" prompt's action from user selection
     * @return Map with a user action key value pairs
     */
    public static Map<String, String> getRateAppMap(String rateAppAction) {

        Map<String, String> data = new ArrayMap<>();
        // A null action is reported as N/A instead of being left out.
        if (rateAppAction != null) {
            data.put(RATE_APP_ACTION, rateAppAction);
        }
        else {
            data.put(RATE_APP_ACTION, NOT_APPLICABLE);
        }
        return data;
    }

    /**
     * Get the data map for an Activate Account scenario
     * Data:
     * <ul>
     * <li><b>Action:</b> Name given to the activate account action</li>
     * </ul>
     *
     * @param eventActionName Name of the event
     * @return Map for tag
     */
    @NonNull
    public static Map<String, String> getActivateAccountMap(@NonNull String eventActionName) {
        Map<String, String> data = new ArrayMap<>();
        data.put(ACTIVATE_ACCOUNT_ACTION_NAME, eventActionName);
        return data;
    }

    /**
     * Get the data map for menu action events
     * Data:
     * <ul>
     * <li><b>Action:</b> Name given to the menu action</li>
     * </ul>
     *
     * @param eventActionName Name of the menu action
     * @return Map for tag
     */
    public static Map<String, String> getMenuActionSelectedMap(String eventActionName) {
        Map<String, String> data = new ArrayMap<>();
        // A null action is reported as N/A, so the Action key is always present.
        if (eventActionName != null) {
            data.put(MENU_ACTION_NAME, eventActionName);
        }
        else {
            data.put(MENU_ACTION_NAME, NOT_APPLICABLE);
        }
        return data;
    }

    /**
     * Returns a map object with the data of a brand/generic toggle
     *
     * @param initialDrugName   String representation of the initial drug's name
     * @param initialDrugType   String representing the type of the initial drug
     * @param genericNameIsAvailable boolean representing if a generic was available for the medication in question
     * @return map object with the toggle data
     */
    public static Map<String, String> getBrandGenericToggleMap(String initialDrugName, String initialDrugType, boolean genericNameIsAvailable) {
        Map<String, String> data = new ArrayMap<>();
        // Name and type each fall back to N/A independently. A missing name does not affect the
        // type or alert entries.
        if (initialDrugName != null) {
            data.put(INITIAL_DRUG_NAME, initialDrugName);
        }
        else {
            data.put(INITIAL_DRUG_NAME, NOT_APPLICABLE);
        }
        if (initialDrugType != null) {
            data.put(INITIAL_DRUG_TYPE, initialDrugType);
        }
        else {
            data.put(INITIAL_DRUG_TYPE, NOT_APPLICABLE);
        }
        // The comparison is an exact, case-sensitive match against "Brand". Any other type,
        // including null or "brand", reports the alert as N/A whatever genericNameIsAvailable
        // says.
        if (initialDrugType != null && initialDrugType.equals(DRUG_TYPE_BRAND)) {
            data.put(DRUG_GENERIC_AVAILABLE_ALERT_SHOWING, bool2YesNo(genericNameIsAvailable));
        }
        else {
            data.put(DRUG_GENERIC_AVAILABLE_ALERT_SHOWING, NOT_APPLICABLE);
        }
        return data;
    }

    /**
     * Generates a map object with the data for visualized condition details
     *
     * @param conditionName name of the visualized condition
     * @return map object with the data
     */
    @NonNull
    public static Map<String, String> getBrowseConditionDetailsMap(@Nullable String conditionName) {
        Map<String, String> data = new ArrayMap<>();
        // A null condition name yields an empty map; no placeholder is written.
        if (conditionName != null) {
            data.put(CONDITION_NAME, conditionName);
        }
        return data;
    }

    /**
     * Get the data map for tapping the info button
     * Data:
     * <ul>
     * <li><b>Screen Name:</b> The name of the screen that displayed the info button</li>
     * </ul>
     *
     * @param screenName String description Name of the screen from where the info button was pressed
     * @return Map for tag
     */
    public static Map<String,String> getInfoButtonPressedMap(@NonNull String screenName){
        Map<String,String> data = new ArrayMap<>();
        data.put(SCREEN_NAME,screenName);
        return data;
    }

    /**
     * Get the data map for the Find Lowest Price outcome.
     * Data:
     * <ul>
     * <li><b>Outcome:</b> Constant value of success or failure of the Find Lowest Price function</li>
     * </ul>
     *
     * @param outcomeName possible outcome name for the returned value of the execution of
     *                    the Find Lowest Price function
     * @return Map for tag
     */
    public static Map<String,String> getFindLowestPriceOutcomeMap(@NonNull String outcomeName){
        Map<String,String> data = new ArrayMap<>();
        data.put(FIND_LOWEST_PRICE_OUTCOME_NAME,outcomeName);
        return data;
    }

    /**
     * Method to store information about phone calls
     *
     * @param screenName current screen reference
     * @param drug_name name of the drug
     * @param rxBinNumber Alphanumeric number
     * @param phone_number The phone number triggering the call
     * @return map with the data from the call
     */
    public static Map<String, String> getCallPhoneNumberMap(String screenName, String drug_name, String rxBinNumber, String phone_number) {
        Map<String, String> eventAttributes = new ArrayMap<>();
        // Each of the four values falls back to N/A on null, so the map always holds four keys.
        if (screenName != null) {
            eventAttributes.put(SCREEN_NAME, screenName);
        } else {
            eventAttributes.put(SCREEN_NAME, NOT_APPLICABLE);
        }
        if (drug_name != null) {
            eventAttributes.put(DRUG_NAME, drug_name);
        } else {
            eventAttributes.put(DRUG_NAME, NOT_APPLICABLE);
        }
        if (rxBinNumber != null) {
            eventAttributes.put(RXBIN, rxBinNumber);
        } else {
            eventAttributes.put(RXBIN, NOT_APPLICABLE);
        }
        if (phone_number != null) {
            // The stored number keeps only digits and any characters not listed here. A "tel:"
            // prefix, the URL-encoded plus "%2B", spaces, parentheses and dashes are all removed,
            // so "tel:%2B1 (555) 123-4567" becomes "15551234567". A literal "+" is not stripped,
            // only its encoded form.
            eventAttributes.put(PHONE_NUMBER, phone_number.replace("tel:", "").replace("%2B", "").replace(" ", "").replace(")", "").replace("(", "").replace("-", ""));
        } else {
            eventAttributes.put(PHONE_NUMBER, NOT_APPLICABLE);
        }
        return eventAttributes;
    }

    /**
     * Get the data map for recover password event
     * Data:
     * <ul>
     * <li><b>Action:</b> Name given to the recover password action</li>
     * </ul>
     *
     * @param eventActionName String description of recover password action
     * @return Map for tag
     */
    public static Map<String, String> getRecoverPasswordMap(@NonNull String eventActionName) {
        Map<String, String> data = new ArrayMap<>();
        data.put(PASSWORD_RECOVER_ACTION_NAME, eventActionName);
        return data;
    }

    /**
     * Get the data map for contact us events
     * Data:
     * <ul>
     * <li><b>Action:</b> Name given to the contact us action</li>
     * </ul>
     *
     * @param eventActionName Name of the event
     * @return Map for tag
     */
    public static Map<String, String> getContactUsActionEventMap(@NonNull String eventActionName) {
        Map<String, String> data = new ArrayMap<>();
        data.put(CONTACT_US_ACTION_NAME, eventActionName);
        return data;
    }

    /**
     * Get the data map for Edit Insurance events
     * Data:
     * <ul>
     * <li><b>Screen Reference:</b> The screen from where Edit Insurance was opened</li>
     * <li><b>Insurance Status:</b> The user's insurance status</li>
     * </ul>
     *
     * @param screenName  the name of the screen where Edit Insurance is located
     * @param insuranceStatus the user's insurance status when going into edit
     * @return Map for tag
     */
    public static Map<String, String> getEditInsuranceViewedMap(@NonNull String screenName, @Nullable String insuranceStatus) {
        Map<String, String> data = new ArrayMap<>();
        data.put(EDIT_INSURANCE_SCREEN_REFERENCE_NAME, screenName);
        // A null status is written as N/A. The screen reference has no fallback and is stored as
        // given.
        if (insuranceStatus != null) {
            data.put(EDIT_INSURANCE_SCREEN_INSURANCE_STATUS, insuranceStatus);
        }
        else {
            data.put(EDIT_INSURANCE_SCREEN_INSURANCE_STATUS, NOT_APPLICABLE);
        }
        return data;
    }

    /**
     * Returns a Map object with the information about the app security settings state
     * @param eventActionName the setting modification made by the user
     * @param touchIdAvailable a boolean (true) if Touch ID is available
     * @return Map object with the information of the user action on the app security settings
     */
    public static Map<String, String> getAppSecurityActionMap(@NonNull String eventActionName, boolean touchIdAvailable) {
        Map<String, String> data = new ArrayMap<>();
        data.put(APP_SECURITY_ATTRIBUTE_ACTION_NAME, eventActionName);
        // Touch ID availability is always reported as "Yes" or "No" next to the action.
        data.put(APP_SECURITY_ATTRIBUTE_TOUCH_ID_AVAILABLE, bool2YesNo(touchIdAvailable));
        return data;
    }

    /**
     * Generates a map object with the brand generic price savings action results
     *
     * @param discountUsed boolean repesenting if the discount was used if true
     * @param result the pricing information result object
     * @param drugName name of the selected drug
     * @return data generated map
     */
    public static Map<String, String> getRedemptionSummaryMap(boolean discountUsed, Results.PricingResult result, String drugName) {

        // The result is dereferenced without a null check, so callers must pass a non-null pricing
        // result.
        Map<String, String> data = new ArrayMap<>();
        // Discount Card Shown is the inverse of discountUsed: "Yes" when the discount was not
        // used.
        data.put(DISCOUNT_CARD_SHOWN, bool2YesNo(!(discountUsed)));

        // The drug name is stored as passed, without the N/A substitution the other builders apply
        // to null names.
        data.put(DRUG_NAME, drugName);

        if (result.getDiscount() != null) {
            data.put(DISCOUNT_RXBIN, result.getDiscount().bin);
        }

        // This first value stands only when a coupon exists; the coupon branch writes the same
        // value again. Without a coupon, the else branch replaces it with N/A.
        data.put(OTHER_SAVINGS_AVAILABLE, bool2YesNo(result.getOtherSavingsOptions() != null));

        if (result.getRetailPrice() != null) {
            // Dollar text is passed through removeDollar before storing. Nothing is written when
            // the retail price is null.
            data.put(RETAIL_PRICE, ResultUtils.removeDollar(result.getRetailPrice()));
        }

        if (result.getSavingsAmount() != null) {
            data.put(TOTAL_SAVINGS, ResultUtils.removeDollar(result.getSavingsAmount()));
        }

        if (result.getCoupon() != null) {
            data.put(COUPON_AVAILABLE, bool2YesNo(true));
            data.put(COUPON_ACTIVE, bool2YesNo(result.getCoupon().is_activated));
            data.put(OTHER_SAVINGS_AVAILABLE, bool2YesNo(result.getOtherSavingsOptions() != null));
            data.put(COUPON_VALUE, ResultUtils.removeDollar(result.getCoupon().savings));
            // "Yes" only when other savings options exist and at least one of the free trial or
            // additional coupon programs is flagged.
            data.put(OFFLINE_COUPON_SHOWN, bool2YesNo(
                    result.getOtherSavingsOptions() != null && (result.getOtherSavingsOptions().free_trial_program || result.getOtherSavingsOptions().additional_coupon_program) ? true: false));

        } else {
            // Without a coupon, every coupon-related key is still written so the attribute set
            // stays the same. Availability reads "No" and the rest read N/A.
            data.put(COUPON_AVAILABLE, bool2YesNo(false));
            data.put(COUPON_VALUE, NOT_APPLICABLE);
            data.put(COUPON_ACTIVE, NOT_APPLICABLE);
            data.put(OTHER_SAVINGS_AVAILABLE, NOT_APPLICABLE);
            data.put(OFFLINE_COUPON_SHOWN, NOT_APPLICABLE);

        }

        return data;

    }

    public static Map<String, String> getSavingsAndAlertSummaryMap(@NonNull Context context, @Nullable String status, @Nullable Results.PricingResult result, @Nullable String exitMethod, @Nullable String drugName){
        Map<String, String> eventAttributes = new ArrayMap<>();
        // With a null status, none of the status, alert, coupon or price keys are written. The map
        // then holds only Exit Method and Drug Searched, which are always present.
        if (status != null) {
            eventAttributes.put(GET_COPAY_STATUS, status);
            // Alert details are added only when the status counts as an alert and both the pricing
            // result and its insurance part are present. A status that is an alert but arrives
            // without insurance data produces only the status key in this block.
            if (ResultUtils.isStatusAlert(status) && result != null && result.getInsurance() != null) {
                if (result.getInsurance().alert != null) {
                    eventAttributes.put(GET_COPAY_ALERT_TYPE, result.getInsurance().alert);
                }
                if (ResultUtils.isAlertDiscountSupersedes(result.getInsurance().alert)) {
                    // The value is the unified price minus the discount unified price, formatted
                    // to two decimals. For example, 25.0 and 18.5 give "6.50". The result is
                    // negative when the discount price is higher, so 18.0 and 19.25 give "-1.25".
                    eventAttributes.put(DISCOUNT_SAVINGS, String.format("%.2f", result.getPriceFloat() - FormattingUtils.dollarToFloat(result.getInsurance().discount_unified_price)));
                }
                else if (ResultUtils.isAlertRetailSupersedes(result.getInsurance().alert)) {
                    // Same arithmetic as the discount branch but against the retail unified price.
                    // For example, 40.0 and 32.4 give "7.60". Only one of the two savings keys is
                    // ever written, because these branches are exclusive.
                    eventAttributes.put(RETAIL_SAVINGS, String.format("%.2f", result.getPriceFloat() - FormattingUtils.dollarToFloat(result.getInsurance().retail_unified_price)));
                }
            }
            // On success, Has Coupon is always written. Coupon Savings accompanies it only when
            // the coupon's savings text is non-null, so a coupon with null savings is reported as
            // "No".
            if (ResultUtils.isStatusSuccess(status)) {
                if (result != null && result.getCoupon() != null && result.getCoupon().savings != null) {
                    eventAttributes.put(HAS_COUPON, TagEventUtils.YES);
                    // The coupon savings text is stored as received, without the dollar stripping
                    // applied in getRedemptionSummaryMap.
                    eventAttributes.put(COUPON_SAVINGS, result.getCoupon().savings);
                }
                else {
                    eventAttributes.put(HAS_COUPON, TagEventUtils.NO);
                }
                if (result != null && result.getInsurance() != null && result.getInsurance().savings != null) {
                    eventAttributes.put(INSURANCE_SAVINGS, result.getInsurance().savings);
                }
                if (result != null && result.getRetailPrice() != null) {
                    eventAttributes.put(RETAIL_PRICE, result.getRetailPrice());
                }
                if (result != null) {
                    // The unified price goes through the context-aware price formatter. Its text
                    // can therefore differ from the raw strings stored for Retail Price and
                    // Insurance Savings in this same map.
                    eventAttributes.put(UNIFIED_PRICE, FormattingUtils.getFormattedPriceFromFloat(context, result.getPriceFloat()) + "");
                }
            }
        }
        // Exit Method and Drug Searched are written regardless of status, with N/A standing in for
        // null.
        if (exitMethod != null) {
            eventAttributes.put(EXIT_METHOD, exitMethod);
        }
        else {
            eventAttributes.put(EXIT_METHOD, NOT_APPLICABLE);
        }
        if (drugName != null) {
            eventAttributes.put(DRUG_SEARCHED, drugName);
        }
        else {
            eventAttributes.put(DRUG_SEARCHED, NOT_APPLICABLE);
        }
        return eventAttributes;
    }

    public static Map<String, String> getRxDetailsMap (@Nullable String drugName, @Nullable String drugType, @Nullable String location, boolean withInsurance, @Nullable String dosage, @Nullable String quantity) {
        Map<String, String> eventAttributes = new ArrayMap<>();
        // Every string attribute falls back to N/A on null. Insurance is always "Yes" or "No", so
        // the map always holds six keys.
        if (drugName != null) {
            eventAttributes.put(DRUG_NAME, drugName);
        }
        else {
            eventAttributes.put(DRUG_NAME, NOT_APPLICABLE);
        }
        if (drugType != null) {
            eventAttributes.put(DRUG_TYPE, drugType);
        }
        else {
            eventAttributes.put(DRUG_TYPE, NOT_APPLICABLE);
        }
        if (location != null) {
            eventAttributes.put(DRUG_LOCATION, location);
        }
        else {
            eventAttributes.put(DRUG_LOCATION, NOT_APPLICABLE);
        }
        eventAttributes.put(DRUG_INSURANCE, bool2YesNo(withInsurance));
        if (dosage != null) {
            eventAttributes.put(DRUG_DOSAGE, dosage);
        }
        else {
            eventAttributes.put(DRUG_DOSAGE, NOT_APPLICABLE);
        }
        if (quantity != null) {
            eventAttributes.put(DRUG_QUANTITY, quantity);
        }
        else {
            eventAttributes.put(DRUG_QUANTITY, NOT_APPLICABLE);
        }
        return eventAttributes;
    }

}
