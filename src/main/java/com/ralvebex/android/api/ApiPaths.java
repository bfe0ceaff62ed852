package com.ralvebex.android.api;

/**
 * <p>
 * The one place that names every request the app makes: its path (relative to the base URL, the
 * string resource api_base_url) and the names of its parameters. The app's client and the server
 * stand-in both build on these constants, so it has no Android imports.
 * </p>
 * <p>
 * Conventions: reads ("query" or "no parameters" below) are GET with query parameters; writes
 * ("body" or "no body") are POST with a JSON body (the Params object serialized by Jackson, or a
 * small JSON object of the named parameters). Every answer is the JSON of the named Results
 * class; status "error" carries errors, "wait" carries wait (seconds) and feedback, and the
 * request is asked again after that time. The session is a cookie; a call marked [session]
 * answers HTTP 403 when the request has no signed-in session.
 * </p>
 */
public final class ApiPaths
{
    public static final String GET = "GET";
    public static final String POST = "POST";

    // ----- Parameter names (query parameters or JSON body keys) -----
    public static final String P_EMAIL = "email";
    public static final String P_PASSWORD = "password";
    public static final String P_CURRENT_PASSWORD = "current_password";
    public static final String P_NEW_PASSWORD = "new_password";
    public static final String P_INSURANCE_CARD_ID = "insurance_card_id";
    /** JSON array of reason codes (SelectableApiItem.getApiParam()) of the selected questions. */
    public static final String P_REASONS = "reasons";
    public static final String P_SUBJECT = "subject";
    public static final String P_BODY = "body";
    /** "email", "phone" or absent. */
    public static final String P_CONTACT_TYPE = "contact_type";
    public static final String P_CONTACT_ADDRESS = "contact_address";
    public static final String P_NOTIFICATION_ID = "notification_id";
    public static final String P_DRUG_ID = "drug_id";
    /** A pharmacy's nabp. */
    public static final String P_PHARMACY_ID = "pharmacy_id";
    public static final String P_PARTNERSHIP_ID = "partnership_id";
    /** JSON booleans. */
    public static final String P_COUPON = "coupon";
    public static final String P_POSITIVE_BUTTON = "positive_button";
    /** Decimal degrees; optional wherever a location is optional. */
    public static final String P_LAT = "lat";
    public static final String P_LNG = "lng";
    /** Map bounds corners, decimal degrees. */
    public static final String P_NE_LAT = "ne_lat";
    public static final String P_NE_LNG = "ne_lng";
    public static final String P_SW_LAT = "sw_lat";
    public static final String P_SW_LNG = "sw_lng";
    public static final String P_INPUT = "input";
    public static final String P_PLACE_ID = "place_id";
    /** Drug search settings: form, dosage and quantity values (ValueNameResult.value). */
    public static final String P_FORM = "form";
    public static final String P_DOSAGE = "dosage";
    public static final String P_QUANTITY = "quantity";
    public static final String P_DAYS_SUPPLY = "days_supply";
    /** "true" or "false". */
    public static final String P_USE_INSURANCE = "use_insurance";
    /** The selected sort item's api param. */
    public static final String P_SORT = "sort";
    /** Comma-separated api params of the selected filter items. */
    public static final String P_FILTERS = "filters";
    /** InsuranceCardParam: the JSON body holds each image file as Base64 text. */
    public static final String P_FRONT = "front";
    public static final String P_BACK = "back";

    // ----- Session and account -----
    /** sendHello: HelloResult; body Params.HelloParam. Starts an anonymous session cookie. */
    public static final String HELLO = "/api/hello";
    /** sendSignIn: GenericResultWithErrorsList; body Params.SignInParam (email, password, rememberMe). Sets the session. */
    public static final String SIGN_IN = "/api/sign_in";
    /** sendSignOut: GenericResult; no body. Drops the session. */
    public static final String SIGN_OUT = "/api/sign_out";
    /** sendSignUp: GenericResultWithErrorsListMap; body Params.SignUpParam. Sets the session. */
    public static final String SIGN_UP = "/api/sign_up";
    /** checkPasswordValidity: GenericResultWithErrorsList; body {P_PASSWORD}. */
    public static final String CHECK_PASSWORD = "/api/check_password";
    /** checkEmailValidity: GenericResultWithErrorsList; body {P_EMAIL}. */
    public static final String CHECK_EMAIL = "/api/check_email";
    /** sendPasswordReset: GenericResultWithErrorsList; body {P_EMAIL}. */
    public static final String PASSWORD_RESET = "/api/password_reset";
    /** sendAcceptTerms: GenericResultWithErrorsListMap; body {P_EMAIL, P_PASSWORD}. Sets the session. */
    public static final String ACCEPT_TERMS = "/api/accept_terms";
    /** sendActivateAccount: GenericResultWithErrorsListMap; body {P_EMAIL, P_CURRENT_PASSWORD, P_NEW_PASSWORD}. Sets the session. */
    public static final String ACTIVATE_ACCOUNT = "/api/activate_account";
    /** sendPasswordEdit: GenericResultWithErrorsListMap; body Params.PasswordEditParam. Sets the session. */
    public static final String PASSWORD_EDIT = "/api/password_edit";
    /** sendDeleteAccount: GenericResult; body {P_REASONS}. [session] Drops the user and the session. */
    public static final String DELETE_ACCOUNT = "/api/delete_account";
    /** sendFeedback: GenericResultWithErrorsListMap; body {P_SUBJECT, P_BODY, P_CONTACT_TYPE, P_CONTACT_ADDRESS}. */
    public static final String FEEDBACK = "/api/feedback";

    // ----- Insurance, discount card, coupon settings -----
    /** getInsuranceSettings: InsuranceSettingsResult; no parameters. [session] */
    public static final String INSURANCE_SETTINGS = "/api/insurance";
    /** deleteInsuranceSettings: InsuranceSettingsResult; no body. [session] */
    public static final String INSURANCE_DELETE = "/api/insurance/delete";
    /** updateInsuranceSettings: InsuranceUpdateResult; body Params.InsuranceSettingsParam. [session] */
    public static final String INSURANCE_UPDATE = "/api/insurance/update";
    /** sendInsuranceCard: InsuranceCardResult; body Params.InsuranceCardParam as {P_FRONT, P_BACK} Base64 image text. [session] */
    public static final String INSURANCE_CARD = "/api/insurance/card";
    /** cancelInsuranceCard: GenericResult; body {P_INSURANCE_CARD_ID} (a number). [session] */
    public static final String INSURANCE_CARD_CANCEL = "/api/insurance/card/cancel";
    /** getDiscountInfo: InsuranceSettingsResult (the discount card's bin, pcn, group_id, member_id, logo); no parameters. */
    public static final String DISCOUNT_INFO = "/api/discount_card";
    /** getCouponSettings: CouponSettingsResult; no parameters. [session] */
    public static final String COUPON_SETTINGS = "/api/coupon_settings";
    /** updateCouponSettings: GenericResultWithErrorsListMap; body Params.CouponSettingsParam. [session] */
    public static final String COUPON_SETTINGS_UPDATE = "/api/coupon_settings/update";

    // ----- Notifications -----
    /** getNotificationsList: NotificationsResult; no parameters. [session] */
    public static final String NOTIFICATIONS = "/api/notifications";
    /** getNotification: NotificationResult; query P_NOTIFICATION_ID. [session] */
    public static final String NOTIFICATION = "/api/notification";
    /** markNotificationAsRead: GenericResult; body {P_NOTIFICATION_ID}. [session] */
    public static final String NOTIFICATION_READ = "/api/notification/read";
    /** getUserNotifications: NotificationsEnabledResult; no parameters. [session] */
    public static final String USER_NOTIFICATIONS = "/api/user_notifications";
    /** enableUserNotifications: GenericResult; no body. [session] */
    public static final String USER_NOTIFICATIONS_ENABLE = "/api/user_notifications/enable";
    /** disableUserNotifications: GenericResult; no body. [session] */
    public static final String USER_NOTIFICATIONS_DISABLE = "/api/user_notifications/disable";
    /** enableDrugNotifications: GenericResult; body {P_DRUG_ID}. [session] */
    public static final String DRUG_NOTIFICATIONS_ENABLE = "/api/drug_notifications/enable";
    /** disableDrugNotifications: GenericResult; body {P_DRUG_ID}. [session] */
    public static final String DRUG_NOTIFICATIONS_DISABLE = "/api/drug_notifications/disable";

    // ----- Drugs and conditions -----
    /** getFavoriteDrugs: DrugsResult (drugs); no parameters. [session] */
    public static final String FAVORITE_DRUGS = "/api/favorite_drugs";
    /** favoriteDrug (interface): GenericResult; body {P_DRUG_ID}. [session] */
    public static final String FAVORITE_DRUG = "/api/favorite_drugs/add";
    /** unfavoriteDrug (interface): GenericResult; body {P_DRUG_ID}. [session] */
    public static final String UNFAVORITE_DRUG = "/api/favorite_drugs/remove";
    /** getIsFavoriteDrug (interface): IsFavoriteResult; query P_DRUG_ID. [session] */
    public static final String IS_FAVORITE_DRUG = "/api/favorite_drugs/is_favorite";
    /** getConditionsList: DrugsResult (conditions, sorted by condition_name); no parameters. */
    public static final String CONDITIONS = "/api/conditions";

    // ----- Pharmacies -----
    /** getFavoritePharmacies: PharmaciesResult; query P_LAT, P_LNG (both optional). [session] */
    public static final String FAVORITE_PHARMACIES = "/api/favorite_pharmacies";
    /** favoritePharmacy (static and interface): GenericResult; body {P_PHARMACY_ID}. [session] */
    public static final String FAVORITE_PHARMACY = "/api/favorite_pharmacies/add";
    /** unfavoritePharmacy (static and interface): GenericResult; body {P_PHARMACY_ID}. [session] */
    public static final String UNFAVORITE_PHARMACY = "/api/favorite_pharmacies/remove";
    /** getPharmacyDetails: PharmacyDetailsResult; query P_PHARMACY_ID, P_LAT, P_LNG (lat/lng optional). */
    public static final String PHARMACY_DETAILS = "/api/pharmacy";
    /**
     * Drug-price and pharmacies search (RalveBexFindDrugPharmaciesParams.findPharmacies):
     * FindPharmaciesResult (PharmaciesResult, or AlertResult when status is "alert"; "wait" too);
     * query P_DRUG_ID, P_FORM, P_DOSAGE, P_QUANTITY, P_DAYS_SUPPLY, P_USE_INSURANCE, P_LAT, P_LNG,
     * P_NE_LAT, P_NE_LNG, P_SW_LAT, P_SW_LNG, P_SORT, P_FILTERS (all but P_DRUG_ID optional).
     */
    public static final String DRUG_PHARMACIES = "/api/drug_pharmacies";
    /**
     * Pharmacy-location search (RalveBexFindPharmaciesParams.findPharmacies): PharmaciesResult (no
     * prices); query P_LAT, P_LNG and/or P_NE_LAT, P_NE_LNG, P_SW_LAT, P_SW_LNG.
     */
    public static final String PHARMACIES = "/api/pharmacies";

    // ----- Other -----
    /** getPartnership (interface): PartnershipResult; query P_PARTNERSHIP_ID (optional). */
    public static final String PARTNERSHIP = "/api/partnership";
    /** trackRedeemEvent (interface): GenericResult; body {P_COUPON, P_POSITIVE_BUTTON}. */
    public static final String REDEEM_EVENT = "/api/redeem_event";
    /** googleAutocompletePlace: GoogleAutocompleteResult; query P_INPUT, P_LAT, P_LNG (lat/lng optional). */
    public static final String PLACE_AUTOCOMPLETE = "/api/place/autocomplete";
    /** googlePlaceDetails: GooglePlaceDetailsResult; query P_PLACE_ID. */
    public static final String PLACE_DETAILS = "/api/place/details";

    // ----- Drug search and details, condition details, recent searches, who-am-I; shared values -----
    /** Drug search: DrugsResult (drugs and conditions whose names match); query P_QUERY. */
    public static final String DRUG_SEARCH = "/api/drugs/search";
    /** Drug details: DrugDetailsResult; query P_DRUG_ID. Recorded as a recent search. */
    public static final String DRUG_DETAILS = "/api/drug";
    /** Condition details: ConditionDetailsResult; query P_CONDITION_ID, P_SORT (a DRUG_SORT_TYPE_* number, optional). */
    public static final String CONDITION_DETAILS = "/api/condition";
    /**
     * Recent searches: RecentSearchesResult; no parameters. The JSON holds the array
     * P_RECENT_SEARCHES of {P_SEARCH_TYPE: Results.SEARCH_RESULT_MEDICATION (0) or
     * SEARCH_RESULT_PHARMACY (1), P_RESULT: a DrugResult or a DrugPharmacyResult}, newest first.
     */
    public static final String RECENT_SEARCHES = "/api/recent_searches";
    /** Who-am-I: WhoAmIResult; no parameters. [session] */
    public static final String WHO_AM_I = "/api/who_am_i";
    public static final String P_QUERY = "query";
    public static final String P_CONDITION_ID = "condition_id";
    public static final String P_RECENT_SEARCHES = "recent_searches";
    public static final String P_SEARCH_TYPE = "search_type";
    public static final String P_RESULT = "result";
    /** P_SORT values of the drug-pharmacies search (anything else sorts by price). */
    public static final String SORT_PRICE = "price";
    public static final String SORT_DISTANCE = "distance";
    /** P_FILTERS values: a pharmacy must have each selected service. */
    public static final String FILTER_DRIVE_THROUGH = "has_drive_through";
    public static final String FILTER_FLU_SHOTS = "offers_flu_shots";
    public static final String FILTER_HEALTHCARE_CLINIC = "has_healthcare_clinic";
    public static final String FILTER_IMMUNIZATIONS = "offers_immunizations";

    private ApiPaths()
    {
    }
}
