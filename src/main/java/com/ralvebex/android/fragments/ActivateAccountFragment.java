/*
 * Runs one account-setup screen in a mode chosen by an argument string. The modes are
 * registration, accepting terms, activating an account with a new password, changing a required
 * password, and editing a password. newInstance packs the email, password, mode and flags into the
 * fragment arguments, and onCreate reads them back into fields. onCreateView then shows or hides
 * the password and terms views and wires the agree button and keyboard actions to the request for
 * that mode. Each request goes through ApiClient with a ResponseAware callback whose error and
 * failure paths restore mDimmer. Success paths record preferences and analytics and then finish
 * the activity or pop the screen. A local broadcast receiver, registered with each view and
 * removed in onDestroyView, clears typed passwords on request.
 */
package com.ralvebex.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SimpleArrayMap;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.Params;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.ErrorUtils;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.List;
import java.util.Map;

/**
 * The code recognizes the modes register, accept_terms, activate_account, change_password and
 * edit_password. Any other value, including null, follows the final else branches, which for the
 * agree button means evaluateAndSendPassword.
 */
public class ActivateAccountFragment extends HostingActivityAccessorFragment {


    /****************************************
     * Static Members
     ****************************************/

    /**
     * The fragment tag used to identify instances of this fragment.
     */
    public static final String FRAGMENT_TAG = "ActivateAccountFragment";




    /****************************************
     * Members
     ****************************************/

    @Nullable
    private String mActivateAccountType;

    /**
     * The three reveal buttons each toggle masking on the edit text at the same position.
     * Listeners are attached only in the password modes.
     */
    private Button mButtonPasswordOneReveal;
    private Button mButtonPasswordThreeReveal;
    private Button mButtonPasswordTwoReveal;
    private FrameLayout mDimmer;
    /**
     * In edit_password mode this field holds the current password. In activate_account and
     * change_password modes it holds the new password, which is why onCreateView changes its hint
     * and the requests read it as the new value.
     */
    private EditText mEditTextPasswordOne;

    /**
     * This confirmation field is only compared in edit_password mode. In activate_account and
     * change_password modes its container is hidden.
     */
    private EditText mEditTextPasswordThree;

    /**
     * In edit_password mode this is the new password. In the other password modes it is the repeat
     * entry that passwordsMatch compares against field one.
     */
    private EditText mEditTextPasswordTwo;

    /**
     * The email comes from the arguments. It is sent with every request and saved as the
     * remembered email after a successful status.
     */
    @Nullable
    private String mEmail;

    /**
     * The password argument is sent as the credential for accept-terms and activation, and as
     * current_password in change_password mode.
     */
    @Nullable
    private String mPassword;

    /**
     * When true, a successful loginAttempt starts the main activity before finishing the hosting
     * one.
     */
    private Boolean mRequiresMainStart = false;

    /**
     * Used only to build the attributes of the registration-converted analytics event.
     */
    @Nullable
    private String mSourceScreenName;

    /**
     * Maps server error field names to edit texts so handleChangePasswordError can mark them. It
     * is filled only in the password modes; in other modes every lookup returns null.
     */
    @NonNull
    private final SimpleArrayMap<String, EditText> mEditFieldsMap = new SimpleArrayMap<>();

    /**
     * False means the old-password field is masked. Each click on its reveal button flips this
     * flag together with the transformation and the icon.
     */
    private Boolean mShowOldPassword = false;

    private Boolean mShowNewPassword = false;

    private Boolean mShowNewPasswordConfirm = false;

    /**
     * Copied from the arguments into the sign-up request only.
     */
    private Boolean mRememberMe = false;

    /**
     * trackActivationEvent sets this on a successful action. onBackPressed tags a "None"
     * activation event only while it is still false.
     */
    private boolean mCompletedActivateAction = false;

    /**
     * Clears all three password fields when the local APPLICATION_SHOULD_CLEAR_PASSWORD broadcast
     * arrives. The null checks keep it from failing if the fields were never assigned.
     */
    private BroadcastReceiver mMessageReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (null != mEditTextPasswordOne) {
                        mEditTextPasswordOne.setText("");
                    }

                    if (null != mEditTextPasswordTwo) {
                        mEditTextPasswordTwo.setText("");
                    }

                    if (null != mEditTextPasswordThree) {
                        mEditTextPasswordThree.setText("");
                    }
                }
            };


    /****************************************
     * Static Methods
     ****************************************/

    /**
     * Creates a new instance of this class.
     *
     * @param email                 The email address.
     * @param password              The password.
     * @param sourceScreenName      The name of the screen that requested this screen be displayed.
     * @param activateAccountAction An action indicating the way this fragment will change the password.
     * @param mainActivityIsStarted Whether the main activity must be started after a successful login.
     * @param rememberMe            Whether the sign-up should remember the user.
     * @return The new fragment.
     */
    public static ActivateAccountFragment newInstance(@Nullable String email, @Nullable String password, @Nullable String sourceScreenName, @NonNull String activateAccountAction, boolean mainActivityIsStarted, boolean rememberMe) {
        // The argument keys match the ones onCreate reads. mainActivityIsStarted is stored under
        // MAIN_STARTED and later becomes mRequiresMainStart.
        ActivateAccountFragment fragment = new ActivateAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.ralvebex.android.EXTRA.EMAIL", email);
        bundle.putString("com.ralvebex.android.EXTRA.PASSWORD", password);
        bundle.putString("com.ralvebex.android.EXTRA.SOURCE_SCREEN", sourceScreenName);
        bundle.putString("com.ralvebex.android.EXTRA.ACTIVATE_ACCOUNT_TYPE", activateAccountAction);
        bundle.putBoolean("com.ralvebex.android.EXTRA.MAIN_STARTED", mainActivityIsStarted);
        bundle.putBoolean("com.ralvebex.android.EXTRA.REMEMBER_ME", rememberMe);
        fragment.setArguments(bundle);
        return fragment;
    }




    /****************************************
     * Instance Methods
     ****************************************/

    /**
     * For this fragment, this method is used primarily to communicate interaction with the system
     * to the hosting activity.
     * @return True when interaction with the system is completely handled, false otherwise.
     */
    @Override
    public boolean onBackPressed() {
        // Only activate_account mode takes over back, so the user cannot step out of activation
        // into the app.
        boolean retVal = false;
        if (disableBack()) {
            if (!mCompletedActivateAction) {
                // Records that the user left activation without completing any action.
                RalveBexApplication.getRalveBexApplicationContext().tagEvent("Activate Account", TagEventUtils.getActivateAccountMap("None"));
            }

            if (null != getHostingActivity()) {
                // Tells the starting activity to close the app rather than resume where it was.
                getHostingActivity().setResult(Interaction.RESULT_CODE_CLOSE_APP);
            }

            if (null != getActivity()) {
                getActivity().finish();
            }

            // Returning true marks back as handled. Every other mode returns false so the host
            // applies its default handling.
            retVal = true;
        }

        return retVal;
    }


    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}, but is not called if the fragment
     * instance is retained across Activity re-creation (see {@link #setRetainInstance(boolean)}).
     * @param savedInstanceState If the fragment is being re-created from a previous saved state,
     *     this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This expects the fragment to have been built by newInstance. Without arguments, args is
        // null and this first read throws.
        mRequiresMainStart = args.getBoolean("com.ralvebex.android.EXTRA.MAIN_STARTED", false);
        mEmail = args.getString("com.ralvebex.android.EXTRA.EMAIL");
        mPassword = args.getString("com.ralvebex.android.EXTRA.PASSWORD");
        mSourceScreenName = args.getString("com.ralvebex.android.EXTRA.SOURCE_SCREEN");
        mActivateAccountType = args.getString("com.ralvebex.android.EXTRA.ACTIVATE_ACCOUNT_TYPE");
        // Bundle.getBoolean yields false when the key is absent.
        mRememberMe = args.getBoolean("com.ralvebex.android.EXTRA.REMEMBER_ME");

        // The title depends on mActivateAccountType through getTitleResId, so it can only be
        // updated after the arguments are read.
        if (null != getHostingActivity()) {
            getHostingActivity().updateActionBarTitle(this);
        }
    }


    /**
     * Called to have the fragment instantiate its user interface view.
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     * @return Returns the root of the view hierarchy for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_activate_account, container, false);

        // This hides the Up arrow in the same mode where back is taken over, so neither path
        // leaves the screen without the close-app result.
        if (disableBack() && (null != getHostingActivity()) && (null != getHostingActivity().getSupportActionBar())) {
            getHostingActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        mDimmer = (FrameLayout) view.findViewById(R.id.dimmer);
        // The screen starts undimmed; each request dims it again and its callbacks restore it.
        restore(mDimmer);

        {
            // All six password views are looked up in every mode. The branches below change only
            // their visibility, hints and listeners.
            mEditTextPasswordOne = (EditText) view.findViewById(R.id.oldPassword);
            mEditTextPasswordTwo = (EditText) view.findViewById(R.id.newPassword);
            mEditTextPasswordThree = (EditText) view.findViewById(R.id.newPasswordConfirm);
            mButtonPasswordOneReveal = (Button) view.findViewById(R.id.oldPasswordReveal);
            mButtonPasswordTwoReveal = (Button) view.findViewById(R.id.newPasswordReveal);
            mButtonPasswordThreeReveal = (Button) view.findViewById(R.id.newPasswordRevealConfirm);

            TextView termsSubtitle = (TextView) view.findViewById(R.id.label_terms_of_use_subtitle);
            // True for activate_account, change_password and edit_password. For register and
            // accept_terms the whole password container is hidden.
            if (includesPasswordChange()) {
                view.findViewById(R.id.container_passwords).setVisibility(View.VISIBLE);

                // "You must Activate..." label
                if (!"edit_password".equals(mActivateAccountType)) {
                    TextView mustActivate = (TextView) view.findViewById(R.id.label_password_title);
                    mustActivate.setText(R.string.label_you_must_activate_password);
                    mustActivate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_xxlarge));
                    mEditTextPasswordOne.setHint(R.string.label_enter_new_password);
                    mEditTextPasswordTwo.setHint(R.string.label_enter_new_password_again);
                    mEditTextPasswordTwo.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    View confirmContainerNewPassword = view.findViewById(R.id.container_new_password_confirm);
                    confirmContainerNewPassword.setVisibility(View.GONE);
                }

                // change_password and edit_password chain the keyboard actions from field to
                // field. activate_account gets no editor listeners and instead hides the terms
                // title and enlarges the subtitle.
                if (!"activate_account".equals(mActivateAccountType)) {
                    mEditTextPasswordOne.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            mEditTextPasswordTwo.requestFocus();
                            // Returning false leaves the event unconsumed, so the keyboard's
                            // default handling still runs after the focus change.
                            return false;
                        }
                    });
                    mEditTextPasswordTwo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // In edit_password mode field two hands focus on to the confirmation.
                            // In change_password mode field two is the last field, so its action
                            // submits.
                            if ("edit_password".equals(mActivateAccountType)) {
                                mEditTextPasswordThree.requestFocus();
                            } else {
                                evaluateAndSendPassword();
                            }
                            return false;
                        }
                    });

                    mEditTextPasswordThree.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            evaluateAndSendPassword();
                            return false;
                        }
                    });
                } else {
                    TextView termTitle = (TextView) view.findViewById(R.id.label_terms_of_use_title);
                    termTitle.setVisibility(View.GONE);
                    termsSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_large));
                }

                // Only these two server field names are mapped. The confirmation field has no key,
                // so server errors can never mark it.
                mEditFieldsMap.put("current_password", mEditTextPasswordOne);
                mEditFieldsMap.put("new_password", mEditTextPasswordTwo);


                // For example, the first click finds mShowOldPassword false, shows plain text with
                // the show icon and sets the flag to true; the second click masks the field again.
                mButtonPasswordOneReveal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShowOldPassword) {
                            mEditTextPasswordOne.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            mButtonPasswordOneReveal.setBackgroundResource(R.drawable.form_icon_pass_hide);
                            mShowOldPassword = false;
                        } else {
                            mEditTextPasswordOne.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            mButtonPasswordOneReveal.setBackgroundResource(R.drawable.form_icon_pass_show);
                            mShowOldPassword = true;
                        }
                    }
                });
                mButtonPasswordTwoReveal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShowNewPassword) {
                            mEditTextPasswordTwo.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            mButtonPasswordTwoReveal.setBackgroundResource(R.drawable.form_icon_pass_hide);
                            mShowNewPassword = false;
                        } else {
                            mEditTextPasswordTwo.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            mButtonPasswordTwoReveal.setBackgroundResource(R.drawable.form_icon_pass_show);
                            mShowNewPassword = true;
                        }
                    }
                });
                mButtonPasswordThreeReveal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShowNewPasswordConfirm) {
                            mEditTextPasswordThree.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            mButtonPasswordThreeReveal.setBackgroundResource(R.drawable.form_icon_pass_hide);
                            mShowNewPasswordConfirm = false;
                        } else {
                            mEditTextPasswordThree.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            mButtonPasswordThreeReveal.setBackgroundResource(R.drawable.form_icon_pass_show);
                            mShowNewPasswordConfirm = true;
                        }
                    }
                });

            } else {
                view.findViewById(R.id.container_passwords).setVisibility(View.GONE);
            }

            final Button buttonTerms = findButtonById(view, R.id.button_terms);
            // change_password and edit_password hide the terms button and both terms labels. Every
            // other mode shows the terms button, which opens the terms page in a web view.
            if (isPasswordChangeOnly()) {
                view.findViewById(R.id.button_terms).setVisibility(View.GONE);
                view.findViewById(R.id.label_terms_of_use_title).setVisibility(View.GONE);
                view.findViewById(R.id.label_terms_of_use_subtitle).setVisibility(View.GONE);
            } else {
                buttonTerms.setText(R.string.button_terms_of_use);

                buttonTerms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Interaction.startWebViewActivity(getActivity(), "https://app.example/terms");
                    }
                });
            }

            final Button buttonAgree = findButtonById(view, R.id.button_agree);
            DebugUtils.setDebugContentDescription(buttonAgree, "layout_button_green");
            if ("change_password".equals(mActivateAccountType)) {
                buttonAgree.setText(R.string.button_activate_account_change_password);
            } else if ("edit_password".equals(mActivateAccountType)) {
                buttonAgree.setText(R.string.button_save);
            } else {
                buttonAgree.setText(R.string.button_signuplegal_i_agree);
            }
            buttonAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches by mode: register signs up, accept_terms accepts terms, and
                    // activate_account checks the two fields before activating.
                    if ("register".equals(mActivateAccountType)) {
                        doSignUp();
                    } else if ("accept_terms".equals(mActivateAccountType)) {
                        doAcceptTerms();
                    } else if ("activate_account".equals(mActivateAccountType)) {
                        if (!passwordsMatch()) {
                            showToast(R.string.toast_passwords_must_match);
                        } else {
                            doActivateAccount();
                        }
                    } else {
                        // change_password, edit_password and any unrecognized mode all arrive here
                        // and are split again inside evaluateAndSendPassword.
                        evaluateAndSendPassword();
                    }
                }
            });
        }

        // Register the local broadcast receiver
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("APPLICATION_SHOULD_CLEAR_PASSWORD"));

        // The receiver was registered just before this return, which pairs it with this view's
        // lifetime.
        return view;
    }


    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        // Removing the receiver here matches the registration in onCreateView, so a recreated view
        // never registers it twice.
        super.onDestroyView();
        // Unregister the local broadcast receiver registered in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }


    /**
     * The title to display for this fragment when it is in view.
     * @return The title.
     */
    @Override
    public int getTitleResId() {
        // register gives the sign-up title and change_password or edit_password give the
        // change-password title. activate_account, accept_terms and any other value give the
        // activate-account title.
        int result = R.string.title_change_password;
        if ("register".equals(mActivateAccountType)) {
            result = R.string.title_signup_account_setup;
        } else if (!"change_password".equals(mActivateAccountType) && !"edit_password".equals(mActivateAccountType)) {
            result = R.string.title_activate_account;
        }
        return result;
    }


    /**
     * Allows for a screen to specify an analytics tag.
     * @return The analytics tag to associate with the screen.
     */
    @Override
    public String getAnalyticsTag() {
        // register maps to "Registration Legal" and edit_password to "Password Edit". All other
        // modes, including activate_account and accept_terms, report "Change Password".
        String result = "Change Password";
        if ("register".equals(mActivateAccountType)) {
            result = "Registration Legal";
        } else if ("edit_password".equals(mActivateAccountType)) {
            result = "Password Edit";
        }
        return result;
    }


    /**
     * Tags the screen for analytics when the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The screen is tagged on every resume, so returning to it counts again.
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    /**
     * Determines whether or not this can disable the back button.
     * @return True when this should disable the back button, false otherwise.
     */
    private boolean disableBack() {
        // activate_account is the only mode in which onBackPressed handles back and the Up arrow
        // is hidden.
        return "activate_account".equals(mActivateAccountType);
    } // disableBack


    /**
     * In edit_password mode the new password and its confirmation must be equal. For example,
     * "abc1" against "abc2" shows a toast and turns the confirmation red without sending anything.
     * Every other mode goes to doActivateAccountChangePassword, which compares fields one and two
     * instead.
     */
    private void evaluateAndSendPassword() {
        if ("edit_password".equals(mActivateAccountType)) {
            if (!mEditTextPasswordTwo.getText().toString().equals(mEditTextPasswordThree.getText().toString())) {
                showToast(R.string.toast_passwords_do_not_match);
                mEditTextPasswordThree.setBackgroundResource(R.drawable.rounded_edge_red);
            } else {
                doPasswordEdit();
            }
        } else {
            doActivateAccountChangePassword();
        }
    }


    /**
     * Sends the email and password from the arguments to record terms acceptance.
     */
    private void doAcceptTerms() {
        ApiClient.sendAcceptTerms(mEmail, mPassword, new ResponseAware<Results.GenericResultWithErrorsListMap>(this) {
            @Override
            public void onError(List<String> errors, Map<String, List<String>> errorsByField, Map<String, String> errorsWithDisplayText) {
                super.onError(errors, errorsByField, errorsWithDisplayText);
                restore(mDimmer);
                handleActivateAccountError(errors, errorsByField, errorsWithDisplayText);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                restore(mDimmer);
            } // onFailure


            @Override
            public void onSuccess(Results.GenericResultWithErrorsListMap result) {
                // The activation event is tagged and the success toast shown before the status is
                // checked, so both happen for any status the server returns with a success
                // callback.
                trackActivationEvent("Accept Terms");
                showToast(R.string.toast_accept_terms_success);
                handleActivateAccountSuccess(result.status);
            }
        });
    }


    private void doActivateAccount() {
        // Field one carries the new password here, matching the hints set for activate_account
        // mode in onCreateView.
        ApiClient.sendActivateAccount(mEmail, mPassword, mEditTextPasswordOne.getText().toString(), new ResponseAware<Results.GenericResultWithErrorsListMap>(this) {
            @Override
            public void onError(List<String> errors, Map<String, List<String>> errorsByField, Map<String, String> errorsWithDisplayText) {
                super.onError(errors, errorsByField, errorsWithDisplayText);
                restore(mDimmer);
                handleActivateAccountError(errors, errorsByField, errorsWithDisplayText);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                restore(mDimmer);
            } // onFailure


            @Override
            public void onSuccess(Results.GenericResultWithErrorsListMap result) {
                trackActivationEvent("Activate Account");
                showToast(R.string.toast_activate_account_success);
                handleActivateAccountSuccess(result.status);
            }
        });
    }


    private void doActivateAccountChangePassword() {
        // On a mismatch only a toast is shown; the screen is not dimmed and no request is sent.
        if (!passwordsMatch()) {
            showToast(R.string.toast_passwords_must_match);
        } else {
            dim(mDimmer);

            Params.PasswordEditParam param = new Params.PasswordEditParam();
            // In this mode the current password is the one passed in the arguments, and the user
            // types only the new one.
            param.current_password = mPassword;
            param.new_password = mEditTextPasswordOne.getText().toString();
            param.email = mEmail;

            ApiClient.sendPasswordEdit(param, new ResponseAware<Results.GenericResultWithErrorsListMap>(this) {
                @Override
                public void onError(List<String> errors, Map<String, List<String>> errorsByField, Map<String, String> errorsWithDisplayText) {
                    super.onError(errors, errorsByField, errorsWithDisplayText);
                    restore(mDimmer);
                    handleChangePasswordError(errors, errorsByField, errorsWithDisplayText);
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    super.onFailure(statusCode, message);
                    restore(mDimmer);
                } // onFailure

                @Override
                public void onSuccess(Results.GenericResultWithErrorsListMap result) {
                    // The dimmer is restored before success handling. A non-success status then
                    // reaches loginAttempt's failure branch, which restores again and shows the
                    // login toast.
                    restore(mDimmer);
                    trackActivationEvent("Change Password");
                    showToast(R.string.toast_activate_account_success);
                    handleActivateAccountSuccess(result.status);
                }
            });
        }
    }


    /**
     * Sends the typed current and new passwords. Unlike the activation paths, success pops this
     * screen instead of finishing the activity.
     */
    private void doPasswordEdit() {
        // Dim the display
        dim(mDimmer);

        Params.PasswordEditParam param = new Params.PasswordEditParam();
        param.current_password = mEditTextPasswordOne.getText().toString();
        param.new_password = mEditTextPasswordTwo.getText().toString();
        param.email = mEmail;

        ApiClient.sendPasswordEdit(param, new ResponseAware<Results.GenericResultWithErrorsListMap>(this) {
            @Override
            public void onError(List<String> errors, Map<String, List<String>> errorsByField, Map<String, String> errorsWithDisplayText) {
                super.onError(errors, errorsByField, errorsWithDisplayText);
                restore(mDimmer);
                handleChangePasswordError(errors, errorsByField, errorsWithDisplayText);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                restore(mDimmer);
            } // onFailure

            @Override
            public void onSuccess(Results.GenericResultWithErrorsListMap result) {
                RalveBexApplication app = RalveBexApplication.getRalveBexApplicationContext();
                // This event is tagged with no attributes, unlike the activation events.
                app.tagEvent("Change Password", null);

                restore(mDimmer);
                // On a success status the screen is popped from the hosting stack. Otherwise it
                // stays with a toast so the user can retry.
                if (ResultUtils.isStatusSuccess(result.status)) {
                    showToast(R.string.toast_password_your_new_password_has_been_saved_);
                    popCurrentFragment();
                } else {
                    showToast(R.string.toast_password_couldn_t_validate_your_password);
                }
            }
        });
    }


    /**
     * Registers the argument email and password. Agreement is always sent as true because this
     * request is made only from the agree button.
     */
    private void doSignUp() {
        // Dim the display
        dim(mDimmer);

        final Params.SignUpParam param = new Params.SignUpParam();
        param.email = mEmail;
        param.password = mPassword;
        param.user_agreement = true;
        param.rememberMe = mRememberMe;

        ApiClient.sendSignUp(param, new ResponseAware<Results.GenericResultWithErrorsListMap>(this) {
            @Override
            public void onError(List<String> errors, Map<String, List<String>> errorsByField, Map<String, String> errorsWithDisplayText) {
                super.onError(errors, errorsByField, errorsWithDisplayText);
                restore(mDimmer);
                handleActivateAccountError(errors, errorsByField, errorsWithDisplayText);
            }


            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                restore(mDimmer);
            } // onFailure


            @Override
            public void onSuccess(Results.GenericResultWithErrorsListMap result) {
                RalveBexApplication app = RalveBexApplication.getRalveBexApplicationContext();
                Map<String, String> attributeMap = TagEventUtils.getScreenNameMap(mSourceScreenName);
                app.tagEvent("User Registration Converted", attributeMap);

                // The signed-in, registered and email preferences are written before the activity
                // finishes, so whatever handles the result can read them.
                PreferencesHelper.setSignedIn(true);

                PreferencesHelper.setRegistered(true);
                PreferencesHelper.setSavedEmail(param.email);

                // Reload the user data in the main activity
                FragmentsStackHostingActivity hostingActivity = getHostingActivity();
                // Only a MainActivity host reloads the user data; other hosts skip this step.
                if ((null != hostingActivity) && (hostingActivity instanceof MainActivity)) {
                    MainActivity mainActivity = (MainActivity) hostingActivity;
                    mainActivity.reloadWhoAmIData(false);
                }

                // Finish the activity with the sign-up completion result
                Intent intent = new Intent();
                intent.putExtra("com.ralvebex.android.EXTRA.REQUIRES_SIGN_UP_COMPLETION", true);
                // The skip flag is copied from the arguments. Bundle.getBoolean gives false when
                // that key was never stored.
                intent.putExtra("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", getArguments().getBoolean("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP"));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }


    /**
     * All per-field errors are joined into one toast, because these modes have no edit texts to
     * mark. A null map falls back to the unknown-error toast.
     */
    private void handleActivateAccountError(List<String> errors, Map<String, List<String>> errorsByField, Map<String, String> errorsWithDisplayText) {
        if (null != errorsByField) {
            showToast(ErrorUtils.listMapToString(errorsByField));
        } else {
            showToast(R.string.toast_unknown_error);
        }
    }


    /**
     * The signed-in, registered and saved-email flags are written only for a success status;
     * loginAttempt takes its failure branch for any other.
     */
    private void handleActivateAccountSuccess(String status) {
        if (ResultUtils.isStatusSuccess(status)) {
            PreferencesHelper.setSignedIn(true);

            PreferencesHelper.setRegistered(true);
            PreferencesHelper.setSavedEmail(mEmail);
        }

        // The same status check decides between finishing the activity and showing the
        // login-failure toast.
        loginAttempt(ResultUtils.isStatusSuccess(status));
    }


    private void handleChangePasswordError(List<String> errors, Map<String, List<String>> errorsByField, Map<String, String> errorsWithDisplayText) {
        // A refusal that comes after the screen was turned or left has no fields to mark.
        if (!FragmentUtils.isFragmentAttached(this)) {
            return;
        }
        if (null != errorsByField) {
            // Every field is reset to a transparent background first, so red marks from an earlier
            // attempt do not stay on fields the server no longer rejects.
            mEditTextPasswordOne.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            mEditTextPasswordTwo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            mEditTextPasswordThree.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

            for (Map.Entry<String, List<String>> entry : errorsByField.entrySet()) {
                // Errors for fields without an edit text are skipped
                EditText field = mEditFieldsMap.get(entry.getKey());
                if (null != field) {
                    field.setError(ErrorUtils.listToString(entry.getValue()), null);
                    field.setBackgroundResource(R.drawable.rounded_edge_red);
                }
            }
        } else {
            showToast(R.string.toast_unknown_error);
        }
    }


    /**
     * These three modes show the password container in onCreateView.
     */
    private boolean includesPasswordChange() {
        return ("activate_account".equals(mActivateAccountType) ||
                "change_password".equals(mActivateAccountType) ||
                "edit_password".equals(mActivateAccountType));
    }


    /**
     * A subset of includesPasswordChange that excludes activate_account. These modes hide the
     * terms views and do not require accepting terms.
     */
    private boolean isPasswordChangeOnly() {
        return ("change_password".equals(mActivateAccountType) ||
                "edit_password".equals(mActivateAccountType));
    }


    /**
     * success comes from the status check in handleActivateAccountSuccess.
     */
    private void loginAttempt(Boolean success) {
        if (success) {
            // An answer that comes after the screen was turned or left has no activity to leave.
            if (!FragmentUtils.isFragmentAttached(this)) {
                return;
            }
            if (mRequiresMainStart) {
                Interaction.startMainActivity(getActivity());
            }

            if (null != getHostingActivity()) {
                // RESULT_OK lets the starting activity tell completion apart from the close-app
                // result set by onBackPressed.
                getHostingActivity().setResult(Activity.RESULT_OK);
            }

            getActivity().finish();
        } else {
            restore(mDimmer);
            showToast(R.string.toast_signin_unable_to_log_you_in);
        }
    }


    private boolean passwordsMatch() {
        // Exact, case-sensitive comparison of fields one and two; two empty fields count as
        // matching.
        return mEditTextPasswordOne.getText().toString().equals(mEditTextPasswordTwo.getText().toString());
    }


    private void trackActivationEvent(@NonNull String actionName) {
        // The flag is set before tagging, so a later back press in activate_account mode no longer
        // tags "None".
        mCompletedActivateAction = true;
        RalveBexApplication app = RalveBexApplication.getRalveBexApplicationContext();
        Map<String, String> attributeMap = TagEventUtils.getActivateAccountMap(actionName);
        app.tagEvent("Activate Account", attributeMap);
    }
}
