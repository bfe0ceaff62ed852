/*
 * A contact-us screen: the user writes a message body, can pick phone or email as a reply channel
 * on a ViewSwitcher, types an address, and sends it all with ApiClient.sendFeedback. mContactType
 * is set by the phone and email buttons and reset by back. It decides which of mContactPhone or
 * mContactEmail the text watcher updates, and which address is sent. While a request is pending
 * the dimmer is shown and the send button disabled. Each callback undoes that only if the fragment
 * is still attached. On success an AppGuideFragment dialog appears, and dismissing it notifies the
 * listener and pops this fragment.
 */
package com.ralvebex.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.AppUtils;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.ErrorUtils;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.TagEventUtils;
import com.ralvebex.android.utils.WidgetUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

public class SendMessageFragment extends HostingActivityAccessorFragment implements TextWatcher,
        AppGuideFragment.AppGuideOnClickListener {
    /**
     * Source-only IntDef that lets lint check that mContactType holds one of the three
     * CONTACT_TYPE constants; it has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            CONTACT_TYPE_NONE,
            CONTACT_TYPE_PHONE,
            CONTACT_TYPE_EMAIL
    })
    public @interface ReplyType {
    }

    private static final int CONTACT_TYPE_NONE = 0;
    private static final int CONTACT_TYPE_PHONE = 1;
    private static final int CONTACT_TYPE_EMAIL = 2;
    @Bind(R.id.label_send_message_title)
    TextView mLabelSendMessageTitle;
    public static final String FRAGMENT_TAG = "SendMessageFragment";
    @Bind(R.id.body)
    EditText mEditBody;
    @Bind(R.id.container_body)
    View mContainerBody;
    @Bind(R.id.dimmer)
    FrameLayout mDimmer;
    @Bind(R.id.scrollview)
    ScrollView mScrollView;
    @Bind(R.id.view_switcher)
    ViewSwitcher mViewSwitcher;
    @Bind(R.id.button_contact_phone)
    LinearLayout mButtonContactPhone;
    @Bind(R.id.button_contact_email)
    LinearLayout mButtonContactEmail;
    @Bind(R.id.button_back)
    TextView mButtonBack;
    @Bind(R.id.label_contact_type)
    TextView mLabelEnterInfo;
    @Bind(R.id.edit_enter_contact_info)
    EditText mEditTextEnterContactInfo;
    /**
     * Not bound by annotation; onCreateView looks it up through findButtonById, since the send
     * button comes from an included button layout.
     */
    private Button mButtonSend;
    private final Handler mHandler = new Handler();
    /**
     * Reply channel chosen on the switcher; NONE means the feedback is sent with no contact type
     * or address.
     */
    @ReplyType
    private int mContactType = CONTACT_TYPE_NONE;
    /**
     * Set to true once the user focuses the body, sends, or taps call; onDestroy then skips the
     * "Back" analytics event, so only leaving without engaging counts as a back.
     */
    private boolean mIgnoreBackForAnalytics = false;
    /**
     * Prefilled from the saved email when signed in, then kept in step with the contact field by
     * afterTextChanged.
     */
    @Nullable
    private String mContactEmail;
    @Nullable
    private String mContactPhone;
    @Nullable
    private SendMessageListener mSendMessageListener = null;

    /**
     * Sets an empty Bundle so getArguments() is non-null even though no arguments are used.
     */
    public static SendMessageFragment newInstance() {
        final SendMessageFragment instance = new SendMessageFragment();
        instance.setArguments(new Bundle());
        return instance;
    }

    // Interface definitions

    public interface SendMessageListener {
        public void onSendMessageComplete();
    }

    // Listener interface related methods

    public void setSendMessageListener(SendMessageListener listener) {
        mSendMessageListener = listener;
    }

    // Fragment lifecycle

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view =
                inflater.inflate(R.layout.fragment_send_message, container, false);

        // Perform view injection

        ButterKnife.bind(this, view);

        DebugUtils.setDebugContentDescription(mLabelSendMessageTitle, "label_send_message_title");
        DebugUtils.setDebugContentDescription(mEditBody, "edit_message_body");

        // Pre-populate some fields

        if (PreferencesHelper.isSignedIn()) {
            // Only a non-empty saved email of a signed-in user is used; otherwise mContactEmail
            // stays null and the email field opens blank.
            final String savedEmail = PreferencesHelper.getSavedEmail();
            if (savedEmail != null && savedEmail.length() > 0) {
                mContactEmail = savedEmail;
            }
        }

        // Make sure the dimmer is invisible

        restore(mDimmer);

        // Let's make sure that when the user focuses on the body, it
        // is positioned at the top of the screen.

        mEditBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    RalveBexApplication.getRalveBexApplicationContext().tagEvent("Contact Us Action",
                            TagEventUtils.getContactUsActionEventMap("Message Engaged"));
                    mIgnoreBackForAnalytics = true;
                    if (mScrollView != null && FragmentUtils.isFragmentAttached(
                            SendMessageFragment.this)) {
                        // The scroll is posted 100 ms later instead of run at once; because unbind
                        // may null mScrollView in the meantime, the runnable checks it again
                        // before use.
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (mScrollView != null) {
                                    // Scrolls so the top of the body container sits at the top of
                                    // the scroll view.
                                    mScrollView.smoothScrollTo(0, mContainerBody.getTop());
                                }
                            }
                        }, 100);
                    }
                }
            }
        });

        // Fade animations for moving between the reply-choice page and the address-entry page.
        mViewSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        mViewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));

        // This fragment is the watcher, so every edit of the contact field, typed or set in code,
        // goes through beforeTextChanged and afterTextChanged.
        mEditTextEnterContactInfo.addTextChangedListener(this);

        mButtonSend = findButtonById(view, R.id.bSend);
        mButtonSend.setText(R.string.button_contact_send);
        DebugUtils.setDebugContentDescription(mButtonSend, "layout_button_green");

        // The included send button's chevron is hidden, leaving only the label.
        findChevronViewById(view, R.id.bSend).setVisibility(View.GONE);

        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendButtonPressed();
            }
        });

        // Phone and email buttons share the same two-line layout, so their second label and icon
        // are filled in here per button.
        TextView label = ButterKnife.findById(mButtonContactPhone, R.id.label_line_two);
        label.setText(R.string.contact_us_reply_contact_me_by_phone);

        label = ButterKnife.findById(mButtonContactEmail, R.id.label_line_two);
        label.setText(R.string.contact_us_reply_contact_me_by_email);

        ImageView imgView = ButterKnife.findById(mButtonContactPhone, R.id.image_icon);
        imgView.setImageResource(R.drawable.icon_contact_phone);

        imgView = ButterKnife.findById(mButtonContactEmail, R.id.image_icon);
        imgView.setImageResource(R.drawable.icon_contact_email);

        DebugUtils.setDebugContentDescription(ButterKnife.findById(mViewSwitcher, R.id.label_send_message_reply_prompt_title), "label_send_message_reply_prompt_title");

        DebugUtils.setDebugContentDescription(mButtonContactPhone, "button_two_line_plus_icon_blue_large");
        DebugUtils.setDebugContentDescription(ButterKnife.findById(mButtonContactPhone, R.id.label_line_two), "label_line_two");
        DebugUtils.setDebugContentDescription(ButterKnife.findById(mButtonContactPhone, R.id.image_icon), "image_icon");

        DebugUtils.setDebugContentDescription(mButtonContactEmail, "button_two_line_plus_icon_blue_large");
        DebugUtils.setDebugContentDescription(ButterKnife.findById(mButtonContactEmail, R.id.label_line_two), "label_line_two");
        DebugUtils.setDebugContentDescription(ButterKnife.findById(mButtonContactEmail, R.id.image_icon), "image_icon");

        DebugUtils.setDebugContentDescription(mButtonBack, "button_back");

        DebugUtils.setDebugContentDescription(mLabelEnterInfo, "label_contact_type");
        DebugUtils.setDebugContentDescription(mEditTextEnterContactInfo, "edit_enter_contact_info");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags the screen on every resume, not once per creation.
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, which is why the async callbacks check attachment
        // before touching views.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!mIgnoreBackForAnalytics) {
            RalveBexApplication.getRalveBexApplicationContext().tagEvent("Contact Us Action",
                    TagEventUtils.getContactUsActionEventMap("Back"));
        }
    }

    // Button clicks

    @OnClick(R.id.button_back)
    void backButtonPressed() {
        // Resetting to NONE means a message sent from the first page carries no contact details,
        // even if an address was typed earlier.
        clearContactAddressError();
        mContactType = CONTACT_TYPE_NONE;
        mViewSwitcher.showPrevious();
    }

    @OnClick(R.id.button_contact_phone)
    void phoneButtonPressed() {
        // The type is set before setText below, so the afterTextChanged triggered by that setText
        // stores the text into mContactPhone and not mContactEmail.
        mContactType = CONTACT_TYPE_PHONE;
        mLabelEnterInfo.setText(R.string.contact_us_send_message_enter_phone);
        mEditTextEnterContactInfo.setHint(R.string.contact_us_send_message_enter_phone_placeholder);
        // A phone input type brings up a numeric keypad for the address.
        mEditTextEnterContactInfo.setInputType(InputType.TYPE_CLASS_PHONE);
        if (mContactPhone != null) {
            mEditTextEnterContactInfo.setText(mContactPhone);
        } else {
            mEditTextEnterContactInfo.setText("");
        }
        mViewSwitcher.showNext();
    }

    @OnClick(R.id.button_contact_email)
    void emailButtonPressed() {
        // Set before setText so the watcher writes the prefilled or blank text back into
        // mContactEmail.
        mContactType = CONTACT_TYPE_EMAIL;
        mLabelEnterInfo.setText(R.string.contact_us_send_message_enter_email);
        mEditTextEnterContactInfo.setHint(R.string.contact_us_send_message_enter_email_placeholder);
        mEditTextEnterContactInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (mContactEmail != null) {
            mEditTextEnterContactInfo.setText(mContactEmail);
        } else {
            mEditTextEnterContactInfo.setText("");
        }
        mViewSwitcher.showNext();
    }

    private void sendButtonPressed() {

        clearContactAddressError();

        String messageError = null;

        // An empty body is the only validation; the contact address is not checked locally.
        if (mEditBody.getText().toString().length() < 1) {
            messageError = getString(R.string.toast_contact_invalid_message);
        }

        if (messageError != null && getView() != null) {
            final Snackbar snackbar = Snackbar.make(getView(), messageError, Snackbar.LENGTH_LONG);
            WidgetUtils.styleSnackBarForError(snackbar);
            snackbar.show();
        } else {
            RalveBexApplication.getRalveBexApplicationContext().tagEvent("Contact Us Action",
                    TagEventUtils.getContactUsActionEventMap("Message Sent"));
            mIgnoreBackForAnalytics = true;

            // The dimmer and disabled button block a second submission until one of the three
            // callbacks runs.
            dim(mDimmer);
            mButtonSend.setEnabled(false);

            final String appVersion = AppUtils.getAppVersion(getActivity(),
                    getString(R.string.label_help_unknown));
            // The subject is the localized subject text with the app version appended, or the
            // "unknown" label when the version cannot be read.
            final String subject = getActivity().getString(R.string.contact_us_message_subject) + appVersion;

            final String messageBody = mEditBody.getText().toString();
            String contactType = null;
            String contactAddress = null;

            switch (mContactType) {
                case CONTACT_TYPE_EMAIL:
                    contactType = "email";
                    contactAddress = mContactEmail;
                    break;
                case CONTACT_TYPE_PHONE:
                    contactType = "phone";
                    contactAddress = mContactPhone;
                    break;
                case CONTACT_TYPE_NONE:
                    break;
            }

            ApiClient.sendFeedback(subject,
                    messageBody,
                    contactType,
                    contactAddress,
                    new ResponseAware<Results.GenericResult>(this) {

                        @Override
                        public void onError(List<String> errors,
                                            Map<String, List<String>> errorDetails,
                                            Map<String, String> originalQueryData) {

                            // The base class handles the error first; the rest touches views, so
                            // it returns early once the fragment is detached.
                            super.onError(errors, errorDetails, originalQueryData);

                            if (!FragmentUtils.isFragmentAttached(SendMessageFragment.this)) {
                                return;
                            }

                            mButtonSend.setEnabled(true);

                            // The error message by default will point to the contact
                            // address field.

                            final String errorMessage =
                                    ErrorUtils.listMapToString(errorDetails);

                            if (errorMessage.length() > 0) {
                                View theView = getView();
                                Snackbar snackbar;
                                if (theView != null) {
                                    snackbar = Snackbar.make(theView, errorMessage, Snackbar.LENGTH_LONG);
                                    WidgetUtils.styleSnackBarForError(snackbar);
                                    snackbar.show();
                                }

                                mEditTextEnterContactInfo.setError(errorMessage, null);
                                mEditTextEnterContactInfo.setBackgroundResource(R.drawable.rounded_edge_red);
                            }

                            // The dimmer is lifted whether or not there was an error message to
                            // show.
                            restore(mDimmer);
                        }

                        @Override
                        public void onFailure(final int statusCode,
                                              final String errorString) {

                            super.onFailure(statusCode, errorString);
                            if (!FragmentUtils.isFragmentAttached(SendMessageFragment.this)) {
                                return;
                            }
                            // A failure only re-enables sending and lifts the dimmer; unlike
                            // onError, it shows no message here.
                            mButtonSend.setEnabled(true);

                            restore(mDimmer);
                        }

                        @Override
                        public void onSuccess(final Results.GenericResult result) {
                            if (!FragmentUtils.isFragmentAttached(SendMessageFragment.this)) {
                                return;
                            }
                            // The body is cleared only on success, so after an error or failure
                            // the user can resend the same text.
                            mEditBody.setText("");
                            mButtonSend.setEnabled(true);

                            restore(mDimmer);

                            showSuccessPopup();
                        }
                    });
        }
    }

    private void showSuccessPopup() {
        // Without a hosting activity there is no fragment manager, so no popup is shown and
        // finishFlow is never reached.
        if (getHostingActivity() != null) {
            // App guide screen to show, chosen by how the user asked to be contacted
            int contactResponseMessageScreen = AppGuideFragment.APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS;

            // The email and phone choices get their own success screens; NONE keeps the generic
            // one.
            if (mContactType == CONTACT_TYPE_EMAIL) {
                contactResponseMessageScreen = AppGuideFragment.APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS_EMAIL;
            } else if (mContactType == CONTACT_TYPE_PHONE) {
                contactResponseMessageScreen = AppGuideFragment.APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS_PHONE;
            }

            final AppGuideFragment helpFragment = AppGuideFragment.newInstance(contactResponseMessageScreen);
            // Registering this fragment routes the dialog's dismiss and optional buttons back to
            // the methods below.
            helpFragment.setAppGuideOnClickListener(this);
            helpFragment.show(getHostingActivity().getSupportFragmentManager(),
                    AppGuideFragment.FRAGMENT_TAG);
        }
    }

    @Override
    public int getTitleResId() {
        // Title resource the hosting activity can show for this screen.
        return R.string.fragment_send_message_title;
    }

    // Text watcher

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any edit, including the programmatic setText in the contact buttons, removes a server
        // error shown on the contact field.
        clearContactAddressError();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any type other than PHONE, NONE included, writes to mContactEmail.
        if (mContactType == CONTACT_TYPE_PHONE) {
            mContactPhone = s.toString();
        } else {
            mContactEmail = s.toString();
        }
    }

    // Miscellaneous tasks

    private void finishFlow() {
        // The listener, if any, is told first; the fragment is then popped from the back stack.
        if (mSendMessageListener != null) {
            mSendMessageListener.onSendMessageComplete();
        }
        popCurrentFragment();
    }

    private void clearContactAddressError() {
        // Passing null removes the error indicator, and background resource 0 removes the red
        // border set in onError.
        mEditTextEnterContactInfo.setError(null, null);
        mEditTextEnterContactInfo.setBackgroundResource(0);
    }

    // Analytics

    @Override
    public String getAnalyticsTag() {
        // Used by onResume for the screen tag and as the source in the call analytics map.
        return "Send Us A Message";
    }

    // AppGuideOnClickListener implementation

    @Override
    public void onDismissButtonClick() {
        // Waits 500 ms on a new main-thread Handler before finishing the flow, so the dismissed
        // dialog can go away before the fragment is popped.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finishFlow();
            }
        }, 500);
    }

    @Override
    public void onOptionalButtonOneClick() {
        final String supportPhoneNumber = getString(R.string.support_phone_number);
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Contact Us Action",
                TagEventUtils.getContactUsActionEventMap("Call"));
        // Marks the session as engaged, so onDestroy does not also log a "Back" event.
        mIgnoreBackForAnalytics = true;

        Map<String, String> callPhoneNumberMap = TagEventUtils.getCallPhoneNumberMap(
                getAnalyticsTag(), null, null, supportPhoneNumber);
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Call Phone Number", callPhoneNumberMap);

        // ACTION_DIAL only opens the dialer with the support number filled in; the user still has
        // to start the call.
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + supportPhoneNumber));
        getActivity().startActivity(intent);
    }

    @Override
    public void onOptionalButtonTwoClick() {
    }
}
