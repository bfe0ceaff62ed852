/*
 * Shows the email and password sign-in form and runs the sign-in request chain. The sign-in button
 * or any keyboard action on the password field calls tryToSignIn, which first asks the server to
 * check the password. Only when that check succeeds does maybeSignIn dim the form and send the
 * sign-in request, whose result either opens account activation for three statuses or ends in
 * loginAttempt. mPasswordIsValid carries the check's outcome from validatePassword into
 * maybeSignIn, and the error and failure callbacks call restore on the dimmer. Views are bound in
 * onCreateView and released in onDestroyView, together with a local broadcast receiver that clears
 * the password.
 */
package com.ralvebex.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.Params;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.AppUtils;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.ErrorUtils;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.KeyboardUtils;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.utils.TagEventUtils;
import com.ralvebex.android.utils.WidgetUtils;

import java.util.List;
import java.util.Map;

/**
 * Fragment to allow a user to log into their account.
 */
public class SignInFragment extends HostingActivityAccessorFragment {
    public static final String FRAGMENT_TAG = "SignInFragment";

    @Nullable
    @Bind (R.id.edit_email)
    EditText mEditEmail;
    @Nullable
    @Bind (R.id.edit_password)
    EditText mEditPassword;

    @Nullable
    @Bind (R.id.image_clear)
    View mButtonClear;
    @Nullable
    @Bind (R.id.button_show_password)
    Button mButtonShowPassword;
    @Nullable
    @Bind (R.id.dimmer)
    FrameLayout mDimmer;

    /**
     * Set from the MAIN_STARTED argument in onCreate, and passed on to the activation and sign-up
     * screens.
     */
    private Boolean mRequiresMainStart = false;
    /**
     * Written only by the password check callbacks, and read by maybeSignIn.
     */
    private Boolean mPasswordIsValid = false;
    private String mSourceScreenName;
    /**
     * Tracks whether the password is currently shown as plain text, so the toggle button knows
     * which way to switch.
     */
    private Boolean mShowPassword = false;
    /**
     * Mirrors the remember-me switch through its change listener, and is sent with the sign-in
     * request.
     */
    private Boolean mRememberMe = false;

    /**
     * Handler to handle a sign in attempt. Will start the main activity if necessary and let the
     * user know if there was an error.
     *
     * @param isSuccess Whether the login was successful or not.
     */
    private void loginAttempt(Boolean isSuccess) {
        // Checked first so that a result arriving after the fragment has been detached makes no
        // calls on the activity.
        if (!FragmentUtils.isFragmentAttached(this)) {
            // Fragment is no longer attached, nothing to do
        } else if (isSuccess) {
            // On success the main activity is started only when the caller asked for it, then
            // RESULT_OK is set and the activity is finished.
            if (mRequiresMainStart == true && getActivity() != null)
                Interaction.startMainActivity(getActivity());
            if (getHostingActivity() != null)
                getHostingActivity().setResult(Activity.RESULT_OK);
            if (getActivity() != null)
                getActivity().finish();
        } else {
            // On failure the form is restored and a generic toast is shown, whatever status caused
            // it.
            if (mDimmer != null)
                restore(mDimmer);
            showToast(R.string.toast_signin_unable_to_log_you_in);
        }
    }

    /**
     * If the password has been validated, start the sign in process.
     */
    private void maybeSignIn() {
        // A false flag here means the password check did not succeed, so nothing is sent.
        if (mPasswordIsValid) {
            dim(mDimmer);

            Params.SignInParam params = new Params.SignInParam();
            // A missing view yields an empty string rather than a null field in the request.
            params.email = (mEditEmail != null) ? mEditEmail.getText().toString() : "";
            params.password = (mEditPassword != null) ? mEditPassword.getText().toString() : "";
            params.rememberMe = mRememberMe;
            ApiClient.sendSignIn(params,
                    new ResponseAware<Results.GenericResultWithErrorsList>(this) {
                        @Override
                        public void onError(List<String> errors,
                                                 Map<String, List<String>> fieldErrors,
                                                 Map<String, String> fieldErrorMessages) {
                            // Parent handling runs first, then the dim is undone before the
                            // message is shown.
                            super.onError(errors, fieldErrors, fieldErrorMessages);
                            restore(mDimmer);

                            // Falls back to the generic unable-to-log-in text when the server sent
                            // no error list.
                            String errorsString = "";
                            if (errors != null) {
                                errorsString = ErrorUtils.listToString(errors);
                            } else {
                                errorsString = getString(R.string.toast_signin_unable_to_log_you_in);
                            }
                            // The snackbar needs a parent view, so nothing is shown once the view
                            // has been destroyed.
                            if (getView() != null) {
                                Snackbar snackbar = Snackbar.make(getView(), errorsString,
                                        Snackbar.LENGTH_LONG);
                                WidgetUtils.styleSnackBarForError(snackbar);
                                snackbar.show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            super.onFailure(statusCode, message);
                            // Only the dimmer is restored here; this callback shows no message of
                            // its own.
                            restore(mDimmer);
                        }

                        @Override
                        public void onSuccess(Results.GenericResultWithErrorsList result) {
                            // These three statuses are not treated as a finished sign-in; they
                            // open ActivateAccountFragment with the typed email, password, status
                            // and mRequiresMainStart instead of calling loginAttempt.
                            if ("activate_account".equals(result.status) ||
                                    "change_password".equals(result.status) ||
                                    "accept_terms".equals(result.status)) {
                                restore(mDimmer);

                                if (getHostingActivity() != null)
                                    KeyboardUtils.hideKeyboard(getHostingActivity());
                                ActivateAccountFragment frag = ActivateAccountFragment.newInstance(
                                        params.email,
                                        params.password,
                                        null,
                                        result.status,
                                        mRequiresMainStart,
                                        false);
                                getHostingActivity().addFragment(frag, ActivateAccountFragment.FRAGMENT_TAG,
                                        true);
                            } else {
                                // Sent on every other status, including failures; the hello
                                // response is ignored because onSuccess is empty.
                                ApiClient.sendHello(AppUtils.getHelloParams(getHostingActivity()),
                                        new ResponseAware<Results.HelloResult>(SignInFragment.this) {
                                            @Override
                                            public void onFailure(int statusCode, String message) {
                                                super.onFailure(statusCode, message);
                                            }

                                            @Override
                                            public void onSuccess(Results.HelloResult result) { }
                                        });

                                // The analytics event records the source screen and whether
                                // remember-me was on.
                                RalveBexApplication.getRalveBexApplicationContext().tagEvent("Sign In",
                                        TagEventUtils.getSignInScreenRefMap(mSourceScreenName, params.rememberMe));
                                // Only a successful sign-in is stored; loginAttempt then
                                // handles every status except the three above.
                                if (ResultUtils.isStatusSuccess(result.status)) {
                                    PreferencesHelper.setSignedIn(true);
                                    PreferencesHelper.setRegistered(true);
                                    PreferencesHelper.setSavedEmail(params.email);
                                }

                                // The who-am-I data is reloaded only when this fragment is hosted
                                // by MainActivity.
                                FragmentsStackHostingActivity hostingActivity = getHostingActivity();
                                if (hostingActivity != null && 
                                        hostingActivity instanceof MainActivity) {
									((MainActivity) hostingActivity).reloadWhoAmIData(false);
                                }

                                // For example, a success status starts MainActivity when it is
                                // required and finishes the activity, while any other status
                                // reaches the failure branch and shows the toast.
                                loginAttempt(ResultUtils.isStatusSuccess(result.status));
                            }
                        }
                    });
        }
    }

    /**
     * Update the visibility of the email clear button
     */
    private void updateEmailClearButtonVisibility() {
        // The clear control is visible only while the email field has text; for example, typing
        // "a" shows it and deleting that character hides it again.
        if (mButtonClear != null) {
            if (mEditEmail != null && !TextUtils.isEmpty(mEditEmail.getText())) {
                mButtonClear.setVisibility(View.VISIBLE);
            } else {
                mButtonClear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Validates the password
     */
    private void validatePassword() {
        // Each sign-in attempt first sends the current password for a server check; maybeSignIn
        // runs only from the success callback.
        ApiClient.checkPasswordValidity(
                (mEditPassword != null) ? mEditPassword.getText().toString() : "",
                new ResponseAware<Results.GenericResultWithErrorsList>(this) {
                    @Override
                    public void onError(List<String> errors,
                                        Map<String, List<String>> validationErrors,
                                        Map<String, String> fieldErrorMessages) {
                        super.onError(errors, validationErrors, fieldErrorMessages);

                        restore(mDimmer);
                        // Resetting the flag makes sure that a later success from an earlier check
                        // is needed before maybeSignIn sends anything.
                        mPasswordIsValid = false;

                        // With an error list, the email field is cleared of errors and background,
                        // and the password field gets the joined messages plus a red rounded
                        // border; without a list, only the dimmer and flag are reset.
                        if (errors != null) {
                            if (mEditEmail != null) {
                                mEditEmail.setError(null, null);
                                mEditEmail.setBackgroundResource(0);
                            }
                            if (mEditPassword != null) {
                                mEditPassword.setError(ErrorUtils.listToString(errors), null);
                                mEditPassword.setBackgroundResource(R.drawable.rounded_edge_red);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        super.onFailure(statusCode, message);

                        restore(mDimmer);
                        // A transport failure also counts as not valid, so no sign-in request
                        // follows.
                        mPasswordIsValid = false;
                    }

                    @Override
                    public void onSuccess(Results.GenericResultWithErrorsList result) {
                        // The flag is set before maybeSignIn because maybeSignIn checks it before
                        // doing anything.
                        mPasswordIsValid = true;
                        maybeSignIn();
                    }
                });
    }

    /**
     * The single entry point used by both the sign-in button and the password field's keyboard
     * action.
     */
    private void tryToSignIn() {
        validatePassword();
    }

    /**
     * Empties the password field when the local "APPLICATION_SHOULD_CLEAR_PASSWORD" broadcast
     * arrives; it is registered in onCreateView and unregistered in onDestroyView, so it only acts
     * while a view exists.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mEditPassword != null) {
                mEditPassword.setText("");
            }
        }
    };

    /**
     * Creates a new instance of the fragment where it remembers if it was started at some point
     * and some analytics information.
     *
     * @param mainStarted Was the main activity started earlier.
     * @param sourceScreen The source of where the fragment was placed.
     * @return Fragment to use.
     */
    public static SignInFragment newInstance(boolean mainStarted, String sourceScreen, boolean skipInsuranceSetup) {
        // The skip-insurance flag is not read by this fragment; it is stored so the sign-up button
        // can pass it on.
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.ralvebex.android.EXTRA.MAIN_STARTED", mainStarted);
        args.putString("com.ralvebex.android.EXTRA.SOURCE_SCREEN", sourceScreen);
        args.putBoolean("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", skipInsuranceSetup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getAnalyticsTag() {
        return "Sign In";
    }

    @Override
    public int getTitleResId() {
        return R.string.title_activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Assumes the arguments bundle set by newInstance is present; a fragment built without it
        // would fail here.
        mRequiresMainStart = args.getBoolean("com.ralvebex.android.EXTRA.MAIN_STARTED");
        mSourceScreenName = args.getString("com.ralvebex.android.EXTRA.SOURCE_SCREEN");

        // Logged once per fragment creation, while the screen tag in onResume is sent on every
        // resume.
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Sign In Viewed",
                TagEventUtils.getSignInViewedMap(
                        "Sign In",
                        mSourceScreenName));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        ButterKnife.bind(this, view);

        assert mEditEmail != null : "Error creating view for Sign In Fragment, Email Edit unexpectedly null";
        assert mButtonClear != null : "Error creating view for Sign In Fragment, Clear button unexpectedly null";
        assert mEditPassword != null : "Error creating view for Sign In Fragment, Password Edit unexpectedly null";
        assert mButtonShowPassword != null : "Error creating view for Sign In Fragment, Show Password Button unexpectedly null";

        // Calls restore on the dimmer up front, the same call the error paths use after dim.
        restore(mDimmer);

        TextView label = ButterKnife.findById(view, R.id.welcome);
        DebugUtils.setDebugContentDescription(label, "label_title");

        label = ButterKnife.findById(view, R.id.label_subtitle);
        DebugUtils.setDebugContentDescription(label, "label_subtitle");

        DebugUtils.setDebugContentDescription(mEditEmail, "edit_email");
        // A saved email is typed in for the user; without one the clear control starts hidden.
        if (PreferencesHelper.getSavedEmail() != null) {
            mEditEmail.setText(PreferencesHelper.getSavedEmail());
        } else {
            mButtonClear.setVisibility(View.GONE);
        }
        final Switch switchRememberMe = ButterKnife.findById(view, R.id.switch_remember_me);
        DebugUtils.setDebugContentDescription(switchRememberMe, "switch_remember_me");
        switchRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mRememberMe = isChecked;
            }
        });
        TextView rememberMeLabel = ButterKnife.findById(view, R.id.label_remember_me);
        DebugUtils.setDebugContentDescription(rememberMeLabel, "label_remember_me");
        rememberMeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label flips the switch, which in turn updates mRememberMe through
                // the switch's listener.
                switchRememberMe.setChecked(!switchRememberMe.isChecked());
            }
        });
        DebugUtils.setDebugContentDescription(mButtonClear, "image_clear");
        mButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditEmail != null) {
                    mEditEmail.setText("");
                    mEditEmail.requestFocus();
                }
                // After clearing, focus goes back to the email field and the keyboard is opened so
                // the user can type again.
                KeyboardUtils.showKeyboard(getHostingActivity());
            }
        });
        // The watcher is added after any saved email has been set, so that initial setText does
        // not reach it.
        mEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateEmailClearButtonVisibility();
            }
        });
        // Needed because the watcher missed the initial text; this sets the starting visibility
        // from whatever the field now holds.
        updateEmailClearButtonVisibility();

        DebugUtils.setDebugContentDescription(mEditPassword, "edit_password");
        // Any editor action, not only a specific IME action id, hides the keyboard and starts
        // sign-in; returning true consumes the event.
        mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                KeyboardUtils.hideKeyboard(getActivity());
                tryToSignIn();
                return true;
            }
        });

        DebugUtils.setDebugContentDescription(mButtonShowPassword, "button_show_password");
        mButtonShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditPassword != null) {
                    // The caret position is saved and put back after the transformation changes,
                    // so a caret at offset 4 stays at offset 4.
                    int selection = mEditPassword.getSelectionStart();
                    // When the password is shown it is masked again with the hide icon; otherwise
                    // it is shown as plain text with the show icon.
                    if (mShowPassword) {
                        mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        if (mButtonShowPassword != null) {
                            mButtonShowPassword.setBackgroundResource(R.drawable.form_icon_pass_hide);
                        }
                        mShowPassword = false;
                    } else {
                        mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        if (mButtonShowPassword != null) {
                            mButtonShowPassword.setBackgroundResource(R.drawable.form_icon_pass_show);
                        }
                        mShowPassword = true;
                    }
                    mEditPassword.setSelection(selection);
                }
            }
        });
        Button button = findButtonById(view, R.id.bSignIn);
        button.setText(R.string.button_sign_in);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryToSignIn();
            }
        });
        DebugUtils.setDebugContentDescription(button, "layout_button_green");

        TextView bSignUp = ButterKnife.findById(view, R.id.bSignUp);
        DebugUtils.setDebugContentDescription(bSignUp, "button_sign_up");
        bSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugUtils.log_i(FRAGMENT_TAG, "Signing up...");
                // Any field errors are cleared before leaving, so they do not remain on the
                // sign-in fields.
                if (mEditEmail != null) {
                    mEditEmail.setError(null);
                }
                if (mEditPassword != null) {
                    mEditPassword.setError(null);
                }
                // Sign-up receives this screen's analytics tag as its source, plus the main-start
                // and skip-insurance flags from this fragment.
                SignUpFragment signUpFragment = SignUpFragment.newInstance(mRequiresMainStart,
                        getAnalyticsTag(), getArguments().getBoolean("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP"));
                // Sign-up replaces this fragment, while password recovery below is added on top
                // instead.
                replaceFragmentOnHostingActivity(signUpFragment, SignUpFragment.FRAGMENT_TAG, false);
            }
        });

        TextView bForgot = ButterKnife.findById(view, R.id.bForgot);
        DebugUtils.setDebugContentDescription(bForgot, "button_forgot_password");
        bForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordRecoveryFragment passwordRecoveryFragment = PasswordRecoveryFragment.newInstance();
                addFragmentOnHostingActivity(passwordRecoveryFragment, PasswordRecoveryFragment.FRAGMENT_TAG);
            }
        });

        // Paired with the unregister in onDestroyView; the receiver is registered once per created
        // view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("APPLICATION_SHOULD_CLEAR_PASSWORD"));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is removed before the views are released, since it writes to mEditPassword.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen analytics use the same "Sign In" tag returned by getAnalyticsTag.
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }
}
