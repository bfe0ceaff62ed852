/*
 * Stacks fragments in R.id.container, shows only one account-gated fragment at a time, and holds
 * back stack changes while the app is marked as backgrounded. The add and replace calls defer
 * their request when the app is backgrounded or the top fragment has saved its state, and
 * onResumeFragments replays it. A fragment that needs an account while the user is signed out is
 * not shown. Its class and arguments are kept (across recreation too), the account prompt starts,
 * and onActivityResult leads to onAccountSetupDone, which builds the fragment again. The action
 * bar title follows the top fragment, and the up arrow follows back stack depth.
 */
package com.ralvebex.android.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ralvebex.android.R;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.fragments.ActionPromptFragment;
import com.ralvebex.android.fragments.AppSecurityFragment;
import com.ralvebex.android.fragments.ContextualMenuHandlingFragment;
import com.ralvebex.android.fragments.DrugDetailsFragment;
import com.ralvebex.android.fragments.GenericSectionFragment;
import com.ralvebex.android.fragments.HostingActivityAccessorFragment;
import com.ralvebex.android.receivers.ConnectivityReceiver;
import com.ralvebex.android.utils.AppUtils;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.KeyboardUtils;
import com.ralvebex.android.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base class for activities that want to host multiple fragments using fragment replace strategy
 */
public abstract class FragmentsStackHostingActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, FragmentManager.OnBackStackChangedListener {

    private static final String TAG = "FragmentsStackHostingAct";

    /**
     * These keys save and restore mNextFragmentBundle and mNextFragmentClass in
     * onSaveInstanceState and onCreate, so a fragment still waiting for account setup survives
     * activity recreation.
     */
    private final static String NEXT_FRAGMENT_BUNDLE_KEY = "com.ralvebex.android.next_fragment_bundle";
    private final static String NEXT_FRAGMENT_CLASS_KEY = "com.ralvebex.android.next_fragment_class";

    /**
     * Add request held back by addFragment; onResumeFragments replays it only when
     * mFragmentToReplace is null.
     */
    private HostingActivityAccessorFragment mFragmentToAdd;
    /**
     * Replace request held back by replaceFragment; it wins over mFragmentToAdd when both are set.
     */
    private HostingActivityAccessorFragment mFragmentToReplace;
    /**
     * The held-back add and the held-back replace share this tag and the flag below, so the latest
     * deferral's values are the ones replayed.
     */
    private String mFragmentToReplaceTag;
    private boolean mFragmentToReplaceAddToBackStack;

    /**
     * Arguments and class of the fragment that was blocked because the user was not signed in;
     * onAccountSetupDone builds a new instance from them and then clears both.
     */
    @Nullable
    private Bundle mNextFragmentBundle;
    @Nullable
    private Class mNextFragmentClass;

    /**
     * Set by either deferral and cleared by onResumeFragments before it replays the request.
     */
    private boolean mReplacedFragmentWhileInBackground;

    /**
     * Passed to each fragment's onBackOnTop when it returns to the top; starts empty and can be
     * swapped through setSavedBundle.
     */
    private Bundle mSavedBundle = new Bundle();

    /**
     * Created during construction, so it posts to the thread that built the activity;
     * addRootFragment uses it to run its replace later.
     */
    private final Handler mHandler = new Handler();

    /**
     * Built in onCreate, registered in onResume and unregistered in onPause.
     */
    private ConnectivityReceiver mConnectivityReceiver;

    /**
     * Called by the connectivity receiver; getConnectivityCallback supplies the instance, and by
     * default it opens the no-connectivity screen.
     */
    public interface ConnectivityCallback {
        public void onConnectivityLost();
    }

    public int getIconRes() {
        return 0;
    }

    /**
     * Replaces everything in the container with no back stack entry. Unlike addFragment, it drops
     * a background call instead of deferring it, and a null fragment only hides the keyboard.
     */
    public void addRootFragment(final HostingActivityAccessorFragment fragment) {
        DebugUtils.log_i(TAG, "Adding root fragment" + fragment);
        if (PreferencesHelper.isInBackground()) {
            DebugUtils.log_w(TAG, "Application is running in background, will not add the root fragment");
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        if (fragment == null) {
            return;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The transaction is begun here but only committed inside the posted runnable.
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A fragment that requires an account, while the user is not signed in, starts the prompt
        // instead and is stored for onAccountSetupDone.
        if (fragment.requiresAccount() && !PreferencesHelper.isSignedIn()) {
            mNextFragmentBundle = fragment.getArguments();
            mNextFragmentClass = fragment.getClass();
            startAccountRequiredFlow(fragment);
        } else {
            // A root ActionPromptFragment keeps any pending account-gated fragment so it can still
            // be restored after setup; any other root clears the pending one.
            if (!fragment.getClass().equals(ActionPromptFragment.class)) {
                mNextFragmentBundle = null;
                mNextFragmentClass = null;
            }
            // Posting defers the replace to a later message. commitAllowingStateLoss lets it go
            // through even after state was saved, at the cost of the change not being in that
            // saved state.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        transaction.replace(R.id.container, fragment);
                        transaction.commitAllowingStateLoss();
                    } catch (IllegalStateException e) {
                        // ignored, nothing more to do
                    }
                }
            });
        }
    }

    /**
     * The default icon is action_bar_logo; a GenericSectionFragment supplies its own section icon.
     * The fragment's image, title and analytics tag are passed to the prompt.
     */
    private void startAccountRequiredFlow(@NonNull HostingActivityAccessorFragment fragment) {
        int sectionIcon = R.drawable.action_bar_logo;
        if (fragment instanceof GenericSectionFragment) {
            sectionIcon = ((GenericSectionFragment) fragment).getSectionIconRes();
        }
        Interaction.startActionPromptActivity(this, fragment.getAccountRequiredImageRes(), sectionIcon,
                                              fragment.getTitleResId(), fragment.getAnalyticsTag());
    }


    /**
     * Adds a fragment on top of the container without removing the current one. When the app is
     * backgrounded, or the top fragment has saved its state, it only stores the request for
     * onResumeFragments; only the latest such request is kept.
     */
    public void addFragment(HostingActivityAccessorFragment fragment, String fragmentTag,
                            boolean addToBackStack) {
        DebugUtils.log_i(TAG, "Adding fragment: " + fragmentTag);
        KeyboardUtils.hideKeyboard(this);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Looked up before any change, so it checks whether this tag is already shown.
        Fragment existingFragment = fragmentManager.findFragmentByTag(fragmentTag);

        boolean backgrounded = PreferencesHelper.isInBackground();

        HostingActivityAccessorFragment currentFragment = getCurrentFragment();

        boolean fragmentSavedInstanceState = false;
        if (currentFragment != null) {
            fragmentSavedInstanceState = currentFragment.hasSavedInstanceState;
        }

        // Clearing hasSavedInstanceState here means the replay from onResumeFragments is not
        // blocked again by the same flag. A still-backgrounded app would defer it once more.
        if (backgrounded || fragmentSavedInstanceState) {
            if (fragmentSavedInstanceState) {
                currentFragment.hasSavedInstanceState = false;
                DebugUtils.log_w(TAG, "Fragment already saved instance state, will not add the fragment");
            } else {
                DebugUtils.log_w(TAG, "Application is running in background, will not add the fragment");
            }
            mReplacedFragmentWhileInBackground = true;
            mFragmentToAdd = fragment;
            mFragmentToReplaceTag = fragmentTag;
            mFragmentToReplaceAddToBackStack = addToBackStack;
        } else {
            // The account check runs only when the add really happens, so a deferred fragment is
            // checked when it is replayed.
            if (fragment.requiresAccount() && !PreferencesHelper.isSignedIn()) {
                mNextFragmentBundle = fragment.getArguments();
                mNextFragmentClass = fragment.getClass();
                startAccountRequiredFlow(fragment);
                return;
            }

            // The pending fragment is cleared even if the add below is skipped as a duplicate.
            mNextFragmentBundle = null;
            mNextFragmentClass = null;

            // A fragment whose tag is already present is not added again, except when that
            // existing one is an AppSecurityFragment. Example: calling with tag "HelpFragment"
            // while one exists does nothing.
            if (existingFragment == null || existingFragment.getClass().equals(AppSecurityFragment.class)) {
                // make sure we have the right title as soon as it becomes visible
                updateActionBarTitle(fragment);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.container, fragment, fragmentTag);
                if (addToBackStack) {
                    try {
                        transaction.addToBackStack(fragmentTag);
                    } catch (IllegalStateException e) {
                        // ignored, nothing more to do
                    }
                }
                try {
                    transaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    // ignored, nothing more to do
                }
                // Runs the commit now, so getCurrentFragment and the title see the new fragment as
                // soon as this method returns.
                fragmentManager.executePendingTransactions();
            }

        }
    }

    /**
     * Replaces only the top back stack entry: it pops one entry if there is any, then adds the new
     * fragment. Example: a root with entry A, replaced by B with addToBackStack true, pops A and
     * leaves the root with entry B. With an empty back stack, nothing is popped and B is added
     * over the root. There is no account check here.
     */
    public void replaceFragment(HostingActivityAccessorFragment fragment, String fragmentTag,
                                boolean addToBackStack) {
        DebugUtils.log_i(TAG, "Replacing latest fragment with: " + fragmentTag);
        boolean backgrounded = PreferencesHelper.isInBackground();

        FragmentManager fragmentManager = getSupportFragmentManager();

        HostingActivityAccessorFragment currentFragment = getCurrentFragment();

        boolean fragmentSavedInstanceState = false;
        if (currentFragment != null) {
            fragmentSavedInstanceState = currentFragment.hasSavedInstanceState;
        }

        if (backgrounded || fragmentSavedInstanceState) {
            if (fragmentSavedInstanceState) {
                currentFragment.hasSavedInstanceState = false;
                DebugUtils.log_w(TAG, "Fragment already saved instance state, will not replace the fragment");
            } else {
                DebugUtils.log_w(TAG, "Application is running in background, will not replace the fragment");
            }
            mReplacedFragmentWhileInBackground = true;
            mFragmentToReplace = fragment;
            mFragmentToReplaceTag = fragmentTag;
            mFragmentToReplaceAddToBackStack = addToBackStack;
        } else {
            // make sure we have the right title as soon as it becomes visible
            updateActionBarTitle(fragment);
            // popBackStack only enqueues the pop. The executePendingTransactions call at the end
            // runs it before the add, in that order.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                try {
                    fragmentManager.popBackStack();
                } catch (IllegalStateException e) {
                    // ignored, nothing more to do
                }
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, fragment, fragmentTag);
            if (addToBackStack) {
                try {
                    transaction.addToBackStack(fragmentTag);
                } catch (IllegalStateException e) {
                    // ignored, nothing more to do
                }
            }
            try {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // ignored, nothing more to do
            }
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * This removes the container's fragment directly rather than popping the back stack. Plain
     * commit throws if state was already saved. The removal runs at once, so the fragment
     * underneath is the one notified.
     */
    public void popFragment() {
        HostingActivityAccessorFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(currentFragment);
            transaction.commit();
            fm.executePendingTransactions();

            notifyCurrentFragmentBackOnTop();
        }
    }

    /**
     * Used after popFragment and after back presses. It refreshes the title for the fragment now
     * on top and passes it mSavedBundle.
     */
    private void notifyCurrentFragmentBackOnTop() {
        HostingActivityAccessorFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            updateActionBarTitle(currentFragment);
            currentFragment.onBackOnTop(mSavedBundle);
        }
    }

    @Nullable
    public HostingActivityAccessorFragment getCurrentFragment() {
        // The cast assumes every fragment in the container is a HostingActivityAccessorFragment;
        // any other type would throw ClassCastException.
        Fragment containerFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        HostingActivityAccessorFragment fragment = null;
        if (containerFragment != null) {
            fragment = (HostingActivityAccessorFragment)containerFragment;
        }
        return fragment;
    }

    /**
     * A title resource id takes precedence over the title string. If the fragment has neither, or
     * there is no action bar, the current title stays.
     */
    public void updateActionBarTitle(@Nullable HostingActivityAccessorFragment fragment) {
        // set the title if resource otherwise fallback on simple string
        if (fragment != null &&
            getSupportActionBar() != null &&
            fragment.getTitleResId() != 0) {
            getSupportActionBar().setTitle(fragment.getTitleResId());
        } else if (fragment != null &&
                   fragment.getTitleString() != null &&
                   getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fragment.getTitleString());
        }
    }

    public Bundle getSavedBundle() {
        return mSavedBundle;
    }

    public void setSavedBundle(Bundle savedBundle) {
        mSavedBundle = savedBundle;
    }

    /**
     * Asynchronous; the insurance status is stored only when the request succeeds.
     */
    private void updateHasInsurance() {
        ApiClient.getInsuranceSettings(new ResponseAware<Results.InsuranceSettingsResult>(this) {
            @Override
            public void onSuccess(Results.InsuranceSettingsResult result) {
                PreferencesHelper.setInsuranceStatus(result);
            }
        });
    }

    /**
     * The fragment gets the first chance: returning true consumes the press. Otherwise the
     * activity pops the back stack or finishes.
     */
    @Override
    public void onBackPressed() {
        // always check if back feature is overriden first
        HostingActivityAccessorFragment currentFragment = getCurrentFragment();

        if (currentFragment == null || !currentFragment.onBackPressed()) {
            KeyboardUtils.hideKeyboard(this);
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                // super's behavior might pop a fragment transaction which might invalidate the fragment manager and trigger this exception
                // in which case we should simply ignore it since it's invalid anyways
            }
            // Runs even when super threw, so whatever fragment is now on top gets its title and
            // onBackOnTop call.
            notifyCurrentFragmentBackOnTop();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Coming back from the background: the flag is cleared first, so the replay below is not
        // deferred again.
        if (PreferencesHelper.isInBackground()) {
            PreferencesHelper.setIsInBackground(false);

            final FragmentManager fragmentManager = getSupportFragmentManager();

            // Pops one back stack entry for each fragment added after the current one, newest
            // first, stopping at the current fragment or at a null slot. Example: fragments [root,
            // A, X] with A current pops once.
            if (fragmentManager.getFragments() != null &&
                fragmentManager.getFragments().size() > 1) {

                // pop the fragments above the current one, newest first
                HostingActivityAccessorFragment currentFragment = getCurrentFragment();
                ArrayList<Fragment> fragments = new ArrayList<>(fragmentManager.getFragments());
                Collections.reverse(fragments);

                for (Fragment fragment : fragments) {
                    if (fragment == null || fragment == currentFragment) {
                        break;
                    }
                    fragmentManager.popBackStack();
                }
            }
        }

        // Replays at most one deferred request: a pending replace wins over a pending add.
        if (mReplacedFragmentWhileInBackground) {
            mReplacedFragmentWhileInBackground = false;
            if (mFragmentToReplace != null) {
                replaceFragment(mFragmentToReplace, mFragmentToReplaceTag, mFragmentToReplaceAddToBackStack);
                mFragmentToReplace = null;
            } else if (mFragmentToAdd != null) {
                addFragment(mFragmentToAdd, mFragmentToReplaceTag, mFragmentToReplaceAddToBackStack);
                mFragmentToAdd = null;
            }
        }

        // Updated after the replay so the up arrow and title match the final top fragment.
        updateHomeAction();
        updateActionBarTitle(getCurrentFragment());
    }

    /**
     * Builds the stored fragment again through its no-argument constructor and restores its
     * arguments. With an empty back stack it goes through replaceFragment without a back stack
     * entry; otherwise it is added and kept on the back stack. The finally block clears the
     * pending fragment, so a failed rebuild is not retried.
     */
    public void onAccountSetupDone() {
        // if there is an extra fragment that needs to be recreated after account setup, do that now
        if (mNextFragmentClass != null) {
            try {
                HostingActivityAccessorFragment fragment = (HostingActivityAccessorFragment) mNextFragmentClass.newInstance();
                if (mNextFragmentBundle != null) {
                    fragment.setArguments(mNextFragmentBundle);
                }

                fragment.accountSetupFinished();

                if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    replaceFragment(fragment, fragment.getFragmentTag(), false);
                } else {
                    addFragment(fragment, fragment.getFragmentTag(), true);
                }

            } catch (InstantiationException e) {
                DebugUtils.log_w(TAG, "Unable to recreate fragment after account setup completed due to InstantiationException");
            } catch (IllegalAccessException e) {
                DebugUtils.log_w(TAG, "Unable to recreate fragment after account setup completed due to IllegalAccessException");
            } finally {
                mNextFragmentBundle = null;
                mNextFragmentClass = null;
            }
        }
    }

    /**
     * Empty hook, called only when the account prompt was cancelled while the back stack was
     * empty.
     */
    protected void onAccountSetupCanceled() {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // With an empty container, every result is dropped, including the ones super would handle.
        HostingActivityAccessorFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        // account setup finished: continue with adding the requested fragment
        if (Interaction.ACCOUNT_REQUIRED_REQUEST_CODE == requestCode) {

            if (resultCode == RESULT_OK) {

                // The success handler is empty; failures go to ResponseAware's default handling.
                ApiClient.sendHello(AppUtils.getHelloParams(this), new ResponseAware<Results.HelloResult>(this) {
                    @Override
                    public void onSuccess(Results.HelloResult result) {
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                    }
                });

                // If we need to go through the initial sign up completion, start the activity for that
                // else go forward with redirecting to the original screen that was requested
                final boolean requiresSignupCompletion = (data != null) ? data.getBooleanExtra("com.ralvebex.android.EXTRA.REQUIRES_SIGN_UP_COMPLETION", false) : false;
                if (requiresSignupCompletion) {
                    Interaction.startRalveBexStarterActivity(this, data.getBooleanExtra("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", false));
                }
                else {
                    updateHasInsurance();
                    currentFragment.onAccountSetupDone(false);
                    onAccountSetupDone();
                }
            } else {
                currentFragment.onAccountSetupCancel();
                // The cancel hook runs only when no back stack entries remain.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    onAccountSetupCanceled();
                }
            }
        } else if (Interaction.ONE_RX_STARTER_REQUEST_CODE == requestCode) {
            // The result code is not checked; sign-up completion starts with the skip-insurance
            // flag taken from the starter's result.
            boolean skippedInsurance = (data != null) ? data.getBooleanExtra("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", false) : false;
            Interaction.startSignupCompletionActivity(this, false, skippedInsurance);
        } else if (Interaction.SIGN_UP_COMPLETION_REQUEST_CODE == requestCode) {

            // This branch finishes account setup like the direct path, but it passes the coupon
            // flag and does not refresh the insurance status.
            boolean skippedCouponEligibility = (data != null) ? data.getBooleanExtra("com.ralvebex.android.EXTRA.SKIPPED_COUPON_ELIGIBILITY ", false) : false;

            currentFragment.onAccountSetupDone(skippedCouponEligibility);
            onAccountSetupDone();
        } else if ((Interaction.LOCATION_ACTIVATION_REQUEST_CODE == requestCode)
                && (currentFragment instanceof DrugDetailsFragment)) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        } else if ((Interaction.SHARE_REQUEST_CODE == requestCode)
                && (currentFragment instanceof ContextualMenuHandlingFragment)) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {

        // The result goes to the top fragment only if it implements the callback; otherwise it is
        // dropped, and super is not called.
        if (getCurrentFragment() instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
            getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackStackChanged() {
        updateHomeAction();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back stack changes keep the up arrow in sync through onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // getConnectivityCallback is called once per activity instance, so overriding it changes
        // what happens when connectivity is lost.
        mConnectivityReceiver = new ConnectivityReceiver(getConnectivityCallback());

        // Restores the fragment that was waiting for account setup, so onAccountSetupDone still
        // works after recreation.
        if (savedInstanceState != null) {
            mNextFragmentBundle = savedInstanceState.getBundle(NEXT_FRAGMENT_BUNDLE_KEY);
            mNextFragmentClass = (Class)savedInstanceState.getSerializable(NEXT_FRAGMENT_CLASS_KEY);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Up navigation behaves exactly like back, including the fragment's chance to consume
            // it.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A receiver that was never registered makes unregisterReceiver throw
        // IllegalArgumentException, which is ignored here.
        try {
            unregisterReceiver(mConnectivityReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so connectivity loss is reported only between onResume
        // and onPause.
        registerReceiver(mConnectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Null fields are not written, so onCreate reads them back as null.
        if (mNextFragmentBundle != null) {
            outState.putBundle(NEXT_FRAGMENT_BUNDLE_KEY, mNextFragmentBundle);
        }

        if (mNextFragmentClass != null) {
            outState.putSerializable(NEXT_FRAGMENT_CLASS_KEY, mNextFragmentClass);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);

        // UI got hidden, the app went to background
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            PreferencesHelper.setIsInBackground(true);
        }
    }

    protected void updateHomeAction() {
        if (getSupportActionBar() != null) {
            // The up arrow shows only when there are back stack entries; the home button stays
            // enabled either way.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * The default callback opens the no-connectivity activity; a subclass can return its own
     * callback.
     */
    protected ConnectivityCallback getConnectivityCallback() {
        return new ConnectivityCallback() {
            @Override
            public void onConnectivityLost() {
                Interaction.startNoConnectivityActivity(FragmentsStackHostingActivity.this);
            }
        };
    }
}
