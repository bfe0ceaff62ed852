package com.ralvebex.android.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.utils.Interaction;

/**
 * The app guide shown on the first visit of the dashboard: button one registers, button two
 * opens the first-run app tour, dismiss only closes it.
 */
public class FirstTimeWelcomeFragment extends AppGuideFragment implements AppGuideFragment.AppGuideOnClickListener
{
    private static final String SOURCE_SCREEN = "Dashboard";

    /**
     * @param appGuideInstance which app guide to show; the dashboard passes APP_GUIDE_INSTANCE_DASHBOARD
     */
    public static FirstTimeWelcomeFragment newInstance(@AppGuideInstance int appGuideInstance)
    {
        final FirstTimeWelcomeFragment fragment = new FirstTimeWelcomeFragment();
        final Bundle args = new Bundle();
        args.putInt("com.ralvebex.android.EXTRA.APP_GUIDE_INSTANCE", appGuideInstance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setAppGuideOnClickListener(this);
    }

    @Override
    public void onDismissButtonClick()
    {
    }

    @Override
    public void onOptionalButtonOneClick()
    {
        final Activity activity = getActivity();
        if (activity != null)
        {
            Interaction.startActionPromptActivity(activity, ActionPromptActivity.CONTENT_TYPE_SIGN_UP, false, SOURCE_SCREEN);
        }
    }

    @Override
    public void onOptionalButtonTwoClick()
    {
        final Activity activity = getActivity();
        if (activity != null)
        {
            Interaction.startActionPromptActivity(activity, ActionPromptActivity.CONTENT_TYPE_TOUR, false, SOURCE_SCREEN);
        }
    }
}
