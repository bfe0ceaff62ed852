/*
 * Sends the app's requests to the server over HttpURLConnection and hands each parsed reply to a
 * ResponseAware. Most request methods name a path, a body or query built by args, and a Results
 * class, then get or post queue execute on a shared pool of four threads. execute builds the URL
 * from the base address, sends and later stores cookies through the CookieManager over the
 * persistent store, writes a JSON body for POST, and parses a 2xx reply into the given class. The
 * reply's status picks the callback: error goes through deliverError, wait reports onWait and
 * schedules the same request again, and anything else reaches onSuccess. Every outcome, HTTP and
 * transport failures included, is posted through dispatchToOwner.
 */
package com.ralvebex.android.api;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvebex.android.R;
import com.ralvebex.android.interfaces.RalveBexApiClient;
import com.ralvebex.android.interfaces.SelectableApiItem;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.PersistentCookieStore;
import com.ralvebex.android.utils.ResultUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * The app's REST client: every request of ApiPaths over HttpURLConnection, JSON through Jackson
 * into the Results classes. Requests run on a background thread; the outcome goes to the
 * ResponseAware on its owner's thread.
 * </p>
 * The session lives in cookies, kept in a PersistentCookieStore. The server's address is the
 * string resource api_base_url unless setBaseUrl has changed it.
 */
public class RestApiClient implements RalveBexApiClient
{
    private static final String TAG = "RestApiClient";
    /**
     * 30 seconds, used both as the connect timeout and as the read timeout of every request.
     */
    private static final int TIMEOUT_MILLIS = 30000;
    /**
     * Shared by all clients. Unknown reply fields are ignored instead of failing the parse, and
     * null fields of a request body are not written, which is how unset Params fields stay out of
     * the JSON.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);
    /**
     * One pool for every client and every request: up to four run at once and the rest queue. The
     * same pool runs the delayed retries of wait replies.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(4);

    /**
     * Static and volatile, so a value set by setBaseUrl on any thread is seen by the next request
     * of every client on the pool threads.
     */
    @Nullable
    private static volatile String sBaseUrl;

    private final Context mContext;
    private final PersistentCookieStore mCookieStore;
    /**
     * Wraps the store with a policy that accepts every cookie. execute reads request cookies from
     * it and stores reply cookies into it, which is how the session carries from one request to
     * the next.
     */
    private final CookieManager mCookieManager;

    public RestApiClient(Context context)
    {
        mContext = context;
        mCookieStore = new PersistentCookieStore(context);
        mCookieManager = new CookieManager(mCookieStore, CookiePolicy.ACCEPT_ALL);
    }

    /**
     * Points every client at another server while the app runs; null goes back to api_base_url.
     */
    public static void setBaseUrl(@Nullable String baseUrl)
    {
        sBaseUrl = baseUrl;
    }

    /**
     * The same store the CookieManager reads and writes, so changes made through it affect the
     * cookies sent with later requests.
     */
    public PersistentCookieStore getCookieStore()
    {
        return mCookieStore;
    }

    /*
     * Session and account
     */

    public void sendHello(Params.HelloParam param, ResponseAware<Results.HelloResult> responseAware)
    {
        post(ApiPaths.HELLO, param, Results.HelloResult.class, responseAware);
    }

    public void sendSignIn(Params.SignInParam param, ResponseAware<Results.GenericResultWithErrorsList> responseAware)
    {
        post(ApiPaths.SIGN_IN, param, Results.GenericResultWithErrorsList.class, responseAware);
    }

    public void sendSignOut(ResponseAware<Results.GenericResult> responseAware)
    {
        // A null body is sent by execute as an empty JSON object.
        post(ApiPaths.SIGN_OUT, null, Results.GenericResult.class, responseAware);
    }

    public void sendSignUp(Params.SignUpParam param, ResponseAware<Results.GenericResultWithErrorsListMap> responseAware)
    {
        post(ApiPaths.SIGN_UP, param, Results.GenericResultWithErrorsListMap.class, responseAware);
    }

    public void checkPasswordValidity(String password, ResponseAware<Results.GenericResultWithErrorsList> responseAware)
    {
        post(ApiPaths.CHECK_PASSWORD, args(ApiPaths.P_PASSWORD, password), Results.GenericResultWithErrorsList.class,
                responseAware);
    }

    public void checkEmailValidity(String email, ResponseAware<Results.GenericResultWithErrorsList> responseAware)
    {
        post(ApiPaths.CHECK_EMAIL, args(ApiPaths.P_EMAIL, email), Results.GenericResultWithErrorsList.class, responseAware);
    }

    public void sendPasswordReset(String email, ResponseAware<Results.GenericResultWithErrorsList> responseAware)
    {
        post(ApiPaths.PASSWORD_RESET, args(ApiPaths.P_EMAIL, email), Results.GenericResultWithErrorsList.class,
                responseAware);
    }

    public void sendAcceptTerms(String email, String password,
            ResponseAware<Results.GenericResultWithErrorsListMap> responseAware)
    {
        post(ApiPaths.ACCEPT_TERMS, args(ApiPaths.P_EMAIL, email, ApiPaths.P_PASSWORD, password),
                Results.GenericResultWithErrorsListMap.class, responseAware);
    }

    public void sendActivateAccount(String email, String currentPassword, String newPassword,
            ResponseAware<Results.GenericResultWithErrorsListMap> responseAware)
    {
        post(ApiPaths.ACTIVATE_ACCOUNT, args(ApiPaths.P_EMAIL, email, ApiPaths.P_CURRENT_PASSWORD, currentPassword,
                ApiPaths.P_NEW_PASSWORD, newPassword), Results.GenericResultWithErrorsListMap.class, responseAware);
    }

    public void sendPasswordEdit(Params.PasswordEditParam param,
            ResponseAware<Results.GenericResultWithErrorsListMap> responseAware)
    {
        post(ApiPaths.PASSWORD_EDIT, param, Results.GenericResultWithErrorsListMap.class, responseAware);
    }

    /**
     * Every question is passed; the reason codes of the selected ones are sent.
     */
    public void sendDeleteAccount(ArrayList<SelectableApiItem> questions, ResponseAware<Results.GenericResult> responseAware)
    {
        // When no question is selected, the list is empty and is still sent as an empty array,
        // since args drops only null values.
        List<String> reasons = new ArrayList<>();
        for (SelectableApiItem question : questions) {
            if (question.getIsSelected()) {
                reasons.add(question.getApiParam());
            }
        }
        post(ApiPaths.DELETE_ACCOUNT, args(ApiPaths.P_REASONS, reasons), Results.GenericResult.class, responseAware);
    }

    public void sendFeedback(String subject, String body, @Nullable String contactType, @Nullable String contactAddress,
            ResponseAware<Results.GenericResult> responseAware)
    {
        // A null contact type or address is dropped by args, so that key is left out of the body.
        post(ApiPaths.FEEDBACK, args(ApiPaths.P_SUBJECT, subject, ApiPaths.P_BODY, body, ApiPaths.P_CONTACT_TYPE,
                contactType, ApiPaths.P_CONTACT_ADDRESS, contactAddress), Results.GenericResult.class, responseAware);
    }

    /*
     * Insurance, discount card, coupon settings
     */

    public void getInsuranceSettings(ResponseAware<Results.InsuranceSettingsResult> responseAware)
    {
        get(ApiPaths.INSURANCE_SETTINGS, null, Results.InsuranceSettingsResult.class, responseAware);
    }

    public void deleteInsuranceSettings(ResponseAware<Results.InsuranceSettingsResult> responseAware)
    {
        post(ApiPaths.INSURANCE_DELETE, null, Results.InsuranceSettingsResult.class, responseAware);
    }

    public void updateInsuranceSettings(Params.InsuranceSettingsParam param,
            ResponseAware<Results.InsuranceUpdateResult> responseAware)
    {
        post(ApiPaths.INSURANCE_UPDATE, param, Results.InsuranceUpdateResult.class, responseAware);
    }

    /**
     * The image files are read and sent as Base64 text.
     */
    public void sendInsuranceCard(final Params.InsuranceCardParam param,
            final ResponseAware<Results.InsuranceCardResult> responseAware)
    {
        // Queued on the pool directly instead of through post, so reading and encoding the files
        // also happens off the caller's thread. execute then runs on that same pool thread.
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, Object> body;
                try {
                    // A null front or back gives a null string, which args drops, so only the
                    // sides that were given are sent.
                    body = args(ApiPaths.P_FRONT, readBase64(param.front), ApiPaths.P_BACK, readBase64(param.back));
                } catch (IOException e) {
                    DebugUtils.log_e(TAG, "Can't read the insurance card images", e);
                    // Status 0 because no HTTP exchange took place; the callback still arrives
                    // through dispatchToOwner.
                    deliverFailure(responseAware, 0);
                    return;
                }
                execute(ApiPaths.POST, ApiPaths.INSURANCE_CARD, null, body,
                        Results.InsuranceCardResult.class, responseAware);
            }
        });
    }

    public void cancelInsuranceCard(int insuranceCardId, ResponseAware<Results.GenericResult> responseAware)
    {
        // The int is boxed and is never null, so the id is always in the body.
        post(ApiPaths.INSURANCE_CARD_CANCEL, args(ApiPaths.P_INSURANCE_CARD_ID, insuranceCardId),
                Results.GenericResult.class, responseAware);
    }

    public void getDiscountInfo(ResponseAware<Results.InsuranceSettingsResult> responseAware)
    {
        get(ApiPaths.DISCOUNT_INFO, null, Results.InsuranceSettingsResult.class, responseAware);
    }

    public void getCouponSettings(ResponseAware<Results.CouponSettingsResult> responseAware)
    {
        get(ApiPaths.COUPON_SETTINGS, null, Results.CouponSettingsResult.class, responseAware);
    }

    public void updateCouponSettings(Params.CouponSettingsParam param,
            ResponseAware<Results.GenericResultWithErrorsListMap> responseAware)
    {
        post(ApiPaths.COUPON_SETTINGS_UPDATE, param, Results.GenericResultWithErrorsListMap.class, responseAware);
    }

    /*
     * Notifications
     */

    public void getNotificationsList(ResponseAware<Results.NotificationsResult> responseAware)
    {
        get(ApiPaths.NOTIFICATIONS, null, Results.NotificationsResult.class, responseAware);
    }

    public void getNotification(String notificationId, ResponseAware<Results.NotificationResult> responseAware)
    {
        get(ApiPaths.NOTIFICATION, args(ApiPaths.P_NOTIFICATION_ID, notificationId), Results.NotificationResult.class,
                responseAware);
    }

    public void markNotificationAsRead(String notificationId, ResponseAware<Results.GenericResult> responseAware)
    {
        post(ApiPaths.NOTIFICATION_READ, args(ApiPaths.P_NOTIFICATION_ID, notificationId), Results.GenericResult.class,
                responseAware);
    }

    public void getUserNotifications(ResponseAware<Results.NotificationsEnabledResult> responseAware)
    {
        get(ApiPaths.USER_NOTIFICATIONS, null, Results.NotificationsEnabledResult.class, responseAware);
    }

    public void enableUserNotifications(ResponseAware<Results.GenericResult> responseAware)
    {
        post(ApiPaths.USER_NOTIFICATIONS_ENABLE, null, Results.GenericResult.class, responseAware);
    }

    public void disableUserNotifications(ResponseAware<Results.GenericResult> responseAware)
    {
        post(ApiPaths.USER_NOTIFICATIONS_DISABLE, null, Results.GenericResult.class, responseAware);
    }

    public void enableDrugNotifications(String drugId, ResponseAware<Results.GenericResult> responseAware)
    {
        post(ApiPaths.DRUG_NOTIFICATIONS_ENABLE, args(ApiPaths.P_DRUG_ID, drugId), Results.GenericResult.class,
                responseAware);
    }

    public void disableDrugNotifications(String drugId, ResponseAware<Results.GenericResult> responseAware)
    {
        post(ApiPaths.DRUG_NOTIFICATIONS_DISABLE, args(ApiPaths.P_DRUG_ID, drugId), Results.GenericResult.class,
                responseAware);
    }

    /*
     * Drugs and conditions
     */

    public void getFavoriteDrugs(ResponseAware<Results.DrugsResult> responseAware)
    {
        get(ApiPaths.FAVORITE_DRUGS, null, Results.DrugsResult.class, responseAware);
    }

    @Override
    public void favoriteDrug(String drugId, ResponseAware<Results.GenericResult> responseAware)
    {
        post(ApiPaths.FAVORITE_DRUG, args(ApiPaths.P_DRUG_ID, drugId), Results.GenericResult.class, responseAware);
    }

    @Override
    public void unfavoriteDrug(String drugId, ResponseAware<Results.GenericResult> responseAware)
    {
        post(ApiPaths.UNFAVORITE_DRUG, args(ApiPaths.P_DRUG_ID, drugId), Results.GenericResult.class, responseAware);
    }

    @Override
    public void getIsFavoriteDrug(String drugId, ResponseAware<Results.IsFavoriteResult> responseAware)
    {
        get(ApiPaths.IS_FAVORITE_DRUG, args(ApiPaths.P_DRUG_ID, drugId), Results.IsFavoriteResult.class, responseAware);
    }

    public void getConditionsList(ResponseAware<Results.DrugsResult> responseAware)
    {
        get(ApiPaths.CONDITIONS, null, Results.DrugsResult.class, responseAware);
    }

    public void searchDrugs(String query, ResponseAware<Results.DrugsResult> responseAware)
    {
        get(ApiPaths.DRUG_SEARCH, args(ApiPaths.P_QUERY, query), Results.DrugsResult.class, responseAware);
    }

    public void getDrugDetails(String drugId, ResponseAware<Results.DrugDetailsResult> responseAware)
    {
        get(ApiPaths.DRUG_DETAILS, args(ApiPaths.P_DRUG_ID, drugId), Results.DrugDetailsResult.class, responseAware);
    }

    public void getConditionDetails(String conditionId, ResponseAware<Results.ConditionDetailsResult> responseAware)
    {
        get(ApiPaths.CONDITION_DETAILS, args(ApiPaths.P_CONDITION_ID, conditionId), Results.ConditionDetailsResult.class,
                responseAware);
    }

    public void getRecentSearches(ResponseAware<Results.RecentSearchesResult> responseAware)
    {
        get(ApiPaths.RECENT_SEARCHES, null, Results.RecentSearchesResult.class, responseAware);
    }

    public void getWhoAmI(ResponseAware<Results.WhoAmIResult> responseAware)
    {
        get(ApiPaths.WHO_AM_I, null, Results.WhoAmIResult.class, responseAware);
    }

    /*
     * Pharmacies
     */

    public void getFavoritePharmacies(@Nullable Double lat, @Nullable Double lon,
            ResponseAware<Results.PharmaciesResult> responseAware)
    {
        get(ApiPaths.FAVORITE_PHARMACIES, args(ApiPaths.P_LAT, lat, ApiPaths.P_LNG, lon), Results.PharmaciesResult.class,
                responseAware);
    }

    @Override
    public void favoritePharmacy(String pharmacyId, ResponseAware<Results.GenericResult> responseAware)
    {
        post(ApiPaths.FAVORITE_PHARMACY, args(ApiPaths.P_PHARMACY_ID, pharmacyId), Results.GenericResult.class,
                responseAware);
    }

    @Override
    public void unfavoritePharmacy(String pharmacyId, ResponseAware<Results.GenericResult> responseAware)
    {
        post(ApiPaths.UNFAVORITE_PHARMACY, args(ApiPaths.P_PHARMACY_ID, pharmacyId), Results.GenericResult.class,
                responseAware);
    }

    /**
     * Any null id or coordinate is left out of the query; with all three null, the path is
     * requested with no query string.
     */
    public void getPharmacyDetails(@Nullable String pharmacyId, @Nullable Double lat, @Nullable Double lon,
            ResponseAware<Results.PharmacyDetailsResult> responseAware)
    {
        get(ApiPaths.PHARMACY_DETAILS, args(ApiPaths.P_PHARMACY_ID, pharmacyId, ApiPaths.P_LAT, lat, ApiPaths.P_LNG, lon),
                Results.PharmacyDetailsResult.class, responseAware);
    }

    /**
     * The drug-price and pharmacies search, with the query parameters of ApiPaths.DRUG_PHARMACIES.
     */
    public void getDrugPharmacies(Map<String, Object> query, ResponseAware<Results.FindPharmaciesResult> responseAware)
    {
        get(ApiPaths.DRUG_PHARMACIES, query, Results.FindPharmaciesResult.class, responseAware);
    }

    /**
     * The pharmacy-location search, with the query parameters of ApiPaths.PHARMACIES.
     */
    public void getPharmacies(Map<String, Object> query, ResponseAware<Results.FindPharmaciesResult> responseAware)
    {
        get(ApiPaths.PHARMACIES, query, Results.FindPharmaciesResult.class, responseAware);
    }

    /*
     * Other
     */

    @Override
    public void getPartnership(@Nullable String partnershipId, ResponseAware<Results.PartnershipResult> responseAware)
    {
        get(ApiPaths.PARTNERSHIP, args(ApiPaths.P_PARTNERSHIP_ID, partnershipId), Results.PartnershipResult.class,
                responseAware);
    }

    @Override
    public void trackRedeemEvent(boolean coupon, boolean positiveButton, ResponseAware<Results.GenericResult> responseAware)
    {
        // Both booleans are boxed and never null, so both keys are always sent, as JSON true or
        // false.
        post(ApiPaths.REDEEM_EVENT, args(ApiPaths.P_COUPON, coupon, ApiPaths.P_POSITIVE_BUTTON, positiveButton),
                Results.GenericResult.class, responseAware);
    }

    public void googleAutocompletePlace(String input, @Nullable Double lat, @Nullable Double lng,
            ResponseAware<Results.GoogleAutocompleteResult> responseAware)
    {
        get(ApiPaths.PLACE_AUTOCOMPLETE, args(ApiPaths.P_INPUT, input, ApiPaths.P_LAT, lat, ApiPaths.P_LNG, lng),
                Results.GoogleAutocompleteResult.class, responseAware);
    }

    public void googlePlaceDetails(String placeId, ResponseAware<Results.GooglePlaceDetailsResult> responseAware)
    {
        get(ApiPaths.PLACE_DETAILS, args(ApiPaths.P_PLACE_ID, placeId), Results.GooglePlaceDetailsResult.class,
                responseAware);
    }

    /*
     * The request machinery
     */

    /**
     * Pairs of name and value; null values are left out.
     */
    private static Map<String, Object> args(Object... namesAndValues)
    {
        // LinkedHashMap keeps the pairs in call order, which becomes the order of the query
        // parameters or of the JSON keys.
        Map<String, Object> args = new LinkedHashMap<>();
        // i + 1 < length stops before a trailing name that has no value, so args("a", 1, "b")
        // gives {a=1}.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                // Every name must be a String; any other type fails this cast with a
                // ClassCastException.
                args.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return args;
    }

    @Nullable
    private static String readBase64(@Nullable File file) throws IOException
    {
        if (file == null) {
            // Returning null lets args drop the side that has no file.
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // NO_WRAP leaves out line breaks, so each file becomes one unbroken Base64 string in
            // the JSON.
            return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until read returns -1, and copies only the count bytes actually
        // read each time.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private <T extends Results.Result> void get(final String path, @Nullable final Map<String, Object> query,
            final Class<T> type, final ResponseAware<T> responseAware)
    {
        // Only queues the request; the caller returns at once and the outcome arrives later
        // through responseAware.
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                execute(ApiPaths.GET, path, query, null, type, responseAware);
            }
        });
    }

    private <T extends Results.Result> void post(final String path, @Nullable final Object body, final Class<T> type,
            final ResponseAware<T> responseAware)
    {
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // A POST sends no query string; a null body becomes {} inside execute.
                execute(ApiPaths.POST, path, null, body, type, responseAware);
            }
        });
    }

    private String getBaseUrl()
    {
        String baseUrl = sBaseUrl != null ? sBaseUrl : mContext.getString(R.string.api_base_url);
        return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /**
     * Runs one request on the calling (background) thread and hands its outcome on. A "wait"
     * reply asks again after its wait seconds.
     */
    private <T extends Results.Result> void execute(final String method, final String path,
            @Nullable final Map<String, Object> query, @Nullable final Object body, final Class<T> type,
            final ResponseAware<T> responseAware)
    {
        HttpURLConnection connection = null;
        // Stays 0 until a response code is read, so anything that fails earlier, such as a
        // malformed URL, a connect error or a timeout, is reported with status 0.
        int statusCode = 0;
        try {
            StringBuilder url = new StringBuilder(getBaseUrl()).append(path);
            // Each name and value is URL-encoded as UTF-8 and joined in map order, e.g.
            // ?lat=40.5&lng=-73.9. Values go through String.valueOf, so a Double keeps its decimal
            // text.
            if (query != null && !query.isEmpty()) {
                char separator = '?';
                for (Map.Entry<String, Object> entry : query.entrySet()) {
                    url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    separator = '&';
                }
            }
            // The URI serves only as the key for cookie lookup and storage. A malformed URL makes
            // URI.create throw IllegalArgumentException, which the RuntimeException branch below
            // catches.
            URI uri = URI.create(url.toString());
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            // Adds every header the CookieManager returns for this URI, one value at a time, so
            // several cookie values are all kept instead of replacing one another.
            for (Map.Entry<String, List<String>> header
                    : mCookieManager.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            if (ApiPaths.POST.equals(method)) {
                // A null body becomes {}, so every POST carries a JSON object. The body is
                // serialized before the output stream is opened, so its exact length is known.
                byte[] bytes = MAPPER.writeValueAsBytes(body != null ? body : Collections.emptyMap());
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length mode declares bytes.length as the Content-Length and streams the
                // body instead of buffering it.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // Sends the request if it has not gone yet and blocks until the status line arrives or
            // the read timeout runs out.
            statusCode = connection.getResponseCode();
            // Reply cookies are stored before the status check, so cookies set on a non-2xx reply
            // are kept as well.
            mCookieManager.put(uri, connection.getHeaderFields());
            // Any code outside 200..299, e.g. 401 or 503, goes to onFailure with that code and the
            // generic text, and the body is not read.
            if (statusCode < 200 || statusCode >= 300) {
                DebugUtils.log_w(TAG, method + " " + path + " answered HTTP " + statusCode);
                deliverFailure(responseAware, statusCode);
                return;
            }
            JsonNode root;
            try (InputStream in = connection.getInputStream()) {
                root = MAPPER.readTree(readAll(in));
            }
            // The reply is parsed to a tree first, so the raw errors node is still available to
            // deliverError after the typed result is built.
            final T result = MAPPER.treeToValue(root, type);
            // A reply body of JSON null gives a null result, which is reported as a failure
            // carrying the 2xx code.
            if (result == null) {
                deliverFailure(responseAware, statusCode);
                return;
            }
            // Only GenericResult and its subclasses carry a status; any other result class goes
            // straight to onSuccess.
            String status = result instanceof Results.GenericResult ? ((Results.GenericResult) result).status : null;
            if (ResultUtils.ERROR.equals(status)) {
                deliverError(responseAware, root.get("errors"), result);
            } else if (ResultUtils.WAIT.equals(status)) {
                final Results.GenericResult waitResult = (Results.GenericResult) result;
                // onWait is posted first, and the retry is scheduled independently of it, so the
                // retry does not wait for that callback to run.
                responseAware.dispatchToOwner(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        responseAware.onWait(waitResult);
                    }
                });
                // The wait value is in seconds: 1.5 becomes 1500 ms, and a negative value becomes
                // 0, which means an immediate retry on the pool.
                EXECUTOR.schedule(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Repeats with the same arguments, so a POST body is serialized again.
                        // Each wait reply schedules one more attempt, and the chain ends at the
                        // first reply with another status or at a failure.
                        execute(method, path, query, body, type, responseAware);
                    }
                }, Math.max(0, Math.round(waitResult.wait * 1000)), TimeUnit.MILLISECONDS);
            } else {
                responseAware.dispatchToOwner(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        responseAware.onSuccess(result);
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            // Catches I/O errors, timeouts and parse errors, plus runtime errors such as a bad
            // URL. statusCode shows how far the request got, e.g. a parse failure after a 200 is
            // reported with 200.
            DebugUtils.log_e(TAG, method + " " + path + " failed", e);
            deliverFailure(responseAware, statusCode);
        } finally {
            if (connection != null) {
                // Runs on every path, the wait path included, since each retry opens its own
                // connection.
                connection.disconnect();
            }
        }
    }

    /**
     * The errors go out in the argument that fits their shape: a list, a map of lists (field
     * errors) or a map of strings, whatever the result class declares.
     */
    private static <T extends Results.Result> void deliverError(final ResponseAware<T> responseAware,
            @Nullable JsonNode errorsNode, final T result)
    {
        List<String> errors = null;
        Map<String, List<String>> fieldErrors = null;
        Map<String, String> fieldMessages = null;
        // An array of strings, e.g. ["Wrong password"], becomes the errors list.
        if (errorsNode != null && errorsNode.isArray()) {
            errors = MAPPER.convertValue(errorsNode, new TypeReference<List<String>>() {});
        } else if (errorsNode != null && errorsNode.isObject()) {
            // An object whose values are all arrays, e.g. {"email":["taken"]}, becomes
            // fieldErrors; a single non-array value, as in {"email":"taken"}, makes the whole
            // object fieldMessages. An empty object counts as all arrays and gives an empty
            // fieldErrors map.
            boolean allLists = true;
            for (JsonNode value : errorsNode) {
                allLists &= value.isArray();
            }
            if (allLists) {
                fieldErrors = MAPPER.convertValue(errorsNode, new TypeReference<Map<String, List<String>>>() {});
            } else {
                fieldMessages = MAPPER.convertValue(errorsNode, new TypeReference<Map<String, String>>() {});
            }
        }
        final List<String> finalErrors = errors;
        final Map<String, List<String>> finalFieldErrors = fieldErrors;
        final Map<String, String> finalFieldMessages = fieldMessages;
        responseAware.dispatchToOwner(new Runnable()
        {
            @Override
            public void run()
            {
                // Results with extended errors get the four-argument onError. By default that form
                // calls the three-argument one, so a callback that overrides only the shorter form
                // still receives these errors.
                if (result instanceof Results.GenericResultWithExtendedErrors) {
                    responseAware.onError(finalErrors, finalFieldErrors, finalFieldMessages,
                            (Results.GenericResultWithExtendedErrors) result);
                } else {
                    responseAware.onError(finalErrors, finalFieldErrors, finalFieldMessages);
                }
            }
        });
    }

    private void deliverFailure(final ResponseAware<?> responseAware, final int statusCode)
    {
        // The text is always the generic network error, whatever the status code; the code itself
        // goes to onFailure for callers that tell cases apart.
        final String text = mContext.getString(R.string.toast_network_general_error);
        responseAware.dispatchToOwner(new Runnable()
        {
            @Override
            public void run()
            {
                responseAware.onFailure(statusCode, text);
            }
        });
    }
}
