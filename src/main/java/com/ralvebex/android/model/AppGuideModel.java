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
     * Every field stays null unless the chosen guide type sets it, so each getter must be
     * null-checked.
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
        // Each case sets only what its guide displays. The number on each case is what callers
        // pass as guideType.
        switch(guideType)
        {
            case 0: // dashboard
            {
                mTitle = context.getString(R.string.app_guide_dashboard_title);
                mSubtitle = context.getString(R.string.app_guide_dashboard_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_dashboard_button);
                mButtonOneTitle = context.getString(R.string.app_guide_dashboard_register_button);
                mButtonTwoTitle = context.getString(R.string.app_guide_dashboard_tour_button);
                break;
            }
            // The prices guide has a dismiss button only.
            case 1: // prices
            {
                mTitle = context.getString(R.string.app_guide_prices_title);
                mSubtitle = context.getString(R.string.app_guide_prices_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_prices_button);
                break;
            }
            case 2: // savings
            {
                mTitle = context.getString(R.string.app_guide_savings_title);
                mSubtitle = context.getString(R.string.app_guide_savings_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_savings_button);
                mButtonOneTitle = context.getString(R.string.app_guide_savings_questions_button);
                break;
            }
            case 3: // conditions
            {
                mTitle = context.getString(R.string.app_guide_conditions_title);
                mSubtitle = context.getString(R.string.app_guide_conditions_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_conditions_button);
                break;
            }
            // These three types share the title and buttons. Only the subtitle differs: 5 uses the
            // phone message, 6 the e-mail message, and 4 the general one.
            case 4: // contact us success
            case 5: // contact us success, by phone
            case 6: // contact us success, by e-mail
            {
                if(guideType == 5)
                {
                    mSubtitle = context.getString(R.string.contact_us_success_message_phone);
                }
                else if(guideType == 6)
                {
                    mSubtitle = context.getString(R.string.contact_us_success_message_email);
                }
                else
                {
                    mSubtitle = context.getString(R.string.contact_us_success_message);
                }

                mTitle = context.getString(R.string.contact_us_success_title);
                mButtonDismissTitle = context.getString(R.string.contact_us_success_button);
                // Button one shows the support phone number string as its label.
                mButtonOneTitle = context.getString(R.string.support_phone_number);
                break;
            }
            case 7: // rate app prompt
            {
                mTitle = context.getString(R.string.label_rate_app_prompt_title);
                mSubtitle = context.getString(R.string.label_rate_app_prompt_subtitle);
                // Here the dismiss button carries the rate label, and button one carries the later
                // label.
                mButtonDismissTitle = context.getString(R.string.button_rate_app_prompt_rate);
                mButtonOneTitle = context.getString(R.string.button_rate_app_prompt_later);
                break;
            }

            case 8: // account required
            {
                mTitle = context.getString(R.string.app_guide_account_required_title);
                mSubtitle = context.getString(R.string.app_guide_account_required_message);
                mButtonDismissTitle = context.getString(R.string.app_guide_account_later_button);
                mButtonOneTitle = context.getString(R.string.app_guide_account_sign_in_button);
                mButtonTwoTitle = context.getString(R.string.app_guide_account_register_button);
                break;
            }

            case 9: // app security
            {
                mTitle = context.getString(R.string.app_guide_security_title);
                mSubtitle = context.getString(R.string.app_guide_security_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_security_got_it_button);
                // OptionsMenuHandler opens the privacy policy help when this button is tapped.
                mButtonOneTitle = context.getString(R.string.app_guide_security_privacy_button);
                break;
            }

            // This guide has no title. It is the only type that sets a drawable.
            case 10: // contextual menu
            {
                mSubtitle = context.getString(R.string.app_guide_context_menu_body);
                mButtonDismissTitle = context.getString(R.string.app_guide_context_menu_got_it_button);
                mDrawable = ContextCompat.getDrawable(context, R.drawable.contextualmenu);
                break;
            }

            // Any other value, including numbers outside 0 to 10, leaves every field null.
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
        return mButtonOneTitle;
    }

    @Nullable
    public String getButtonTwoTitle()
    {
        return mButtonTwoTitle;
    }

    @Nullable
    public Drawable getDrawable()
    {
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
        return mTitle;
    }
}
