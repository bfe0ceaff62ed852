package com.ralvebex.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvebex.android.R;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.handlers.OptionsMenuHandler;
import com.ralvebex.android.utils.FragmentUtils;

/**
 * Base for every screen placed in a FragmentsStackHostingActivity's container. It gives access to
 * the hosting activity and its fragment stack, the defaults the activity asks for (title, account
 * requirement, tags), the back hooks, toasts and the lookups of the shared button and text-field
 * wrappers.
 */
public class HostingActivityAccessorFragment extends DimmerFragment {

    /**
     * True from the moment this fragment saved its state, or was created from saved state, until
     * it is started again (a restored fragment keeps it through its first onResume, so a rotation
     * can be told apart). FragmentsStackHostingActivity defers one transaction while it is set, and
     * clears it then.
     */
    public boolean hasSavedInstanceState;

    /**
     * True only when hasSavedInstanceState was set by this instance's own onSaveInstanceState.
     */
    private boolean mStateSavedByThisInstance;

    private final Handler mHandler = new Handler();

    /**
     * Handles the menu items shared by all hosted screens.
     */
    protected OptionsMenuHandler mOptionsMenuHandler = new OptionsMenuHandler();

    /**
     * The activity this fragment is attached to, or null when detached or hosted by another kind
     * of activity.
     */
    @Nullable
    public FragmentsStackHostingActivity getHostingActivity() {
        Activity activity = getActivity();
        if (activity instanceof FragmentsStackHostingActivity) {
            return (FragmentsStackHostingActivity) activity;
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasSavedInstanceState = savedInstanceState != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mStateSavedByThisInstance) {
            mStateSavedByThisInstance = false;
            hasSavedInstanceState = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A restored fragment's subclasses read the flag after super.onResume(), so it is cleared
        // only once the whole resume has run.
        if (hasSavedInstanceState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mStateSavedByThisInstance) {
                        hasSavedInstanceState = false;
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        hasSavedInstanceState = true;
        mStateSavedByThisInstance = true;
    }

    /**
     * A screen that needs a signed-in user returns true; the activity then shows the account
     * prompt first.
     */
    public boolean requiresAccount() {
        return false;
    }

    /**
     * The image of the account prompt; 0 keeps the prompt's default image.
     */
    @DrawableRes
    public int getAccountRequiredImageRes() {
        return 0;
    }

    /**
     * The action bar title; 0 falls back to getTitleString.
     */
    @StringRes
    public int getTitleResId() {
        return 0;
    }

    /**
     * The action bar title used when getTitleResId is 0; null leaves the title unchanged.
     */
    @Nullable
    public String getTitleString() {
        return null;
    }

    /**
     * The screen name for analytics; null for screens that are not tagged.
     */
    @Nullable
    public String getAnalyticsTag() {
        return null;
    }

    /**
     * The tag this fragment is added under when the activity rebuilds it after account setup.
     */
    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    /**
     * Called first on back. Returning true consumes the event.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Called when this fragment is on top again after the one above it was popped.
     */
    public void onBackOnTop(@Nullable Bundle data) {
    }

    /**
     * Called on a fragment the activity rebuilt after account setup, before it is added.
     */
    public void accountSetupFinished() {
    }

    /**
     * Called on the current fragment when account setup ended successfully.
     */
    public void onAccountSetupDone(boolean skippedCouponEligibility) {
    }

    /**
     * Called on the current fragment when account setup was cancelled.
     */
    public void onAccountSetupCancel() {
    }

    /**
     * Pushes the fragment on top of this one, on the back stack.
     */
    public void addFragmentOnHostingActivity(HostingActivityAccessorFragment fragment, String fragmentTag) {
        FragmentsStackHostingActivity activity = getHostingActivity();
        if (activity != null) {
            activity.addFragment(fragment, fragmentTag, true);
        }
    }

    /**
     * Replaces the top back stack entry with the fragment.
     */
    public void replaceFragmentOnHostingActivity(HostingActivityAccessorFragment fragment, String fragmentTag,
                                                 boolean addToBackStack) {
        FragmentsStackHostingActivity activity = getHostingActivity();
        if (activity != null) {
            activity.replaceFragment(fragment, fragmentTag, addToBackStack);
        }
    }

    /**
     * Leaves the current screen as the back key does: the current fragment's onBackPressed runs
     * first, then the back stack is popped and the fragment below gets onBackOnTop.
     */
    public void popCurrentFragment() {
        FragmentsStackHostingActivity activity = getHostingActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Shows a toast while attached; does nothing after the fragment was detached.
     */
    public void showToast(@StringRes int messageResId) {
        if (FragmentUtils.isFragmentAttached(this)) {
            Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG).show();
        }
    }

    public void showToast(@Nullable String message) {
        if (FragmentUtils.isFragmentAttached(this)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The Button inside the included button layout whose include has the given id.
     */
    @Nullable
    public Button findButtonById(View root, @IdRes int id) {
        View wrapper = root.findViewById(id);
        return wrapper == null ? null : (Button) wrapper.findViewById(R.id.button);
    }

    /**
     * The chevron inside the included button layout whose include has the given id.
     */
    @Nullable
    public View findChevronViewById(View root, @IdRes int id) {
        View wrapper = root.findViewById(id);
        return wrapper == null ? null : wrapper.findViewById(R.id.chevron);
    }

    /**
     * The EditText inside the included text-field layout whose include has the given id.
     */
    @Nullable
    public EditText findEditTextById(View root, @IdRes int id) {
        View wrapper = root.findViewById(id);
        return wrapper == null ? null : (EditText) wrapper.findViewById(R.id.edittext);
    }
}
