/*
 * Turns an app guide type into the title, subtitle, button labels and optional drawable that the
 * guide dialog shows. The constructor resolves everything from resources once, chosen by type, and
 * the getters only return the stored values. Any field a type does not set stays null, and an
 * unknown type leaves every field null, so a consumer must handle a missing title, subtitle,
 * button or drawable.
 */
package com.ralvebex.android.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.ralvebex.android.R;
import com.ralvebex.android.fragments.AppGuideFragment;

/**
 * Class to centralize all configurations for the {@link AppGuideFragment}
 */
public class AppGuideModel
{
    /**
     * Set for every listed type.
     */
    @Nullable
    private String mButtonDismissTitle;
    @Nullable
    private String mButtonOneTitle;
    @Nullable
    private String mButtonTwoTitle;
    @Nullable
    private Drawable mDrawable;
    @Nullable
    private String mSubtitle;
    @Nullable
    private String mTitle;

    /**
     * Constructor
     *
     * @param context     {@link Context} instance to be used
     * @param guideType   cannot be more than {@link AppGuideFragment.AppGuideInstance}
     */
    public AppGuideModel(final Context context, final @AppGuideFragment.AppGuideInstance int guideType)
    {
        // Each case sets only what its guide displays. The constant on each case is what callers
        // pass as guideType.
        switch(guideType)
        {
            // The dashboard guide sets all five text fields and has no drawable.
            case AppGuideFragment.APP_GUIDE_INSTANCE_DASHBOARD:
            {
                mTitle = context.getString(R.string.app_guide_dashboard_title);
                mSubtitle = context.getString(R.string.app_guide_dashboard_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_dashboard_button);
                mButtonOneTitle = context.getString(R.string.app_guide_dashboard_register_button);
                mButtonTwoTitle = context.getString(R.string.app_guide_dashboard_tour_button);
                break;
            }
            // Prices sets only the title, body and dismiss label, so buttons one and two stay
            // null.
            case AppGuideFragment.APP_GUIDE_INSTANCE_PRICES:
            {
                mTitle = context.getString(R.string.app_guide_prices_title);
                mSubtitle = context.getString(R.string.app_guide_prices_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_prices_button);
                break;
            }
            // Savings adds a first button for questions, and button two stays null.
            case AppGuideFragment.APP_GUIDE_INSTANCE_SAVINGS:
            {
                mTitle = context.getString(R.string.app_guide_savings_title);
                mSubtitle = context.getString(R.string.app_guide_savings_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_savings_button);
                mButtonOneTitle = context.getString(R.string.app_guide_savings_questions_button);
                break;
            }
            // Conditions has the same shape as prices: a title, body and dismiss label only.
            case AppGuideFragment.APP_GUIDE_INSTANCE_CONDITIONS:
            {
                mTitle = context.getString(R.string.app_guide_conditions_title);
                mSubtitle = context.getString(R.string.app_guide_conditions_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_conditions_button);
                break;
            }
            // These three types share the title and buttons. Only the subtitle differs: the phone
            // and e-mail types have their own messages, the plain one the general message.
            case AppGuideFragment.APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS:
            case AppGuideFragment.APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS_PHONE:
            case AppGuideFragment.APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS_EMAIL:
            {
                if(guideType == AppGuideFragment.APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS_PHONE)
                {
                    mSubtitle = context.getString(R.string.contact_us_success_message_phone);
                }
                else if(guideType == AppGuideFragment.APP_GUIDE_INSTANCE_CONTACT_US_SUCCESS_EMAIL)
                {
                    mSubtitle = context.getString(R.string.contact_us_success_message_email);
                }
                else
                {
                    mSubtitle = context.getString(R.string.contact_us_success_message);
                }

                mTitle = context.getString(R.string.contact_us_success_title);
                mButtonDismissTitle = context.getString(R.string.contact_us_success_button);
                // Button one shows the support phone number string, which is the same for all
                // three contact types.
                mButtonOneTitle = context.getString(R.string.support_phone_number);
                break;
            }
            // Here the dismiss button carries the rate label and button one the later label.
            case AppGuideFragment.APP_GUIDE_INSTANCE_RATE_APP:
            {
                mTitle = context.getString(R.string.label_rate_app_prompt_title);
                mSubtitle = context.getString(R.string.label_rate_app_prompt_subtitle);
                mButtonDismissTitle = context.getString(R.string.button_rate_app_prompt_rate);
                mButtonOneTitle = context.getString(R.string.button_rate_app_prompt_later);
                break;
            }

            // Sign-in-or-register fills all five text fields, with the dismiss button as the later
            // choice.
            case AppGuideFragment.APP_GUIDE_INSTANCE_SIGN_IN_OR_REGISTER: // account required
            {
                mTitle = context.getString(R.string.app_guide_account_required_title);
                mSubtitle = context.getString(R.string.app_guide_account_required_message);
                mButtonDismissTitle = context.getString(R.string.app_guide_account_later_button);
                mButtonOneTitle = context.getString(R.string.app_guide_account_sign_in_button);
                mButtonTwoTitle = context.getString(R.string.app_guide_account_register_button);
                break;
            }

            // This is the type the options menu shows for its security item, and its button one
            // opens the privacy page there.
            case AppGuideFragment.APP_GUIDE_INSTANCE_SECURITY:
            {
                mTitle = context.getString(R.string.app_guide_security_title);
                mSubtitle = context.getString(R.string.app_guide_security_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_security_got_it_button);
                mButtonOneTitle = context.getString(R.string.app_guide_security_privacy_button);
                break;
            }

            // Context menu is the only type that sets a drawable, and it has no title.
            case AppGuideFragment.APP_GUIDE_INSTANCE_CONTEXT_MENU:
            {
                mSubtitle = context.getString(R.string.app_guide_context_menu_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_context_menu_got_it_button);
                mDrawable = ContextCompat.getDrawable(context, R.drawable.contextualmenu);
                break;
            }

            // An unknown type sets nothing, so every getter returns null.
            default:
            {
            }
        }
    }

    @Nullable
    public String getButtonDismissTitle()
    {
        return mButtonDismissTitle;
    }

    @Nullable
    public String getButtonOneTitle()
    {
        // Null for the prices, conditions and context menu types.
        return mButtonOneTitle;
    }

    @Nullable
    public String getButtonTwoTitle()
    {
        // Set only for the dashboard and sign-in-or-register types.
        return mButtonTwoTitle;
    }

    @Nullable
    public Drawable getDrawable()
    {
        // Set only for the context menu type.
        return mDrawable;
    }

    @Nullable
    public String getSubtitle()
    {
        return mSubtitle;
    }

    @Nullable
    public String getTitle()
    {
        // Null for the context menu type.
        return mTitle;
    }
}
