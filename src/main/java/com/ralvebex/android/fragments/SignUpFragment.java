/*
 * Collects an email and password for a new account, has the server check each, and opens the
 * account-activation screen with both once they pass. Pressing next, by button or by the password
 * keyboard action, sets a pending flag and starts both checks. Each check's callback stores its
 * verdict, clears its in-progress flag and calls maybeCompleteNextAction, which proceeds only when
 * no check is still running, so the screen advances on whichever answer arrives last. Moving focus
 * between the two fields runs one check early. The arguments from newInstance are read in onCreate
 * and passed on to the activation or sign-in screen, and a local broadcast receiver that empties
 * the password lives from onCreateView to onDestroyView.
 */
package com.ralvebex.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.ErrorUtils;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.KeyboardUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.List;
import java.util.Map;

public class SignUpFragment extends HostingActivityAccessorFragment {
    /**
     * Used in this file as the log tag when switching to sign-in.
     */
    public static final String FRAGMENT_TAG = "SignUpFragment";

    /**
     * These view fields are filled by the generated binder and stay null if the layout lacks the
     * view, which is why the code checks them for null.
     */
    @Nullable
    @Bind(R.id.edit_email)
    EditText mEditEmail;

    @Nullable
    @Bind(R.id.edit_password)
    EditText mEditPassword;

    @Nullable
    @Bind(R.id.button_show_password)
    Button mButtonShowPassword;

    /**
     * Read from the MAIN_STARTED argument in onCreate and forwarded to both the activation and the
     * sign-in screens.
     */
    private Boolean mRequiresMainStart = false;

    /**
     * Read from the arguments in onCreate, sent with the analytics events and forwarded to the
     * next screen.
     */
    private String mSourceScreenName;

    /**
     * These keep the last server verdict. An empty field sends no request and is not valid.
     */
    private Boolean mEmailIsValid = false;
    /**
     * completeNextAction goes on only when this and mEmailIsValid are both true.
     */
    private Boolean mPasswordIsValid = false;

    /**
     * Starts false with the password masked and flips on each show-password click.
     */
    private Boolean mShowPassword = false;

    private Boolean mOngoingNextAction = false; // Did the user press next while we're still validating?
    /**
     * Each is set when its request starts and cleared by that request's callback; while either is
     * true, maybeCompleteNextAction waits.
     */
    private Boolean mEmailIsValidating = false;
    private Boolean mPasswordIsValidating = false;

    /**
     * Mirrors the remember-me switch and is handed to the activation screen.
     */
    private Boolean mRememberMe = false;

    /**
     * Empties the password field whenever an intent matching the filter registered in onCreateView
     * arrives.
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
     * Reads the email and password from the fields at this moment, not as they were when the
     * checks began. If either last verdict is invalid, it only shows a toast.
     */
    private void completeNextAction() {
        if (mEmailIsValid && mPasswordIsValid) {
            KeyboardUtils.hideKeyboard(getActivity());

            String email = (mEditEmail != null) ? mEditEmail.getText().toString() : "";
            String password = (mEditPassword != null) ? mEditPassword.getText().toString() : "";

            ActivateAccountFragment fragment = ActivateAccountFragment.newInstance(email, password, mSourceScreenName, "register", mRequiresMainStart, mRememberMe);

            // The skip flag is copied into the activation fragment's arguments, with a new bundle
            // made if there are none, and only when it is true. getArguments must be non-null
            // here, as newInstance ensures.
            boolean skipInsurance = getArguments().getBoolean("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP");
            if (skipInsurance) {
                Bundle args = fragment.getArguments();
                if (args == null) args = new Bundle();
                args.putBoolean("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", true);
                fragment.setArguments(args);
            }

            addFragmentOnHostingActivity(fragment, ActivateAccountFragment.FRAGMENT_TAG);
        } else {
            showToast(R.string.toast_signin_please_enter_a_valid_e_mail_and_password_);
        }
    }

    /**
     * Runs after every verdict. Clearing the pending flag before proceeding makes
     * completeNextAction run once per press. Example: the email answer arrives first while the
     * password is still validating, so nothing happens; when the password answers, both flags are
     * false, so the flag is cleared and the next step runs.
     */
    private void maybeCompleteNextAction() {
        // Are we AOK?
        if (mOngoingNextAction && !mEmailIsValidating && !mPasswordIsValidating) {
            mOngoingNextAction = false;
            completeNextAction();
        }
    }

    /**
     * onCreate, completeNextAction and the sign-in link all read these arguments without a null
     * check, so the fragment needs to be built through this method.
     */
    public static SignUpFragment newInstance(boolean reqMainStart, String sourceScreenName, boolean skipInsuranceSetup) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.ralvebex.android.EXTRA.MAIN_STARTED", reqMainStart);
        args.putString("com.ralvebex.android.EXTRA.SOURCE_SCREEN", sourceScreenName);
        args.putBoolean("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", skipInsuranceSetup);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A press while one is still pending is ignored, so repeated taps don't start duplicate
     * requests. Example: with an empty email and no password check already running, validateEmail
     * resolves at once and the toast shows right away. The password request still goes out, but
     * its callback only recolors the field because the pending flag is already cleared.
     */
    private void onNextAction() {
        if (!mOngoingNextAction) {
            mOngoingNextAction = true;

            validateEmail();
            validatePassword();
        }
    }

    /**
     * Every email check outcome ends here: it colors the field, stores the verdict, clears the
     * in-progress flag and retries completion. When the fragment is not added, it does nothing at
     * all.
     */
    private void updateEmailEdit(Boolean isValid) {
        if (isAdded()) {
            if (mEditEmail != null) {
                if (isValid) {
                    mEditEmail.setBackgroundResource(R.drawable.rounded_edge_toxic);
                } else {
                    mEditEmail.setBackgroundResource(R.drawable.rounded_edge_red);
                }
            }

            mEmailIsValid = isValid;
            mEmailIsValidating = false;
            maybeCompleteNextAction();
        }
    }

    /**
     * Password counterpart of updateEmailEdit, with the attachment test done by the password
     * callbacks before they call in.
     */
    private void updatePasswordEdit(Boolean isValid) {
        if (mEditPassword != null) {
            if (isValid) {
                mEditPassword.setBackgroundResource(R.drawable.rounded_edge_toxic);
            } else {
                mEditPassword.setBackgroundResource(R.drawable.rounded_edge_red);
            }
        }

        mPasswordIsValid = isValid;
        mPasswordIsValidating = false;
        maybeCompleteNextAction();
    }

    /**
     * A non-empty email goes to the server, and onError also shows the server's messages on the
     * field. An empty or missing field sends nothing, is marked invalid and retries completion
     * directly.
     */
    private void validateEmail() {
        if (mEditEmail != null && mEditEmail.getText().length() >= 1) {
            mEmailIsValidating = true;
            ApiClient.checkEmailValidity(mEditEmail.getText().toString(),
                    new ResponseAware<Results.GenericResultWithErrorsList>(this) {
                        @Override
                        public void onError(List<String> errors, Map<String, List<String>> fieldErrorsMap, Map<String, String> requestData) {
                            super.onError(errors, fieldErrorsMap, requestData);

                            updateEmailEdit(false);
                            if (errors != null && mEditEmail != null) {
                                mEditEmail.setError(ErrorUtils.listToString(errors));
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorText) {
                            super.onFailure(errorCode, errorText);
                            updateEmailEdit(false);
                        }

                        @Override
                        public void onSuccess(Results.GenericResultWithErrorsList result) {
                            updateEmailEdit(true);
                        }
                    }
            );
        } else {
            mEmailIsValid = false;
            maybeCompleteNextAction();
        }
    }


    /**
     * Same flow as validateEmail, except that each callback does nothing once the fragment is no
     * longer attached.
     */
    private void validatePassword() {
        if (mEditPassword != null && mEditPassword.getText().length() >= 1) {
            mPasswordIsValidating = true;
            ApiClient.checkPasswordValidity(mEditPassword.getText().toString(),
                    new ResponseAware<Results.GenericResultWithErrorsList>(this) {
                        @Override
                        public void onError(List<String> errors, Map<String, List<String>> fieldErrorsMap, Map<String, String> requestData) {
                            if (FragmentUtils.isFragmentAttached(SignUpFragment.this)) {
                                super.onError(errors, fieldErrorsMap, requestData);
                                updatePasswordEdit(false);
                                if (errors != null) {
                                    mEditPassword.setError(ErrorUtils.listToString(errors), null);
                                }
                            }
                        }


                        @Override
                        public void onFailure(int errorCode, String errorText) {
                            if (FragmentUtils.isFragmentAttached(SignUpFragment.this)) {
                                super.onFailure(errorCode, errorText);
                                updatePasswordEdit(false);
                            }
                        }

                        @Override
                        public void onSuccess(Results.GenericResultWithErrorsList result) {
                            if (FragmentUtils.isFragmentAttached(SignUpFragment.this)) {
                                updatePasswordEdit(true);
                            }
                        }
                    });
        } else {
            mPasswordIsValid = false;
            maybeCompleteNextAction();
        }
    }

    /**
     * Sent as the screen name on every resume.
     */
    @Override
    public String getAnalyticsTag() {
        return "Registration";
    }

    @Override
    public int getTitleResId() {
        return R.string.title_signup_account_setup;
    }

    /**
     * Needs the arguments from newInstance, and logs the viewed event once per creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mRequiresMainStart = args.getBoolean("com.ralvebex.android.EXTRA.MAIN_STARTED");
        mSourceScreenName = args.getString("com.ralvebex.android.EXTRA.SOURCE_SCREEN");

        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Sign In Viewed", TagEventUtils.getSignInViewedMap("Registration", mSourceScreenName));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("User Registration Visited", TagEventUtils.getScreenNameMap(mSourceScreenName));

        final View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        // Binding has to come first, because every line below that uses the view fields depends on
        // it.
        ButterKnife.bind(this, view);

        DebugUtils.setDebugContentDescription(mEditEmail, "edit_email");
        DebugUtils.setDebugContentDescription(mEditPassword, "edit_password");
        DebugUtils.setDebugContentDescription(mButtonShowPassword, "button_show_password");

        assert(mEditEmail != null) : "Error creating view for Sign Up Fragment, Email Input unexpectedly null";
        assert(mEditPassword != null) : "Error creating view for Sign Up Fragment, Password Input unexpectedly null";
        assert(mButtonShowPassword != null) : "Error creating view for Sign Up Fragment, Show Password Button unexpectedly null";

        // The cursor position is saved before the switch and restored after it, so the caret stays
        // where the user left it.
        mButtonShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditPassword != null && mButtonShowPassword != null) {
                    int cursorPos = mEditPassword.getSelectionStart();

                    if (mShowPassword) {
                        mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        mButtonShowPassword.setBackgroundResource(R.drawable.form_icon_pass_hide);
                        mShowPassword = false;
                    } else {
                        mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        mButtonShowPassword.setBackgroundResource(R.drawable.form_icon_pass_show);
                        mShowPassword = true;
                    }

                    mEditPassword.setSelection(cursorPos);
                }
            }
        });

        // Clicking the label flips the switch, which fires this listener, so mRememberMe follows
        // taps on either one.
        final Switch switchRememberMe = ButterKnife.findById(view, R.id.switch_remember_me);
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
            public void onClick(View view) {
                switchRememberMe.setChecked(!switchRememberMe.isChecked());
            }
        });


        // Checks the email ahead of next only when focus moves from the email field to the
        // password field.
        mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mEditPassword != null && mEditPassword.hasFocus()) {
                        validateEmail();
                    }
                }
            }
        });
        // Moves focus to the password, which triggers the email check through the focus listener
        // above, and returns true to consume the action.
        mEditEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mEditPassword != null) {
                    mEditPassword.requestFocus();
                }
                return true;
            }
        });


        // The mirror case: the password is checked when focus moves from it back to the email
        // field.
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mEditEmail != null && mEditEmail.hasFocus()) {
                        validatePassword();
                    }
                }
            }
        });
        // Returns false, so the keyboard action still gets its default handling after onNextAction
        // runs.
        mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onNextAction();
                return false;
            }
        });

        TextView nextButton = findButtonById(view, R.id.button_next);
        DebugUtils.setDebugContentDescription(nextButton, "layout_button_green");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextAction();
            }
        });

        ((TextView) view.findViewById(R.id.label_sign_in)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both error markers and opens the sign-in screen with the same main-start
                // flag, source screen and skip flag.
                DebugUtils.log_i(FRAGMENT_TAG, "Signing in...");

                if (mEditEmail != null) {
                    mEditEmail.setError(null);
                }
                if (mEditPassword != null) {
                    mEditPassword.setError(null);
                }

                SignInFragment fragment = SignInFragment.newInstance(mRequiresMainStart, mSourceScreenName,
                        getArguments().getBoolean("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP"));
                replaceFragmentOnHostingActivity(fragment, SignInFragment.FRAGMENT_TAG, false);
            }
        });

        // Set up the message receiver
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("APPLICATION_SHOULD_CLEAR_PASSWORD"));

        return view;
    }

    /**
     * Removes the receiver added in onCreateView, so each view creation has one matching removal,
     * then unbinds, which nulls the view fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);

        ButterKnife.unbind(this);
    }

    /**
     * Tags the screen on every resume, not only on the first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }
}
