/*
 * Shows passcode and Touch ID settings as rows in a RecyclerView. onCreateView builds the row
 * items and splits them into a list shown at all times (mOffOptions) and a list shown only while a
 * PIN is set (mOptions). refreshData rebuilds the adapter from the state held by SecurityUtils.
 * Taps come back from the adapter through onSecurityButtonTapped and onSecuritySwitchValueChanged,
 * which either start PinActivity for a result or change the Touch ID flag. onActivityResult and
 * onRequestPermissionsResult then save or clear the PIN, force a logout, or refresh. refreshData
 * uses fields that are set only in onCreateView, so it must not run before the view is built.
 */
package com.ralvebex.android.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.PinActivity;
import com.ralvebex.android.adapters.AppSecurityListAdapter;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.SecurityUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.ArrayList;

public class AppSecurityFragment extends HostingActivityAccessorFragment implements AppSecurityListAdapter.OnSecurityItemChangedListener
{
    /**
     * Tag.
     */

    public static final String          FRAGMENT_TAG = "AppSecurityFragment";

    /**
     * Category.
     */

    public static final int             CATEGORY_TYPE = 0;

    /**
     * Switch.
     */

    public static final int             SWITCH_TYPE = 1;

    /**
     * Button
     */

    public static final int             BUTTON_TYPE = 2;

    /**
     * The label on this button switches between enable and disable in refreshData. Taps are
     * matched to it by identity in onSecurityButtonTapped.
     */
    private AppSecurityItem             mEnablePasscodeButton;
    private AppSecurityItem             mTouchIdSwitch;
    private AppSecurityItem             mChangePasscodeButton;
    private AppSecurityListAdapter      mListAdapter;

    /**
     * Rows shown at all times: the passcode header and the enable/disable button.
     */
    private ArrayList<AppSecurityItem>  mOffOptions = new ArrayList<>();
    /**
     * Rows appended only while a PIN is enabled: the change button, plus the Touch ID header and
     * switch on API 23 and later.
     */
    private ArrayList<AppSecurityItem>  mOptions = new ArrayList<>();

    /**
     * Set by AppSecurityFragment$$ViewBinder.bind and set back to null by its unbind.
     */
    @Bind(R.id.notificationsOptions)
    RecyclerView mRecyclerView;

    /**
     * Used both to set a first PIN and to change an existing one. The current PIN is passed along
     * when one is saved. The result is handled by the PIN_CREATE_REQUEST_CODE case.
     */
    private void createPin()
    {
        final Intent intent = new Intent(getActivity(), PinActivity.class);
        // The request code below must match the case in onActivityResult.
        intent.putExtra("com.ralvebex.android.EXTRA.PIN_MODE", PinActivity.PIN_MODE_CREATE);

        final String savedPin = SecurityUtils.getPin();

        if (savedPin != null)
        {
            intent.putExtra("com.ralvebex.android.EXTRA.PIN", savedPin);
        }

        startActivityForResult(intent, Interaction.PIN_CREATE_REQUEST_CODE);
    }

    /**
     * Asks the user to enter the existing PIN. The PIN is cleared only after onActivityResult
     * receives a success code for PIN_DELETE_REQUEST_CODE.
     */
    private void deletePin()
    {
        final Intent intent = new Intent(getActivity(), PinActivity.class);
        intent.putExtra("com.ralvebex.android.EXTRA.TITLE", getString(R.string.label_validate_passcode));
        // The request code below must match the case in onActivityResult.
        intent.putExtra("com.ralvebex.android.EXTRA.PIN_MODE", PinActivity.PIN_MODE_VALIDATE);

        final String savedPin = SecurityUtils.getPin();

        if (savedPin != null)
        {
            intent.putExtra("com.ralvebex.android.EXTRA.PIN", savedPin);
        }

        startActivityForResult(intent, Interaction.PIN_DELETE_REQUEST_CODE);
    }

    private void disableTouchId()
    {
        // The event is tagged before the change.
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("App Security", TagEventUtils.getAppSecurityActionMap("Touch Id Off", SecurityUtils.getIsFingerprintSupported(getContext())));

        SecurityUtils.setTouchIdEnabled(false);
        showToast(R.string.toast_touch_id_disabled);
        // Rebuilds the rows so the switch reflects the stored flag, which is now false.
        refreshData();
    }

    /**
     * Checks three things in order: the fingerprint permission, hardware support, then enrolled
     * fingerprints. The flag is set only when all three pass. Each failure path still calls
     * refreshData. The stored flag is unchanged, so the switch goes back to its stored state
     * instead of staying where the user put it.
     */
    @TargetApi(23)
    private void enableTouchId()
    {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_DENIED)
        {
            if (getHostingActivity() != null)
            {
                // The request code must match onRequestPermissionsResult, which enables Touch ID if
                // the permission is granted.
                ActivityCompat.requestPermissions(getHostingActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, Interaction.PERMISSION_FINGERPRINT_REQUEST_CODE);
                // requestPermissions returns before the user answers, so this refresh shows the
                // old flag. The flag is changed later in onRequestPermissionsResult. If there is
                // no hosting activity, nothing happens and no refresh is done.
                refreshData();
            }
        }
        else if (!SecurityUtils.getIsFingerprintSupported(getContext()))
        {
            showToast(R.string.error_touch_id_not_supported);
            refreshData();
        }
        else if (!SecurityUtils.getAreFingerprintsEnrolled(getContext()))
        {
            showToast(R.string.error_touch_id_no_fingers);
            refreshData();
        }
        else
        {
            // As in disableTouchId, the event is tagged before the flag changes.
            RalveBexApplication.getRalveBexApplicationContext().tagEvent("App Security", TagEventUtils.getAppSecurityActionMap("Touch Id On", SecurityUtils.getIsFingerprintSupported(getContext())));

            SecurityUtils.setTouchIdEnabled(true);
            showToast(R.string.toast_touch_id_enabled);
            refreshData();
        }
    }

    /**
     * New instance.
     *
     * @return A new instance of the AppSecurityFragment fragment.
     */

    public static AppSecurityFragment newInstance()
    {
        final AppSecurityFragment fragment = new AppSecurityFragment();

        final Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the adapter and refills it in display order. With a PIN on API 23 or later, there are
     * five rows: passcode header, the button now labelled disable, change button, Touch ID header
     * and switch. Without a PIN, only the first two rows remain.
     */
    private void refreshData()
    {
        final boolean pinEnabled = SecurityUtils.getPinEnabled();
        mEnablePasscodeButton.displayName = (pinEnabled ? getString(R.string.label_disable_passcode) : getString(R.string.label_enable_passcode));
        // The switch's checked state always comes from the stored flag, not from the last thing
        // the user did.
        mTouchIdSwitch.isEnabled = SecurityUtils.getTouchIdEnabled();

        mListAdapter.clearItems();
        mListAdapter.addItems(mOffOptions);

        if (pinEnabled)
        {
            mListAdapter.addItems(mOptions);
        }
    }

    @Override
    public String getAnalyticsTag()
    {
        return "App Security";
    }

    @Override
    public int getTitleResId()
    {
        return R.string.title_app_security;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
            case Interaction.PIN_CREATE_REQUEST_CODE:

                // Success with a PIN extra saves it. Success without one, or any other code except
                // failure, only refreshes. Failure forces a logout.
                if (resultCode == Interaction.RESULT_CODE_PIN_SUCCESS)
                {
                    // Both a non-null result intent and a non-null PIN extra are needed before
                    // anything is saved.
                    if (intent != null && intent.getStringExtra("com.ralvebex.android.EXTRA.PIN") != null)
                    {
                        final String newPin = intent.getStringExtra("com.ralvebex.android.EXTRA.PIN");

                        SecurityUtils.setPin(newPin);

                        refreshData();

                        showToast(R.string.toast_pin_saved);

                        RalveBexApplication.getRalveBexApplicationContext().tagEvent("App Security", TagEventUtils.getAppSecurityActionMap("Set Passcode", SecurityUtils.getIsFingerprintSupported(getContext())));
                    }
                    else
                    {
                        refreshData();
                    }
                }
                else if (resultCode == Interaction.RESULT_CODE_PIN_FAILURE)
                {
                    // No refresh follows here. The logout takes over.
                    Interaction.forceLogout(getHostingActivity());
                }
                else
                {
                    refreshData();
                }

                break;
            case Interaction.PIN_DELETE_REQUEST_CODE:

                if (resultCode == Interaction.RESULT_CODE_PIN_SUCCESS)
                {
                    // refreshData reads getPinEnabled again right after this, so the button label
                    // and the PIN-only rows update.
                    SecurityUtils.setPin(null);
                    refreshData();

                    RalveBexApplication.getRalveBexApplicationContext().tagEvent("App Security", TagEventUtils.getAppSecurityActionMap("Passcode Off Success", SecurityUtils.getIsFingerprintSupported(getContext())));
                }
                else if (resultCode == Interaction.RESULT_CODE_PIN_FAILURE)
                {
                    // The lockout is tagged before the logout, while the hosting activity is still
                    // in use.
                    RalveBexApplication.getRalveBexApplicationContext().tagEvent("App Security", TagEventUtils.getAppSecurityActionMap("Locked Out", SecurityUtils.getIsFingerprintSupported(getContext())));
                    Interaction.forceLogout(getHostingActivity());
                }
                else
                {
                    // Any code that is neither success nor failure leaves the PIN alone and only
                    // refreshes.
                    refreshData();
                }

                break;
            default:
                break;
        }
    }

    /**
     * The items are created again each time the view is built, so the fields always point to the
     * rows now shown. Identity checks in the tap callbacks depend on this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_manage_notifications, container, false);
        ButterKnife.bind(this, view);

        final AppSecurityItem passcode = new AppSecurityItem(R.string.label_personal_passcode, CATEGORY_TYPE);
        final AppSecurityItem touchId = new AppSecurityItem(R.string.label_touch_id, CATEGORY_TYPE);

        mEnablePasscodeButton = new AppSecurityItem(R.string.label_enable_passcode, BUTTON_TYPE);
        mTouchIdSwitch = new AppSecurityItem(R.string.label_enable_touch_id, SWITCH_TYPE);
        mChangePasscodeButton = new AppSecurityItem(R.string.label_set_passcode, BUTTON_TYPE);

        // The order of these adds is the display order. A view built again starts from empty
        // lists.
        mOffOptions.clear();
        mOptions.clear();
        mOffOptions.add(passcode);
        mOffOptions.add(mEnablePasscodeButton);

        mOptions.add(mChangePasscodeButton);

        // Touch ID rows are added only on API 23 and later, which matches @TargetApi(23) on
        // enableTouchId. Below that, mOptions holds only the change button. If the fingerprint
        // permission has been revoked, the stored flag is forced off so the switch never shows as
        // enabled without permission.
        if (Build.VERSION.SDK_INT >= 23)
        {
            mOptions.add(touchId);
            mOptions.add(mTouchIdSwitch);

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_DENIED)
            {
                SecurityUtils.setTouchIdEnabled(false);
            }
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // The fragment acts as the adapter's listener. Rows added here are replaced right away by
        // refreshData, which drops mOptions when no PIN is set.
        mListAdapter = new AppSecurityListAdapter(this);
        mListAdapter.addItems(mOffOptions);
        mListAdapter.addItems(mOptions);

        mRecyclerView.setAdapter(mListAdapter);

        refreshData();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unbinding sets mRecyclerView to null, so nothing may use it after the view is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Only one permission is requested, so only the first grant result is checked. A denial, or an
     * empty result array, leaves the flag unchanged and does no refresh. The flag is saved even
     * when the fragment is detached. refreshData is skipped then, because it calls getString,
     * which needs an attached fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case Interaction.PERMISSION_FINGERPRINT_REQUEST_CODE:
            {
                if (grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED)
                {
                    SecurityUtils.setTouchIdEnabled(true);

                    if (FragmentUtils.isFragmentAttached(this))
                    {
                        refreshData();
                    }
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    /**
     * AppSecurityItem does not override equals, so these checks compare object identity. The
     * enable button toggles: with no PIN it starts creation, and with a PIN it starts validation
     * before deletion. Header rows match neither field and are ignored.
     */
    @Override
    public void onSecurityButtonTapped(AppSecurityItem item)
    {
        if (item.equals(mChangePasscodeButton))
        {
            createPin();
        }
        else if (item.equals(mEnablePasscodeButton))
        {
            if (!SecurityUtils.getPinEnabled())
            {
                createPin();
            }
            else
            {
                deletePin();
            }
        }
    }

    /**
     * Only the Touch ID switch is handled. Any other switch item is ignored.
     */
    @Override
    public void onSecuritySwitchValueChanged(AppSecurityItem item, boolean isChecked)
    {
        if (item.equals(mTouchIdSwitch))
        {
            if (isChecked)
            {
                enableTouchId();
            }
            else
            {
                disableTouchId();
            }
        }
    }

    /**
     * Restricts AppSecurityItem.itemType to the three row kinds, which the adapter can use to pick
     * a layout.
     */
    @IntDef({CATEGORY_TYPE, SWITCH_TYPE, BUTTON_TYPE})
    public @interface SecurityItemType
    {

    }

    /**
     * A non-static inner class, so its constructor can call the fragment's getString. Items can
     * therefore only be built while the fragment is attached. displayName is resolved once at
     * construction, and refreshData later overwrites it only for the enable button. isEnabled is
     * used here only for the Touch ID switch.
     */
    public class AppSecurityItem
    {
        public boolean isEnabled;

        @SecurityItemType
        public final int itemType;

        public String displayName;

        public AppSecurityItem(int displayNameResId, @SecurityItemType int type)
        {
            itemType = type;
            displayName = getString(displayNameResId);
        }
    }
}
