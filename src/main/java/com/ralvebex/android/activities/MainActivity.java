/*
 * Main screen that shows one drawer section at a time as a root fragment and decides what to show
 * over it on each resume. onCreate wires the toolbar and drawer, loads the drawer's who-am-I data,
 * fetches insurance settings and holds any assistant search query for later. onResumeFragments
 * works in a fixed priority: the PIN lock screen first, then the rate-app dialog, then the held
 * search, and it shows the search only when nothing else was shown. Drawer picks, dashboard picks
 * and back presses all switch sections through onNavigationDrawerItemSelected. PIN results return
 * through onActivityResult.
 */
package com.ralvebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.fragments.AppGuideFragment;
import com.ralvebex.android.fragments.CouponFragment;
import com.ralvebex.android.fragments.DashboardFragment;
import com.ralvebex.android.fragments.DrugsSearchFragment;
import com.ralvebex.android.fragments.GenericSectionFragment;
import com.ralvebex.android.fragments.HelpChooserFragment;
import com.ralvebex.android.fragments.MyMedicationsFragment;
import com.ralvebex.android.fragments.MyPharmaciesFragment;
import com.ralvebex.android.fragments.MyRxCardFragment;
import com.ralvebex.android.fragments.NavigationDrawerFragment;
import com.ralvebex.android.fragments.NotificationsFragment;
import com.ralvebex.android.fragments.RateAppFragment;
import com.ralvebex.android.fragments.SettingsFragment;
import com.ralvebex.android.interfaces.DashboardListener;
import com.ralvebex.android.utils.CacheUtils;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.KeyboardUtils;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.RateAppUtils;
import com.ralvebex.android.utils.SecurityUtils;

public class MainActivity extends FragmentsStackHostingActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, DashboardListener {

    /**
     * Local broadcast action sent in onResumeFragments on a fresh app open and by
     * NoConnectivityActivity when it finishes.
     */
    public static final String APPLICATION_SHOULD_CLEAR_PASSWORD = "APPLICATION_SHOULD_CLEAR_PASSWORD";

    /**
     * Index 0 maps to the dashboard in onNavigationDrawerItemSelected, and back presses from any
     * other root section return to it.
     */
    private static final int DEFAULT_SELECTED_SECTION = 0;
    private static final String TAG = "MainActivity";
    private FrameLayout mContainerView;
    @Nullable
    private String mPendingSearchIntentString;
    private Toolbar mToolbar;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Set by setSectionTitle and returned by getIconRes; it stays 0 until a section sets a title.
     */
    private int mIconRes;

    private int mSelectedSection = DEFAULT_SELECTED_SECTION;

    /**
     * Launches PinActivity in validate and lock mode only when the user is signed in and a PIN is
     * enabled, and passes the stored PIN only if one exists. It returns true when the lock screen
     * was launched, so onResumeFragments can skip other overlays. The result comes back to
     * onActivityResult under PIN_VALIDATE_REQUEST_CODE.
     */
    private boolean checkForLock() {
        boolean result = false;
        if (PreferencesHelper.isSignedIn() && SecurityUtils.getPinEnabled()) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("com.ralvebex.android.EXTRA.PIN_MODE", PinActivity.PIN_MODE_VALIDATE);
            intent.putExtra("com.ralvebex.android.EXTRA.PIN_MODE_LOCK", true);
            String pin = SecurityUtils.getPin();
            if (pin != null) {
                intent.putExtra("com.ralvebex.android.EXTRA.PIN", pin);
            }
            startActivityForResult(intent, Interaction.PIN_VALIDATE_REQUEST_CODE);
            result = true;
        }
        return result;
    }

    /**
     * On success the fetched settings are stored. On failure the stored status is set to null, so
     * an earlier status is not kept. Signed-out users trigger no request.
     */
    private void checkInsurance() {
        if (PreferencesHelper.isSignedIn()) {
            ApiClient.getInsuranceSettings(new ResponseAware<Results.InsuranceSettingsResult>(this) {
                @Override
                public void onFailure(int statusCode, String message) {
                    super.onFailure(statusCode, message);
                    PreferencesHelper.setInsuranceStatus(null);
                }

                @Override
                public void onSuccess(Results.InsuranceSettingsResult data) {
                    PreferencesHelper.setInsuranceStatus(data);
                }
            });
        }
    }

    /**
     * Acts only on the search action. From onCreate (immediate false) the query is held in
     * mPendingSearchIntentString. From onNewIntent (immediate true) it replaces the root fragment
     * at once. The query is null if the intent has no "query" extra.
     */
    private void handleSearch(boolean immediate) {
        if ("com.google.android.gms.actions.SEARCH_ACTION".equals(getIntent().getAction())) {
            String intentString = getIntent().getStringExtra("query");
            if (!immediate) {
                mPendingSearchIntentString = intentString;
            } else {
                addRootFragment(DrugsSearchFragment.newInstance(intentString));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        DebugUtils.log_d(TAG, "Activity finished");
    }

    @Override
    protected ConnectivityCallback getConnectivityCallback() {
        return new ConnectivityCallback() {
            @Override
            public void onConnectivityLost() {
                // A current coupon fragment stays on screen when connectivity drops, while every
                // other fragment is covered by the no-connectivity screen.
                if (!(getCurrentFragment() instanceof CouponFragment)) {
                    Interaction.startNoConnectivityActivity(MainActivity.this);
                }
            }
        };
    }

    public boolean getContainerViewIsEmpty() {
        // Also true before onCreate has looked up the container.
        return mContainerView == null || mContainerView.getChildCount() == 0;
    }

    @Override
    public int getIconRes() {
        return mIconRes;
    }

    @Override
    public void onAccountSetupCanceled() {
        super.onAccountSetupCanceled();
        onNavigationDrawerItemSelected(MainActivity.DEFAULT_SELECTED_SECTION);
        mNavigationDrawerFragment.highlightSelection(MainActivity.DEFAULT_SELECTED_SECTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A close-app result from account setup ends this activity. For PIN results:
        // RESULT_CANCELED runs checkForLock again, so the lock screen comes back. A PIN failure
        // (too many wrong entries) forces a logout. A PIN cancel (back pressed on the lock screen)
        // finishes the app. Success needs no action and falls to default.
        if (requestCode == Interaction.ACCOUNT_REQUIRED_REQUEST_CODE && resultCode == Interaction.RESULT_CODE_CLOSE_APP) {
            finish();
        } else if (requestCode == Interaction.PIN_VALIDATE_REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_CANCELED:
                    checkForLock();
                    break;
                case Interaction.RESULT_CODE_PIN_FAILURE:
                    Interaction.forceLogout(this);
                    break;
                case Interaction.RESULT_CODE_PIN_CANCEL:
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is taken in order. With no back stack, an open drawer is closed first. Next, a
        // non-dashboard root section returns to the dashboard. Only then does normal back run, and
        // the no-connectivity screen is opened first if the last known state is offline.
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen() &&
                getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            mNavigationDrawerFragment.closeDrawer();
        } else if (mSelectedSection != DEFAULT_SELECTED_SECTION &&
                getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            onNavigationDrawerItemSelected(DEFAULT_SELECTED_SECTION);
            mNavigationDrawerFragment.highlightSelection(DEFAULT_SELECTED_SECTION);
        } else {
            if (!PreferencesHelper.getCurrentConnectivity()) {
                Interaction.startNoConnectivityActivity(this);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before super.onCreate and setContentView, because
        // Android rejects feature requests once content is set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        DebugUtils.setDebugContentDescription(mToolbar, "toolbar");
        mContainerView = ((FrameLayout) findViewById(R.id.container));
        setSupportActionBar(mToolbar);

        // The drawer fragment comes from the layout and must be assigned before reloadWhoAmIData,
        // which does nothing while it is null.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        reloadWhoAmIData(true);
        checkInsurance();
        handleSearch(false);
    }

    @Override
    public void onDashboardItemSelected(int sectionId) {
        onNavigationDrawerItemSelected(sectionId);
        mNavigationDrawerFragment.highlightSelection(sectionId);
    }

    @Override
    public void onDashboardSignInStatusChange() {
        mNavigationDrawerFragment.onSignInStatusChange();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        CacheUtils.getInstance().clearCache();
    }

    /**
     * Maps drawer indices 0 to 7 to new section fragments. Any other index leaves fragment null,
     * which is still passed to addRootFragment, and mSelectedSection is updated either way.
     */
    @Override
    public void onNavigationDrawerItemSelected(int selectedSection) {
        GenericSectionFragment fragment = null;
        mSelectedSection = selectedSection;
        switch (selectedSection) {
            case 0:
                fragment = DashboardFragment.newInstance();
                break;
            case 1:
                fragment = DrugsSearchFragment.newInstance(null);
                break;
            case 2:
                fragment = MyMedicationsFragment.newInstance();
                break;
            case 3:
                fragment = MyPharmaciesFragment.newInstance();
                break;
            case 4:
                fragment = NotificationsFragment.newInstance();
                break;
            case 5:
                fragment = MyRxCardFragment.newInstance();
                break;
            case 6:
                fragment = HelpChooserFragment.newInstance();
                break;
            case 7:
                fragment = SettingsFragment.newInstance();
                break;
            default:
                break;
        }

        addRootFragment(fragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleSearch reads the new intent's action and query, not
        // those of the intent that first started the activity.
        setIntent(intent);
        handleSearch(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // At the root, menu and home presses go to the drawer, and the keyboard is hidden first.
        // With fragments on the back stack, the superclass handles them.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            KeyboardUtils.hideKeyboard(this);
            return mNavigationDrawerFragment.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The lock screen is checked only when the application asks for it.
        boolean shouldShowLockCheck = RalveBexApplication.getRalveBexApplicationContext().shouldMainActivityShowLockCheck();
        boolean lockCheckShown = false;
        if (shouldShowLockCheck) {
            lockCheckShown = checkForLock();
        }

        boolean isNewOpen = RalveBexApplication.getRalveBexApplicationContext().isNewOpen();

        if (isNewOpen) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(APPLICATION_SHOULD_CLEAR_PASSWORD));
        }

        // lockCheckShown is reused here to mean that any overlay was shown. The rate-app dialog
        // needs all four conditions, and the rate-app tracker is called only when the first three
        // hold, so app opens are counted only then.
        if (!lockCheckShown && !PreferencesHelper.getAppGuideIsShowing() && isNewOpen &&
                RateAppUtils.trackAppOpenAndShouldShowRateAppController(this)) {
            RateAppFragment.newInstance(AppGuideFragment.APP_GUIDE_INSTANCE_RATE_APP).show(getSupportFragmentManager(), "RateAppFragment");
            lockCheckShown = true;
        }
        // Cleared on every resume, so later resumes in the same session are not treated as fresh
        // opens.
        RalveBexApplication.getRalveBexApplicationContext().setIsNewOpen(false);

        // If the lock screen or rate dialog was shown, the query stays held and is tried again on
        // the next resume.
        if (!lockCheckShown && mPendingSearchIntentString != null) {
            addRootFragment(DrugsSearchFragment.newInstance(mPendingSearchIntentString));
            mPendingSearchIntentString = null;
        }
    }

    public void reloadWhoAmIData(boolean refresh) {
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.reloadWhoAmIData(refresh);
        }
    }

    /**
     * The icon is stored even when the toolbar is not yet set up, so getIconRes stays current.
     */
    public void setSectionTitle(int titleRes, int iconRes) {
        String title = getString(titleRes);
        mIconRes = iconRes;
        if (mToolbar != null) {
            mToolbar.setTitle(title);
            mToolbar.setLogo(iconRes);
        }
    }

    @Override
    protected void updateHomeAction() {
        // The drawer indicator shows only at the root level. With a back stack it is hidden.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            mNavigationDrawerFragment.showNavDrawerIndicator(true);
        } else {
            mNavigationDrawerFragment.showNavDrawerIndicator(false);
        }
    }
}
