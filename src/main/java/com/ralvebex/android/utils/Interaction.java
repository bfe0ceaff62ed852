/*
 * Starts the app's screens from static helpers, each building an Intent with extras read by the
 * target screen. The request codes are passed to startActivityForResult so the caller's
 * onActivityResult can tell which screen returned. Every action-prompt overload funnels into the
 * private startActionPromptActivity worker, which builds its Intent through
 * createActionPromptIntent. Sign-out runs forceLogout, then the server call, then handleLogout,
 * which resets stored preferences and opens the welcome screen on a cleared task.
 */
package com.ralvebex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvebex.android.R;
import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.activities.HelpActivity;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.activities.NoConnectivityActivity;
import com.ralvebex.android.activities.RalveBexStarterActivity;
import com.ralvebex.android.activities.SignupCompletionActivity;
import com.ralvebex.android.activities.WebViewActivity;
import com.ralvebex.android.activities.WelcomeActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;

import java.util.List;
import java.util.Map;

public class Interaction {
    /**
     * Log tag passed to DebugUtils by the helpers that log before starting a screen.
     */
    private static final String TAG = "Interaction";

    // Request Codes
    public static final int ACCOUNT_REQUIRED_REQUEST_CODE = 9001;
    /**
     * Activity request codes form a 9000 series, so they cannot collide with the small permission
     * codes below.
     */
    public static final int ONE_RX_STARTER_REQUEST_CODE = 9002;
    public static final int SIGN_UP_COMPLETION_REQUEST_CODE = 9003;

    /**
     * Permission request codes are a separate series, 0 to 3, used to tell permission results
     * apart.
     */
    public static final int PERMISSION_CAMERA_REQUEST_CODE = 0;
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 1;
    public static final int PERMISSION_LOCATION_REQUEST_MANUAL_SELECT_CODE = 2;
    public static final int PERMISSION_FINGERPRINT_REQUEST_CODE = 3;

    /**
     * The 9000 series continues here and skips 9007 to 9010 before the card-scan codes.
     */
    public static final int LOCATION_ACTIVATION_REQUEST_CODE = 9004;
    public static final int NO_CONNECTIVITY_REQUEST_CODE = 9005;
    public static final int SHARE_REQUEST_CODE = 9006;
    public static final int SCAN_CARD_FRONT_REQUEST_CODE = 9011;
    public static final int SCAN_CARD_BACK_REQUEST_CODE = 9012;
    public static final int SCAN_CARD_PREVIEW_REQUEST_CODE = 9013;
    public static final int INSURANCE_PENDING_REQUEST_CODE = 9014;
    public static final int PIN_CREATE_REQUEST_CODE = 9015;
    public static final int PIN_VALIDATE_REQUEST_CODE = 9016;
    public static final int PIN_DELETE_REQUEST_CODE = 9017;

    // Result Codes
    public static final int RESULT_CODE_CLOSE_APP = 8001;
    /**
     * Result codes use an 8000 series, away from Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_PIN_FAILURE = 8002;
    public static final int RESULT_CODE_PIN_CANCEL = 8003;
    public static final int RESULT_CODE_PIN_SUCCESS = 8004;
    public static final int RESULT_CODE_PIN_DESTROY = 8005;

    /**
     * Builds the Intent shared by every action-prompt path and puts each argument in its own extra
     * under the package's extra keys.
     */
    private static Intent createActionPromptIntent(@Nullable Activity activity, int type, int iconResId,
                                                   int actionBarLogoResId, int nameResId,
                                                   boolean mainStarted, String sourceScreen) {
        Intent intent = new Intent(activity, ActionPromptActivity.class);
        intent.putExtra("com.ralvebex.android.EXTRA.CONTENT_TYPE", type);
        intent.putExtra("com.ralvebex.android.EXTRA.MAIN_STARTED", mainStarted);
        intent.putExtra("com.ralvebex.android.EXTRA.LOGO_RES_ID", iconResId);
        intent.putExtra("com.ralvebex.android.EXTRA.NAME", nameResId);
        intent.putExtra("com.ralvebex.android.EXTRA.ACTION_BAR_LOGO_RES_ID", actionBarLogoResId);
        // The source screen is added only when non-empty, so null and "" both leave the extra
        // absent.
        if (!TextUtils.isEmpty(sourceScreen)) {
            intent.putExtra("com.ralvebex.android.EXTRA.SOURCE_SCREEN", sourceScreen);
        }

        return intent;
    }

    /**
     * Shows the toast first when there is an activity, then signs out on the server. Every
     * callback ends in handleLogout, so local sign-out happens whether the request succeeds,
     * returns errors or fails outright.
     */
    public static void forceLogout(@Nullable final FragmentsStackHostingActivity activity) {
        if (activity != null) {
            Toast.makeText(activity, R.string.error_too_many_failures, Toast.LENGTH_LONG).show();
        }
        ApiClient.sendSignOut(new ResponseAware<Results.GenericResult>(activity) {
            @Override
            public void onSuccess(Results.GenericResult result) {
                handleLogout(activity);
            }

            @Override
            public void onError(@Nullable List<String> errors, @Nullable Map<String, List<String>> invalidFields, @Nullable Map<String, String> headers) {
                handleLogout(activity);
            }

            @Override
            public void onFailure(int status, String body) {
                handleLogout(activity);
            }

            // The overload that also carries extended errors delegates to the three-argument
            // onError, so this path also reaches handleLogout.
            @Override
            public void onError(@Nullable List<String> errors, @Nullable Map<String, List<String>> invalidFields, @Nullable Map<String, String> headers, @Nullable Results.GenericResultWithExtendedErrors extendedErrors) {
                onError(errors, invalidFields, headers);
            }
        });
    }

    public static void handleLogout(@Nullable Context context) {
        // Local state is reset first; with a null context only the preferences change and no
        // screen is started.
        PreferencesHelper.setSignedIn(false);
        PreferencesHelper.setSavedUserId(0);

        if (context != null) {
            Interaction.startWelcomeActivity(context);
        }
    }

    /**
     * Defaults mainStarted to false and reuses the account-required request code for the result.
     */
    public static void startActionPromptActivity(Activity activity, int type, int iconResId, int actionBarLogoResId, int nameResId, String sourceScreen) {
        startActionPromptActivity(activity, type, iconResId, actionBarLogoResId, nameResId, false, ACCOUNT_REQUIRED_REQUEST_CODE, sourceScreen);
    }

    /**
     * The private worker that the public action-prompt overloads reach; the result comes back
     * through the given request code.
     */
    private static void startActionPromptActivity(@Nullable Activity activity, int type, int iconResId, int actionBarLogoResId,
                                                  int nameResId, boolean mainStarted, int requestCode, String sourceScreen) {
        DebugUtils.log_i(TAG, "Starting ActionPromptActivity");
        Intent intent = createActionPromptIntent(activity, type, iconResId, actionBarLogoResId, nameResId, mainStarted, sourceScreen);
        // A null activity returns here without starting anything.
        if (intent == null || activity == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActionPromptActivity(Activity activity, int iconResId, int actionBarLogoResId, int nameResId, String sourceScreen) {
        // The account-required content type is passed for callers that give no type.
        startActionPromptActivity(activity, ActionPromptActivity.CONTENT_TYPE_ACCOUNT_REQUIRED, iconResId, actionBarLogoResId, nameResId, sourceScreen);
    }

    /**
     * Passes 0 as the icon resource, uses the default action-bar logo and main title, and keeps
     * the caller's mainStarted flag.
     */
    public static void startActionPromptActivity(@NonNull Activity activity, int type, boolean mainStarted, String sourceScreen) {
        startActionPromptActivity(activity, type, 0,
                R.drawable.action_bar_logo,
                R.string.title_activity_main, mainStarted,
                ACCOUNT_REQUIRED_REQUEST_CODE, sourceScreen);
    }

    /**
     * A null fragment returns silently, so callers can pass a fragment that may already be gone.
     */
    public static void startActionPromptActivityForInsurancePending(@Nullable Fragment fragment, int iconResId, int actionBarLogoResId, int nameResId) {
        if (fragment == null) {
            return;
        }

        // The insurance-pending content type with no source screen. The intent is built from the
        // fragment's activity but started from the fragment.
        Intent intent = createActionPromptIntent(fragment.getActivity(), ActionPromptActivity.CONTENT_TYPE_INSURANCE_PENDING, iconResId, actionBarLogoResId,
                nameResId, false, null);
        if (intent != null) {
            // Starting from the fragment sends the result to the fragment's own onActivityResult,
            // under INSURANCE_PENDING_REQUEST_CODE.
            fragment.startActivityForResult(intent, INSURANCE_PENDING_REQUEST_CODE);
        }
    }

    public static void startHelpActivity(Context context, String url, int name) {
        DebugUtils.log_i(TAG, "Starting HelpActivity");
        Intent intent = new Intent(context, HelpActivity.class);
        // The URL is sent only when non-empty, and the name only when positive, so passing 0
        // leaves out the name extra.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("com.ralvebex.android.EXTRA.URL", url);
        }
        if (name > 0) {
            intent.putExtra("com.ralvebex.android.EXTRA.NAME", name);
        }

        context.startActivity(intent);
    }

    /**
     * The public entry never clears the task and uses the clear-top branch.
     */
    public static void startMainActivity(Context context) {
        startMainActivity(context, false);
    }

    private static void startMainActivity(Context context, boolean clearTask) {
        DebugUtils.log_i(TAG, "Starting MainActivity");
        Intent intent = new Intent(context, MainActivity.class);
        // setFlags replaces all flags, so the new task holds only MainActivity; the other branch
        // adds CLEAR_TOP, which finishes the activities above an existing MainActivity instead of
        // stacking a new one.
        if (clearTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        context.startActivity(intent);
    }

    public static void startNoConnectivityActivity(Activity activity) {
        DebugUtils.log_i(TAG, "Starting NoConnectivityActivity");
        Intent intent = new Intent(activity, NoConnectivityActivity.class);

        // Results return under NO_CONNECTIVITY_REQUEST_CODE.
        activity.startActivityForResult(intent, NO_CONNECTIVITY_REQUEST_CODE);
    }

    public static void startRalveBexStarterActivity(Activity activity, boolean skipInsuranceSetup) {
        DebugUtils.log_i(TAG, "Starting RalveBexStarterActivity");
        Intent intent = new Intent(activity, RalveBexStarterActivity.class);
        // The insurance-setup skip flag goes to the starter screen unchanged; its result uses
        // ONE_RX_STARTER_REQUEST_CODE.
        intent.putExtra("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", skipInsuranceSetup);

        activity.startActivityForResult(intent, ONE_RX_STARTER_REQUEST_CODE);
    }

    public static void startShareActivity(@NonNull Activity activity, @Nullable String dialogTitle, @Nullable String text, @Nullable String subject) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Each extra is added only when its argument is non-null, so a share with only text sends
        // just EXTRA_TEXT.
        if (dialogTitle != null) {
            shareIntent.putExtra(Intent.EXTRA_TITLE, dialogTitle);
        }
        if (text != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        if (subject != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        // The plain-text MIME type limits the chooser to apps that accept text sends.
        shareIntent.setType("text/plain");

        // The chooser makes the user pick a target each time; dialogTitle is also the chooser's
        // title and may be null.
        activity.startActivityForResult(Intent.createChooser(shareIntent, dialogTitle), SHARE_REQUEST_CODE);
    }

    public static void startSignupCompletionActivity(Activity activity, boolean mainStarted, boolean skipInsuranceSetup) {
        DebugUtils.log_i(TAG, "Starting SignUpCompletionActivity");
        Intent intent = new Intent(activity, SignupCompletionActivity.class);
        // Carries the same MAIN_STARTED and SKIP_INSURANCE_SETUP keys as the action-prompt and
        // starter intents.
        intent.putExtra("com.ralvebex.android.EXTRA.MAIN_STARTED", mainStarted);
        intent.putExtra("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", skipInsuranceSetup);

        activity.startActivityForResult(intent, SIGN_UP_COMPLETION_REQUEST_CODE);
    }

    public static void startWebViewActivity(Context context, String url) {
        // The short form passes null for the three optional values, so only the URL extra is set.
        startWebViewActivity(context, url, null, null, null);
    }

    public static void startWebViewActivity(Context context, String url, String sourceScreen, String drug, String rxBin) {
        DebugUtils.log_i(TAG, "Starting WebViewActivity");
        Intent intent = new Intent(context, WebViewActivity.class);
        // The URL extra is set even when url is null, while the other three extras are added only
        // when non-null.
        intent.putExtra("com.ralvebex.android.EXTRA.URL", url);
        if (sourceScreen != null) {
            intent.putExtra("com.ralvebex.android.EXTRA.SOURCE_SCREEN", sourceScreen);
        }
        if (drug != null) {
            intent.putExtra("com.ralvebex.android.EXTRA.DRUG", drug);
        }
        if (rxBin != null) {
            intent.putExtra("com.ralvebex.android.EXTRA.RXBIN", rxBin);
        }

        context.startActivity(intent);
    }

    public static void startWelcomeActivity(@NonNull Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing back stack so Back cannot return to
        // earlier screens; NEW_TASK also allows starting from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
