/*
 * Shows a prompt screen with an optional image and two buttons whose roles depend on a content
 * type passed in the arguments. newInstance packs the image, title, type and source screen into
 * the arguments bundle. onCreate reads them back and, for the account-required type, logs a
 * sign-in-viewed event, and onCreateView then wires the buttons. Account-required buttons replace
 * this fragment with the sign-in or sign-up screen on the hosting activity. Insurance-pending
 * buttons finish the activity with a cancelled result, or with an OK result once the user confirms
 * in a dialog.
 */
package com.ralvebex.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.TagEventUtils;

public class ActionPromptFragment extends HostingActivityAccessorFragment {

	/**
	 * Used both as the fragment tag and as the analytics screen name.
	 */
	private static final String FRAGMENT_TAG = "ActionPromptFragment";

	// Arguments
	private int mTitleRes;
	private int mImageRes;
	private int mType;
	private String mSourceScreenName;

	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	public String getAnalyticsTag() {
		return FRAGMENT_TAG;
	}

	@Override
	public int getTitleResId() {
		// Reads the title resource from the arguments; it is 0 until onCreate has run.
		return mTitleRes;
	}

	/**
	 * Creates an instance of ActionPromptFragment.
	 *
	 * @return ActionPromptFragment
	 */
	public static ActionPromptFragment newInstance(@DrawableRes int imageRes, @StringRes int titleRes, int type, String sourceScreenName) {
		// Values travel in the arguments bundle so they are still available when the fragment is
		// recreated with its no-argument constructor.
		ActionPromptFragment fragment = new ActionPromptFragment();
		Bundle args = new Bundle();
		args.putInt("com.ralvebex.android.EXTRA.LOGO_RES_ID", imageRes);
		args.putInt("com.ralvebex.android.EXTRA.NAME", titleRes);
		args.putInt("com.ralvebex.android.EXTRA.CONTENT_TYPE", type);
		args.putString("com.ralvebex.android.EXTRA.SOURCE_SCREEN", sourceScreenName);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates an instance of ActionPromptFragment of the account-required type.
	 *
	 * @return ActionPromptFragment
	 */
	public static ActionPromptFragment newInstance(@DrawableRes int imageRes, @StringRes int titleRes, String sourceScreenName) {
		// Fixes the type to account-required, which is the only type that logs the sign-in event.
		return newInstance(imageRes, titleRes, ActionPromptActivity.CONTENT_TYPE_ACCOUNT_REQUIRED, sourceScreenName);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Fields are read from the arguments, so the fragment must be created through newInstance;
		// otherwise getArguments returns null and these reads fail.
		super.onCreate(savedInstanceState);

		// Set fields
		mImageRes = getArguments().getInt("com.ralvebex.android.EXTRA.LOGO_RES_ID");
		mTitleRes = getArguments().getInt("com.ralvebex.android.EXTRA.NAME");
		mType = getArguments().getInt("com.ralvebex.android.EXTRA.CONTENT_TYPE");
		mSourceScreenName = getArguments().getString("com.ralvebex.android.EXTRA.SOURCE_SCREEN");

		// Logged on every onCreate, including when the fragment is recreated, with the source
		// screen passed along.
		if (ActionPromptActivity.CONTENT_TYPE_ACCOUNT_REQUIRED == mType) {
			RalveBexApplication.getRalveBexApplicationContext().tagEvent("Sign In Viewed", TagEventUtils.getSignInViewedMap("Account Required", mSourceScreenName));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_action_prompt, container, false);

		TextView labelTitle = (TextView) rootView.findViewById(R.id.label_title);
		DebugUtils.setDebugContentDescription(labelTitle, "label_title");

		TextView labelSubtitle = (TextView) rootView.findViewById(R.id.label_subtitle);
		DebugUtils.setDebugContentDescription(labelSubtitle, "label_subtitle");

		Button buttonLeft = (Button) rootView.findViewById(R.id.button_left);
		DebugUtils.setDebugContentDescription(buttonLeft, "button_left");

		Button buttonRight = (Button) rootView.findViewById(R.id.button_right);
		DebugUtils.setDebugContentDescription(buttonRight, "button_right");

		ImageView logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
		TextView extraInfoLabel = (TextView) rootView.findViewById(R.id.label_extra_info);
		DebugUtils.setDebugContentDescription(extraInfoLabel, "label_extra_info");
		DebugUtils.setDebugContentDescription(logoImage, "image_logo");

		// An image resource of 0 means no image, so the layout's default image stays.
		if (mImageRes != 0) {
			logoImage.setImageResource(mImageRes);
		}

		if (ActionPromptActivity.CONTENT_TYPE_ACCOUNT_REQUIRED == mType) {
			setAccountRequiredButtons(buttonLeft, buttonRight);
		} else if (ActionPromptActivity.CONTENT_TYPE_INSURANCE_PENDING == mType) {
			setInsurancePendingElements(rootView, buttonLeft, buttonRight);
		} else {
			// Any other type fails the debug assertion, and both buttons are left without
			// listeners.
			DebugUtils.checkAssert(false);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen is tagged on every resume, not only the first.
		RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
	}

	private void setAccountRequiredButtons(Button leftButton, Button rightButton) {
		// Login button
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignInFragment fragment = SignInFragment.newInstance(false, mSourceScreenName, false);
				// Swaps in the sign-in screen on the hosting activity, carrying the source screen
				// forward for its own tracking.
				replaceFragmentOnHostingActivity(fragment, "SignInFragment", true);
			}
		});

		// Register button
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignUpFragment fragment = SignUpFragment.newInstance(false, mSourceScreenName, false);
				replaceFragmentOnHostingActivity(fragment, "SignUpFragment", true);
			}
		});
	}

	private void setInsurancePendingElements(View rootView, Button leftButton, Button rightButton) {
		// Back button
		leftButton.setText(R.string.button_back);
		// Leaving without editing reports RESULT_CANCELED to the caller.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Just go back
				finishActivityWithResult(Activity.RESULT_CANCELED);
			}
		});

		// Cancel processing
		rightButton.setText(R.string.button_edit);
		rightButton.setBackgroundResource(R.drawable.rounded_edge_blue_ocean_with_border);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Show confirmation dialog
				RalveBexConfirmationFragment confirmationFragment = RalveBexConfirmationFragment.newInstance(getString(R.string.message_insuranceedit_cancel_request), getString(R.string.button_yes), getString(R.string.button_no));
				// Only confirmation finishes the activity, with RESULT_OK; declining just closes
				// the dialog and keeps this screen.
				confirmationFragment.setOnConfirmationListener(new RalveBexConfirmationFragment.OnConfirmationListener() {
					@Override
					public void onConfirmation() {
						// Cancel insurance processing
						finishActivityWithResult(Activity.RESULT_OK);
					}
				});

				// Shown through the activity's support fragment manager under a fixed tag.
				confirmationFragment.show(getActivity().getSupportFragmentManager(), "confirm_cancel_insurance_processing");
			}
		});


		// Hide title
		rootView.findViewById(R.id.label_title).setVisibility(View.GONE);
		// Set subtitle text
		TextView subtitleLabel = (TextView) rootView.findViewById(R.id.label_subtitle);
		// In this mode the title is hidden and the subtitle carries the processing message.
		subtitleLabel.setText(R.string.label_currently_processing_insurance);

		// Set extra info text
		TextView extraInfoLabel = (TextView) rootView.findViewById(R.id.label_extra_info);
		extraInfoLabel.setText(R.string.label_allow_up_to_24_hours);
		// The extra-info label is made visible only in the insurance-pending case.
		extraInfoLabel.setVisibility(View.VISIBLE);
	}

	private void finishActivityWithResult(int result) {
		// The result must be set before finish so that it is delivered to the activity that
		// started this one.
		getActivity().setResult(result);
		getActivity().finish();
	}
}
