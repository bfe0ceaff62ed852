/*
 * Builds the settings screen and routes taps on its entries to the screens behind them.
 * onCreateView sends clicks on the five account entries and the version entry to onClick, which
 * mostly records an analytics event and then pushes the matching fragment onto the hosting
 * activity. The visibility of the account entries follows PreferencesHelper's sign-in state and is
 * worked out again on create, resume, return to the top of the stack and account setup. Deleting
 * an account goes through a survey dialog, whose success callback signs the user out.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.TagEventUtils;

/**
 * Settings section of the drawer. It leads to the account screens that only it opens: message
 * settings, app security, change password, coupon eligibility, delete account, and the app
 * version. The account entries show only while signed in; the version always shows.
 */
public class SettingsFragment extends GenericSectionFragment implements View.OnClickListener {

    /**
     * Entries that need a signed-in user.
     */
    private static final int[] ACCOUNT_ENTRIES = {
            R.id.settings_manage_notifications,
            R.id.settings_app_security,
            R.id.settings_change_password,
            R.id.settings_coupon,
            R.id.settings_delete_account,
    };

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.settings_title;
    }

    @Override
    public int getSectionIconRes() {
        return R.drawable.action_bar_icon_settings;
    }

    @Override
    public String getAnalyticsTag() {
        return "Settings";
    }

    /**
     * Shows the account entries only while signed in.
     */
    private void updateEntries(View root) {
        // getView() is null before onCreateView and after the view is destroyed, so lifecycle
        // callbacks that arrive then change nothing.
        if (root == null) {
            return;
        }
        // The sign-in state is read once per call and applied to all five account entries, so they
        // are always shown or hidden together.
        int visibility = PreferencesHelper.isSignedIn() ? View.VISIBLE : View.GONE;
        for (int id : ACCOUNT_ENTRIES) {
            // Each id in ACCOUNT_ENTRIES must exist in the root passed in, because the lookup
            // result is used without a null check.
            root.findViewById(id).setVisibility(visibility);
        }
    }

    private void tagSettingsAction(String action) {
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Update Account Settings",
                TagEventUtils.getSettingsActionMap(action));
    }

    /**
     * A deleted account is signed out here, and the app starts over at the welcome screen.
     */
    private void showDeleteAccountSurvey() {
        // Without a hosting activity there is no fragment manager to show the survey in, so
        // nothing is created.
        if (getHostingActivity() == null) {
            return;
        }
        DeleteAccountSurveyFragment survey = DeleteAccountSurveyFragment.newInstance();
        survey.setOnDeleteAccountSuccessListener(new DeleteAccountSurveyFragment.OnDeleteAccountListener() {
            @Override
            public void onDeleteAccountSuccess() {
                showToast(R.string.settings_account_deleted);
                // The hosting activity is fetched again when the callback runs, not captured when
                // the dialog opens.
                Interaction.handleLogout(getHostingActivity());
            }

            @Override
            public void onDeleteAccountFailure() {
                showToast(R.string.toast_unknown_error);
            }
        });
        // The survey is a dialog added through the activity's fragment manager, so it sits over
        // the current screen instead of joining the fragment stack.
        survey.show(getHostingActivity().getSupportFragmentManager(), "DeleteAccountSurveyFragment");
    }

    @Override
    public void onClick(View view) {
        // Each case first tags its action where it has one, then opens its screen; an id without a
        // case is ignored.
        switch (view.getId()) {
            case R.id.settings_manage_notifications:
                tagSettingsAction(TagEventUtils.SETTINGS_ACTION_MANAGE_NOTIFICATIONS);
                addFragmentOnHostingActivity(ManageNotificationsFragment.newInstance(),
                        ManageNotificationsFragment.FRAGMENT_TAG);
                break;
            case R.id.settings_app_security:
                tagSettingsAction(TagEventUtils.SETTINGS_ACTION_APP_SECURITY);
                addFragmentOnHostingActivity(AppSecurityFragment.newInstance(), AppSecurityFragment.FRAGMENT_TAG);
                break;
            case R.id.settings_change_password:
                tagSettingsAction(TagEventUtils.SETTINGS_ACTION_CHANGE_PASSWORD);
                // The saved e-mail from PreferencesHelper is passed in, so the password form
                // starts with the signed-in user's address.
                addFragmentOnHostingActivity(ActivateAccountFragment.newInstance(PreferencesHelper.getSavedEmail(),
                        null, getAnalyticsTag(), "edit_password", false, false), ActivateAccountFragment.FRAGMENT_TAG);
                break;
            case R.id.settings_coupon:
                // The edit form loads the saved settings and pops after a save.
                CouponEditFragment couponEditFragment = CouponEditFragment.newInstance(false, true, false);
                couponEditFragment.getArguments().putBoolean("com.ralvebex.android.EXTRA.LOAD_DATA", true);
                addFragmentOnHostingActivity(couponEditFragment, CouponEditFragment.FRAGMENT_TAG);
                break;
            case R.id.settings_delete_account:
                tagSettingsAction(TagEventUtils.SETTINGS_ACTION_DELETE_ACCOUNT);
                showDeleteAccountSurvey();
                break;
            case R.id.settings_app_version:
                addFragmentOnHostingActivity(AppVersionFragment.newInstance(), AppVersionFragment.FRAGMENT_TAG);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Listeners are set even on hidden entries, so an entry works as soon as updateEntries
        // makes it visible.
        for (int id : ACCOUNT_ENTRIES) {
            view.findViewById(id).setOnClickListener(this);
        }
        // The version entry is wired separately because it is not in ACCOUNT_ENTRIES and stays
        // visible when signed out.
        view.findViewById(R.id.settings_app_version).setOnClickListener(this);
        // Visibility is set before the view is returned, so the first layout already matches the
        // sign-in state.
        updateEntries(view);
        return view;
    }

    @Override
    public void onAccountSetupDone(boolean skippedCouponEligibility) {
        super.onAccountSetupDone(skippedCouponEligibility);
        // Account setup can sign the user in, which changes which entries should show.
        updateEntries(getView());
    }

    @Override
    public void onBackOnTop(Bundle data) {
        super.onBackOnTop(data);
        // The screen left on top may have signed the user in or out, so the entries are checked
        // again on return.
        updateEntries(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEntries(getView());
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }
}
