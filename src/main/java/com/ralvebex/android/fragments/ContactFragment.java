/*
 * Presents a contact screen with two large two-line buttons: one opens the phone dialer with the
 * support number, the other pushes a send-message screen. Both clicks log analytics events before
 * acting. The fragment registers itself as the send-message screen's listener; once told a message
 * was sent it sets a flag, and the next time it returns to the top it pops itself, so the user
 * leaves the contact screen too. onCreateView fills each button's shared line-one and line-two
 * labels and hides their icons.
 */
package com.ralvebex.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.Map;

public class ContactFragment extends HostingActivityAccessorFragment implements SendMessageFragment.SendMessageListener {
    public final static String FRAGMENT_TAG = "ContactFragment";

    // view bindings
    @Bind(R.id.label_contact_us_title)
    TextView mLabelTitle;

    @Bind(R.id.label_contact_send_us_feedback)
    TextView mLabelSendUsFeedback;

    @Bind(R.id.button_contact_call_us)
    LinearLayout mButtonCall;

    @Bind(R.id.button_contact_send_message)
    LinearLayout mButtonSendMessage;

    @Bind(R.id.dimmer)
    FrameLayout mDimmer;

    // fields
    private boolean mSendMessageComplete = false;

    /**
     * An empty arguments bundle is set even though nothing is passed in.
     */
    public static ContactFragment newInstance() {
        ContactFragment contactFragment;

        contactFragment = new ContactFragment();

        // pass the arguments to the fragment
        Bundle arguments = new Bundle();

        contactFragment.setArguments(arguments);

        return contactFragment;
    }

    /**
     * Invoked from the generated binder's debounced listener when the call button is tapped.
     */
    @OnClick(R.id.button_contact_call_us)
    void callSupport() {

        String phoneNumber = getString(R.string.support_phone_number);

        // track
        RalveBexApplication.getRalveBexApplicationContext().tagEvent(
                "Contact Us Action",
                TagEventUtils.getContactUsActionEventMap("Call"));

        // Records the screen tag and the dialed number; the two middle arguments are left null
        // here.
        Map<String, String> trackingMap = TagEventUtils.getCallPhoneNumberMap(getAnalyticsTag(),
                null,
                null,
                phoneNumber);

        RalveBexApplication.getRalveBexApplicationContext().tagEvent(
                "Call Phone Number",
                trackingMap);

        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call, so
        // the user confirms and no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);

        // The number is taken from the same string resource shown on the button's second line, so
        // display and dial stay in step.
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        getActivity().startActivity(callIntent);
    }

    @Override
    public String getAnalyticsTag() {
        return "Contact Us";
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_contact_us_title;
    }

    @Override
    public void onBackOnTop(Bundle data) {
        super.onBackOnTop(data);

        // The flag is set only by onSendMessageComplete, so coming back from the message screen
        // without sending keeps this screen open.
        if (mSendMessageComplete) {
            // leave the contact layout as well
            popCurrentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_contact, container, false);

        ButterKnife.bind(this, view);

        DebugUtils.setDebugContentDescription(mLabelTitle, "label_title");
        DebugUtils.setDebugContentDescription(mLabelSendUsFeedback, "label_contact_send_us_feedback");
        DebugUtils.setDebugContentDescription(mButtonCall, "button_two_line_blue_large");
        DebugUtils.setDebugContentDescription(mButtonSendMessage, "button_two_line_blue_large");

        TextView lineLabel;

        // Both buttons contain the same row layout, so the line-one and line-two ids are searched
        // within each button to reach the right labels.
        lineLabel = ButterKnife.findById(mButtonCall, R.id.label_line_one);
        lineLabel.setText(R.string.label_contact_call_us_title);

        lineLabel = ButterKnife.findById(mButtonCall, R.id.label_line_two);
        lineLabel.setText(R.string.support_phone_number);

        lineLabel = ButterKnife.findById(mButtonSendMessage, R.id.label_line_one);
        lineLabel.setText(R.string.label_contact_send_message_title);

        lineLabel = ButterKnife.findById(mButtonSendMessage, R.id.label_line_two);
        lineLabel.setText(R.string.label_contact_send_message_message);

        // Both buttons hide their icon slot and show text only.
        View callViewIcon = ButterKnife.findById(mButtonCall, R.id.image_icon);
        callViewIcon.setVisibility(View.GONE);

        View messageViewIcon = ButterKnife.findById(mButtonSendMessage, R.id.image_icon);
        messageViewIcon.setVisibility(View.GONE);

        // The labels are looked up again only to give each one a debug content description.
        View callTitleView = ButterKnife.findById(mButtonCall, R.id.label_line_one);
        View callMessageView = ButterKnife.findById(mButtonCall, R.id.label_line_two);

        DebugUtils.setDebugContentDescription(callTitleView, "label_line_one");
        DebugUtils.setDebugContentDescription(callMessageView, "label_line_two");

        View sendMessageTitleView = ButterKnife.findById(mButtonSendMessage, R.id.label_line_one);

        View sendMessageMessageView = ButterKnife.findById(mButtonSendMessage, R.id.label_line_two);

        DebugUtils.setDebugContentDescription(sendMessageTitleView, "label_line_one");
        DebugUtils.setDebugContentDescription(sendMessageMessageView, "label_line_two");

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {

        super.onResume();

        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    @Override
    public void onSendMessageComplete() {
        // The flag is never cleared, so every later return to the top pops this fragment.
        mSendMessageComplete = true;
    }

    @OnClick(R.id.button_contact_send_message)
    void showSendMessage() {
        SendMessageFragment sendMessageFragment = SendMessageFragment.newInstance();

        // The listener is set before the fragment is added so the completion callback reaches this
        // fragment.
        sendMessageFragment.setSendMessageListener(this);
        addFragmentOnHostingActivity(sendMessageFragment, "SendMessageFragment");
    }
}
