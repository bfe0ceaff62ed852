package com.ralvebex.android.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvebex.android.R;
import com.ralvebex.android.databinding.FragmentAppGuideBinding;
import com.ralvebex.android.model.AppGuideModel;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.VersionUtils;

/**
 * AppGuideFragment presents an App Guide based on a specific context.
 */

public class AppGuideFragment extends TransparentDialogFragment
{
    /**
     * App Guide for showing info about the dashboard.
     */
    public static final int                     APP_GUIDE_INSTANCE_DASHBOARD = 0;
    /**
     * App Guide for showing info about the prices screen.
     */
    public static final int                     APP_GUIDE_INSTANCE_PRICES = 1;
    /**
     * App Guide for showing info about the savings screen.
     */
    public static final int                     APP_GUIDE_INSTANCE_SAVINGS = 2;
    /**
     * App Guide for showing info about the conditions screen.
     */
    public static final int                     APP_GUIDE_INSTANCE_CONDITIONS = 3;
    /**
     * App Guide for showing info after the user has contacted us.
     */
    public static final int                     APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS = 4;
    /**
     * App Guide for showing info after the user has contacted us by phone.
     */
    public static final int                     APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS_PHONE = 5;
    /**
     * App Guide for showing info after the user has sent an email.
     */
    public static final int                     APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS_EMAIL = 6;
    /**
     * App Guide for asking the user to rate the app.
     */
    public static final int                     APP_GUIDE_INSTANCE_RATE_APP = 7;

    /**
     * App Guide for showing info about signing in and registering.
     */
    public static final int                     APP_GUIDE_INSTANCE_SIGN_IN_OR_REGISTER = 8;

    /**
     * App Guide for showing info about security.
     */
    public static final int                     APP_GUIDE_INSTANCE_SECURITY = 9;

    /**
     * App Guide for showing info about the context menu.
     */
    public static final int                     APP_GUIDE_INSTANCE_CONTEXT_MENU = 10;

    public static final String                  FRAGMENT_TAG = "AppGuideFragment";

    @Nullable
    private AppGuideOnClickListener             mClickListener;

    /**
     * New instance.
     *
     * @param instance  Which type of app guide we are creating.
     * @return          A new instance of the fragment.
     */

    public static AppGuideFragment newInstance(@AppGuideInstance final int instance)
    {
        // The key written here is the only thing that tells onCreateView which guide to show.
        final AppGuideFragment fragment = new AppGuideFragment();

        final Bundle args = new Bundle();

        // This key string must match the one read back in onCreateView exactly.
        args.putInt("com.ralvebex.android.EXTRA.APP_GUIDE_INSTANCE", instance);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * User tapped the first optional button.
     */

    public void buttonOneClick()
    {
        // The listener is called only if dismiss() returns normally. If dismiss() throws, the
        // button's callback is skipped as well.
        try
        {
            dismiss();

            if (mClickListener != null)
            {
                mClickListener.onOptionalButtonOneClick();
            }
        }
        catch (IllegalStateException e)
        {
            // Ignored, the dialog can no longer be dismissed.
        }
    }

    /**
     * User tapped the second optional button.
     */

    public void buttonTwoClick()
    {
        try
        {
            dismiss();

            if (mClickListener != null)
            {
                mClickListener.onOptionalButtonTwoClick();
            }
        }
        catch (IllegalStateException e)
        {
            // Ignored, the dialog can no longer be dismissed.
        }
    }

    /**
     * User tapped the dismiss button.
     */

    public void dismissButtonClick()
    {
        // This path has no try/catch, and the listener is notified whatever happens to the
        // dismissal.
        animatedDismiss();

        if (mClickListener != null)
        {
            mClickListener.onDismissButtonClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This flag is tied to the fragment's lifetime, not its view's. It stays true across view
        // recreation until onDestroy clears it.
        PreferencesHelper.setAppGuideIsShowing(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the dialog attaches the root itself.
        final FragmentAppGuideBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_app_guide, container, false);

        // If the key is absent, getInt returns 0, which shows the dashboard guide.
        final int instance = getArguments().getInt("com.ralvebex.android.EXTRA.APP_GUIDE_INSTANCE");

        binding.setPresenter(this);
        // The model builds the guide's content from the instance value. The presenter set above
        // receives the button click calls.
        binding.setModel(new AppGuideModel(getContext(), instance));

        DebugUtils.setDebugContentDescription(binding.appGuideFrame, "app_guide");
        DebugUtils.setDebugContentDescription(binding.labelTitle, "label_title");
        DebugUtils.setDebugContentDescription(binding.labelSubtitle, "label_subtitle");
        DebugUtils.setDebugContentDescription(binding.buttonOptionalOne, "button_optional_one");
        DebugUtils.setDebugContentDescription(binding.labelOptionalButtonOneTitle, "label_optional_button_one_title");
        DebugUtils.setDebugContentDescription(binding.buttonOptionalTwo, "button_optional_two");
        DebugUtils.setDebugContentDescription(binding.labelOptionalButtonTwoTitle, "label_optional_button_two_title");
        DebugUtils.setDebugContentDescription(binding.buttonDismiss, "button_dismiss");
        DebugUtils.setDebugContentDescription(binding.labelDismissButtonTitle, "button_dismiss_title");

        final View view = binding.getRoot();

        // Below this API level, the view appears at full opacity with no fade.
        if (VersionUtils.isHigherThanOrEqualToJellyBean())
        {
            // Cheap and easy fade in.

            view.setAlpha(0.0f);
            // The animation starts on its own from alpha 0 to 1, using the default duration.
            view.animate().alpha(1.0f);
        }

        return view;
    }

    @Override
    public void onDestroy()
    {
        // The flag is cleared before super.onDestroy, which pairs it with the set in onCreate.
        PreferencesHelper.setAppGuideIsShowing(false);

        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Set the App Guide's click listener.
     *
     * @param listener The listener that will be notified.
     */

    public void setAppGuideOnClickListener(@Nullable final AppGuideOnClickListener listener)
    {
        // The listener is held only in this field and not in the arguments. A fragment recreated
        // by the framework has no listener until this is called again.
        mClickListener = listener;
    }

    /**
     * The allowed values run from 0 to 10. A new guide needs its constant added both here and to
     * the fields above.
     */
    @IntDef({APP_GUIDE_INSTANCE_DASHBOARD, APP_GUIDE_INSTANCE_PRICES, APP_GUIDE_INSTANCE_SAVINGS, APP_GUIDE_INSTANCE_CONDITIONS,
            APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS, APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS_PHONE, APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS_EMAIL,
            APP_GUIDE_INSTANCE_RATE_APP, APP_GUIDE_INSTANCE_SIGN_IN_OR_REGISTER, APP_GUIDE_INSTANCE_SECURITY, APP_GUIDE_INSTANCE_CONTEXT_MENU})
    public @interface AppGuideInstance
    {

    }

    /**
     * AppGuideOnClickListener delegate for click events within the App Guide.
     */

    public interface AppGuideOnClickListener
    {
        /**
         * The user tapped the first optional button (if available).
         */

        void onOptionalButtonOneClick();

        /**
         * The user tapped the second optional button (if available).
         */

        void onOptionalButtonTwoClick();

        /**
         * The user tapped the dismiss button.
         */

        void onDismissButtonClick();
    }
}
