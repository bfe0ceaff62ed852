/*
 * Routes options-menu taps from a fragment to actions on that fragment's hosting activity: a
 * sign-in prompt, a sign-out confirmation, the security guide dialog, or pushing the add-pharmacy
 * screen. onOptionsItemSelected reports true only for those four item ids and only while the
 * fragment has a host, so the caller can fall back to its own handling otherwise. signOut only
 * shows a yes/no dialog, and the sign-out request is sent from its confirmation callback. On a
 * successful response the code records an event, clears the signed-in preference, refreshes the
 * host's menu and dashboard, then sends a hello request.
 */
package com.ralvebex.android.handlers;

import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.fragments.AppGuideFragment;
import com.ralvebex.android.fragments.HostingActivityAccessorFragment;
import com.ralvebex.android.fragments.MyPharmaciesAddFragment;
import com.ralvebex.android.fragments.RalveBexConfirmationFragment;
import com.ralvebex.android.interfaces.DashboardListener;
import com.ralvebex.android.utils.AppUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.PreferencesHelper;

public class OptionsMenuHandler
{

    public OptionsMenuHandler()
    {

    }

    /**
     * The result is isHandled, which is set only inside a matched case, so an unknown item id or a
     * detached fragment yields false.
     */
    public boolean onOptionsItemSelected(final @NonNull MenuItem item, final @NonNull HostingActivityAccessorFragment
                                                 fragment)
    {
        final FragmentsStackHostingActivity activity = fragment.getHostingActivity();
        boolean isHandled = false;

        // With no hosting activity nothing is started, because each branch needs the activity for
        // intents, fragment managers or strings.
        if(activity != null)
        {
            switch(item.getItemId())
            {
                case R.id.action_dash_sign_in:
                {
                    // The "Dashboard" string is the label handed to the prompt.
                    Interaction.startActionPromptActivity(activity, ActionPromptActivity.CONTENT_TYPE_SIGN_IN, false, "Dashboard");
                    isHandled = true;
                    break;
                }

                case R.id.action_dash_sign_out:
                {
                    // The null check above guarantees the hosting activity that signOut reads
                    // without checking.
                    signOut(fragment);
                    isHandled = true;
                    break;
                }

                case R.id.menu_item_security:
                {
                    // For this type AppGuideModel supplies a title, body, a dismiss label and a
                    // first optional button, so only the first-button callback does anything here.
                    AppGuideFragment guideFragment = AppGuideFragment
                            .newInstance(AppGuideFragment.APP_GUIDE_INSTANCE_SECURITY);
                    guideFragment.setAppGuideOnClickListener(new AppGuideFragment.AppGuideOnClickListener()
                    {
                        @Override
                        public void onDismissButtonClick()
                        {

                        }

                        @Override
                        public void onOptionalButtonOneClick()
                        {
                            // The first optional button opens the help screen on the privacy page,
                            // titled with the privacy-policy button string.
                            Interaction.startHelpActivity(activity, "https://vendor.example/privacy",
                                    R.string.button_privacy_policy);
                        }

                        @Override
                        public void onOptionalButtonTwoClick()
                        {

                        }
                    });
                    guideFragment.show(activity.getSupportFragmentManager(), "AppGuideFragment");
                    isHandled = true;
                    break;
                }

                case R.id.action_pharmacies_add:
                {
                    // The add screen is pushed onto the host's fragment stack under its class name
                    // as the tag.
                    fragment.addFragmentOnHostingActivity(MyPharmaciesAddFragment.newInstance(),
                            "MyPharmaciesAddFragment");
                    isHandled = true;
                    break;
                }

            }
        }

        return isHandled;
    }

    /**
     * The sign-out of the dashboard's menu and of the drawer; the fragment's hosting activity must
     * be there.
     */
    public void signOut(final @NonNull HostingActivityAccessorFragment fragment)
    {
        final FragmentsStackHostingActivity activity = fragment.getHostingActivity();

        // The message and the yes and no labels are resolved from the activity, so this line needs
        // a non-null host.
        RalveBexConfirmationFragment confirmationFragment = RalveBexConfirmationFragment.newInstance
                (activity.getString(R.string.label_sign_out_confirmation), activity.getString(R.string
                        .button_yes), activity.getString(R.string.button_no));

        confirmationFragment.setOnConfirmationListener(new RalveBexConfirmationFragment
                .OnConfirmationListener()
        {
            @Override
            public void onConfirmation()
            {
                // The request goes out only after the user confirms, and its callback is bound to
                // the fragment.
                ApiClient.sendSignOut(new ResponseAware<Results.GenericResult>(fragment)
                {
                    @Override
                    public void onSuccess(Results.GenericResult response)
                    {
                        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Sign Out", null);
                        // The local signed-in flag is cleared only on a success response, so a
                        // failed request leaves the user shown as signed in.
                        PreferencesHelper.setSignedIn(false);

                        // The host is read again because the response arrives in a later callback,
                        // and the fragment may have lost its activity by then.
                        if(fragment.getHostingActivity() != null)
                        {
                            // Rebuilding the menu makes it reflect the signed-out preference set
                            // just above.
                            fragment.getHostingActivity().invalidateOptionsMenu();

                            // Only hosts that implement DashboardListener are told about the
                            // change, and other hosts just get the refreshed menu.
                            if(fragment.getHostingActivity() instanceof DashboardListener)
                            {
                                ((DashboardListener) fragment.getHostingActivity())
                                        .onDashboardSignInStatusChange();
                            }
                        }

                        // A hello request is sent after sign-out with parameters built from the
                        // activity, and its result is ignored.
                        ApiClient.sendHello(AppUtils.getHelloParams(getActivity()), new
                                ResponseAware<Results.HelloResult>(fragment)
                                {
                                    @Override
                                    public void onSuccess(Results.HelloResult response)
                                    {
                                    }
                                });
                    }
                });
            }
        });

        confirmationFragment.show(activity.getSupportFragmentManager(), "confirm_signout");
    }

}
