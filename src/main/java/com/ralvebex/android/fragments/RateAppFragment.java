package com.ralvebex.android.fragments;

import android.os.Bundle;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.utils.PlayServicesUtils;
import com.ralvebex.android.utils.RateAppUtils;
import com.ralvebex.android.utils.TagEventUtils;

/**
 * Rating prompt built on the app guide dialog; it handles the dialog's buttons.
 */
public class RateAppFragment extends AppGuideFragment implements AppGuideFragment.AppGuideOnClickListener
{

	public static final String FRAGMENT_TAG = "RateAppFragment";

	// Set once the user presses one of the prompt's buttons; leaving the prompt otherwise is
	// handled in onDestroy.
	private boolean mUserDismissed = false;

	/**
	 * Resets the open and redeem counters and clears the shown-in-this-version flag set in
	 * onCreate.
	 */
	private void handleRateLater() {
		RateAppUtils.resetOpenCount(getContext());
		RateAppUtils.resetRedeemOfferCount(getContext());
		RateAppUtils.setHasShownInThisVersion(getContext(), false);
	}

	public static RateAppFragment newInstance(@AppGuideInstance int instance) {
		final RateAppFragment fragment = new RateAppFragment();
		final Bundle args = new Bundle();
		args.putInt("com.ralvebex.android.EXTRA.APP_GUIDE_INSTANCE", instance);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marked as shown as soon as it is created, so it stays marked unless handleRateLater
		// clears it.
		RateAppUtils.setHasShownInThisVersion(getContext(), true);
		setAppGuideOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Leaving the prompt without pressing a button is tracked as "Back" and treated like "Remind me later".
		// A rotation destroys the prompt only to show it again.
		if (!mUserDismissed && !getActivity().isChangingConfigurations()) {
			RalveBexApplication.getRalveBexApplicationContext().tagEvent("Rate App Prompt", TagEventUtils.getRateAppMap("Back"));
			handleRateLater();
		}
	}

	@Override
	public void onDismissButtonClick() {
		// Set before leaving for the store, so onDestroy does not also log "Back" and reset the
		// counters.
		mUserDismissed = true;
		RalveBexApplication.getRalveBexApplicationContext().tagEvent("Rate App Prompt", TagEventUtils.getRateAppMap("Rate App"));

		PlayServicesUtils.launchAppStore(getContext());
	}

	@Override
	public void onOptionalButtonOneClick() {
		// Set first so onDestroy does not repeat the reset.
		mUserDismissed = true;
		RalveBexApplication.getRalveBexApplicationContext().tagEvent("Rate App Prompt", TagEventUtils.getRateAppMap("Remind me later"));
		handleRateLater();
	}

	@Override
	public void onOptionalButtonTwoClick() {
	}
}
