/*
 * Gives screens one static call per server request, so they never hold the REST client themselves.
 * Every method takes the request's inputs and then the ResponseAware, and passes both unchanged to
 * the RestApiClient fetched from RalveBexApplication on that same call. Nothing is stored, checked
 * or converted here, so null or empty inputs reach the client exactly as given. Each method's name
 * matches a request entry in ApiPaths, which lists its path, HTTP method, parameter names and
 * Results type.
 */
package com.ralvebex.android.api;

import android.support.annotation.Nullable;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.interfaces.SelectableApiItem;

import java.util.ArrayList;

/**
 * Static entry to the app's requests: each call hands on to the shared RestApiClient of
 * RalveBexApplication. The outcome arrives only through the ResponseAware passed last.
 */
public class ApiClient
{
    /**
     * Per ApiPaths.HELLO, a POST of HelloParam that starts an anonymous session cookie before any
     * sign-in.
     */
    public static void sendHello(Params.HelloParam param, ResponseAware<Results.HelloResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendHello(param, responseAware);
    }

    /**
     * ApiPaths.SIGN_IN sets the session cookie that every later request marked [session] depends
     * on; failures come back as errors in the result.
     */
    public static void sendSignIn(Params.SignInParam param, ResponseAware<Results.GenericResultWithErrorsList> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendSignIn(param, responseAware);
    }

    /**
     * Has no inputs; once the session is dropped, requests marked [session] in ApiPaths answer
     * HTTP 403.
     */
    public static void sendSignOut(ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendSignOut(responseAware);
    }

    /**
     * Its result type differs from sign-in's, so sign-up screens read errors through
     * GenericResultWithErrorsListMap, not a plain list.
     */
    public static void sendSignUp(Params.SignUpParam param, ResponseAware<Results.GenericResultWithErrorsListMap> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendSignUp(param, responseAware);
    }

    /**
     * The password is the only body value, under P_PASSWORD; no session is required.
     */
    public static void checkPasswordValidity(String password, ResponseAware<Results.GenericResultWithErrorsList> responseAware)
    {
        RalveBexApplication.getRestApiClient().checkPasswordValidity(password, responseAware);
    }

    /**
     * Same shape as checkPasswordValidity, with the address under P_EMAIL.
     */
    public static void checkEmailValidity(String email, ResponseAware<Results.GenericResultWithErrorsList> responseAware)
    {
        RalveBexApplication.getRestApiClient().checkEmailValidity(email, responseAware);
    }

    /**
     * Sends only the email, under P_EMAIL, so it works with no session.
     */
    public static void sendPasswordReset(String email, ResponseAware<Results.GenericResultWithErrorsList> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendPasswordReset(email, responseAware);
    }

    /**
     * Sends the credentials themselves instead of relying on a session, because ApiPaths lists
     * this request as the one that sets it.
     */
    public static void sendAcceptTerms(String email, String password, ResponseAware<Results.GenericResultWithErrorsListMap> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendAcceptTerms(email, password, responseAware);
    }

    /**
     * All three arguments are Strings in the order email, current, new; swapping the last two
     * still compiles but sends the wrong passwords.
     */
    public static void sendActivateAccount(String email, String currentPassword, String newPassword, ResponseAware<Results.GenericResultWithErrorsListMap> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendActivateAccount(email, currentPassword, newPassword, responseAware);
    }

    /**
     * Like sign-up, this reports errors through GenericResultWithErrorsListMap, and ApiPaths lists
     * it as setting the session.
     */
    public static void sendPasswordEdit(Params.PasswordEditParam param, ResponseAware<Results.GenericResultWithErrorsListMap> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendPasswordEdit(param, responseAware);
    }

    /**
     * Per ApiPaths, each question's getApiParam() code goes into the P_REASONS array; a signed-in
     * session is required.
     */
    public static void sendDeleteAccount(ArrayList<SelectableApiItem> questions, ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendDeleteAccount(questions, responseAware);
    }

    /**
     * contactType and contactAddress may be null, matching ApiPaths, where the contact type is
     * "email", "phone" or absent.
     */
    public static void sendFeedback(String subject, String body, @Nullable String contactType, @Nullable String contactAddress, ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendFeedback(subject, body, contactType, contactAddress, responseAware);
    }

    public static void getInsuranceSettings(ResponseAware<Results.InsuranceSettingsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getInsuranceSettings(responseAware);
    }

    /**
     * Answers with the same result type as getInsuranceSettings.
     */
    public static void deleteInsuranceSettings(ResponseAware<Results.InsuranceSettingsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().deleteInsuranceSettings(responseAware);
    }

    public static void updateInsuranceSettings(Params.InsuranceSettingsParam param, ResponseAware<Results.InsuranceUpdateResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().updateInsuranceSettings(param, responseAware);
    }

    /**
     * Per ApiPaths, the front and back images travel as Base64 text under P_FRONT and P_BACK in
     * the JSON body.
     */
    public static void sendInsuranceCard(final Params.InsuranceCardParam param, final ResponseAware<Results.InsuranceCardResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().sendInsuranceCard(param, responseAware);
    }

    /**
     * The id is an int, sent as a JSON number under P_INSURANCE_CARD_ID.
     */
    public static void cancelInsuranceCard(int insuranceCardId, ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().cancelInsuranceCard(insuranceCardId, responseAware);
    }

    /**
     * Reuses InsuranceSettingsResult for the discount card's fields; unlike the insurance calls,
     * ApiPaths does not mark it [session].
     */
    public static void getDiscountInfo(ResponseAware<Results.InsuranceSettingsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getDiscountInfo(responseAware);
    }

    public static void getCouponSettings(ResponseAware<Results.CouponSettingsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getCouponSettings(responseAware);
    }

    public static void updateCouponSettings(Params.CouponSettingsParam param, ResponseAware<Results.GenericResultWithErrorsListMap> responseAware)
    {
        RalveBexApplication.getRestApiClient().updateCouponSettings(param, responseAware);
    }

    public static void getNotificationsList(ResponseAware<Results.NotificationsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getNotificationsList(responseAware);
    }

    /**
     * The id goes in the query string here, but in the body for markNotificationAsRead.
     */
    public static void getNotification(String notificationId, ResponseAware<Results.NotificationResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getNotification(notificationId, responseAware);
    }

    public static void markNotificationAsRead(String notificationId, ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().markNotificationAsRead(notificationId, responseAware);
    }

    public static void getUserNotifications(ResponseAware<Results.NotificationsEnabledResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getUserNotifications(responseAware);
    }

    /**
     * Takes no inputs; this and disableUserNotifications differ only in path.
     */
    public static void enableUserNotifications(ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().enableUserNotifications(responseAware);
    }

    public static void disableUserNotifications(ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().disableUserNotifications(responseAware);
    }

    /**
     * The drug id goes in the body under P_DRUG_ID; disableDrugNotifications has the same shape.
     */
    public static void enableDrugNotifications(String drugId, ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().enableDrugNotifications(drugId, responseAware);
    }

    public static void disableDrugNotifications(String drugId, ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().disableDrugNotifications(drugId, responseAware);
    }

    public static void getFavoriteDrugs(ResponseAware<Results.DrugsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getFavoriteDrugs(responseAware);
    }

    public static void getConditionsList(ResponseAware<Results.DrugsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getConditionsList(responseAware);
    }

    /**
     * lat and lon are boxed so that null means no location; both are optional query values, and
     * ApiPaths names the second one P_LNG.
     */
    public static void getFavoritePharmacies(@Nullable Double lat, @Nullable Double lon, ResponseAware<Results.PharmaciesResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getFavoritePharmacies(lat, lon, responseAware);
    }

    public static void favoritePharmacy(String pharmacyId, ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().favoritePharmacy(pharmacyId, responseAware);
    }

    public static void unfavoritePharmacy(String pharmacyId, ResponseAware<Results.GenericResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().unfavoritePharmacy(pharmacyId, responseAware);
    }

    /**
     * All three ids and coordinates may be null, and are passed on as given.
     */
    public static void getPharmacyDetails(@Nullable String pharmacyId, @Nullable Double lat, @Nullable Double lon, ResponseAware<Results.PharmacyDetailsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getPharmacyDetails(pharmacyId, lat, lon, responseAware);
    }

    /**
     * Place lookup goes through the app's own PLACE_AUTOCOMPLETE path; lat and lng only narrow the
     * search and may be null.
     */
    public static void googleAutocompletePlace(String input, @Nullable Double lat, @Nullable Double lng, ResponseAware<Results.GoogleAutocompleteResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().googleAutocompletePlace(input, lat, lng, responseAware);
    }

    public static void googlePlaceDetails(String placeId, ResponseAware<Results.GooglePlaceDetailsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().googlePlaceDetails(placeId, responseAware);
    }

    /**
     * The text goes under P_QUERY; per ApiPaths, matching conditions are returned alongside
     * matching drugs.
     */
    public static void searchDrugs(String query, ResponseAware<Results.DrugsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().searchDrugs(query, responseAware);
    }

    /**
     * ApiPaths records each details request as a recent search, so calling this changes what
     * getRecentSearches returns.
     */
    public static void getDrugDetails(String drugId, ResponseAware<Results.DrugDetailsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getDrugDetails(drugId, responseAware);
    }

    public static void getConditionDetails(String conditionId, ResponseAware<Results.ConditionDetailsResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getConditionDetails(conditionId, responseAware);
    }

    /**
     * Per ApiPaths, entries come newest first and mix medication and pharmacy results, told apart
     * by P_SEARCH_TYPE.
     */
    public static void getRecentSearches(ResponseAware<Results.RecentSearchesResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getRecentSearches(responseAware);
    }

    /**
     * Needs a signed-in session; per ApiPaths, without one the server answers HTTP 403.
     */
    public static void getWhoAmI(ResponseAware<Results.WhoAmIResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getWhoAmI(responseAware);
    }
}
