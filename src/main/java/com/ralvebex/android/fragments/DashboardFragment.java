/*
 * Shows the dashboard section, whose data-bound layout uses this fragment as its presenter; click
 * handlers forward item indices to the host through DashboardListener. It also keeps a co-brand
 * partner logo in step with PreferencesHelper.getIsCobranded. mShowingCobrandLogo holds the state
 * last applied to the view, and onResume and a local broadcast receiver compare it with the
 * preference and call updateCobrandedState when they differ. PartnershipUpdater loads the logo and
 * reports back through loadingStateChanged, didLoadImage and didFailToLoadImage. Every view is
 * reached through DataBindingUtil.getBinding(getView()) at the time of use, so these callbacks do
 * nothing to the UI when no binding is present.
 */
package com.ralvebex.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.databinding.FragmentDashboardBinding;
import com.ralvebex.android.interfaces.DashboardListener;
import com.ralvebex.android.interfaces.PartnershipUpdaterListener;
import com.ralvebex.android.updaters.PartnershipUpdater;
import com.ralvebex.android.utils.CacheUtils;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.TagEventUtils;
import com.squareup.picasso.Picasso;

public class DashboardFragment extends GenericSectionFragment implements PartnershipUpdaterListener
{
    @NonNull
    private final Handler mHandler = new Handler();
    /**
     * Created with this fragment as its listener; onDestroy clears that listener.
     */
    @NonNull
    private final PartnershipUpdater mPartnershipUpdater = new PartnershipUpdater(this, RalveBexApplication.getRestApiClient());
    /**
     * Cobranded state last pushed to the view. onCreateView resets it to false, so the first
     * onResume re-syncs it whenever the preference is true.
     */
    private boolean mShowingCobrandLogo;

    /**
     * Fades from fully transparent to opaque over 200 ms.
     */
    private void fadeInView(@NonNull View view)
    {
        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        view.setAnimation(animation);
        animation.setDuration(200);
        animation.start();
    }

    @Nullable
    private View getPartnerLogoContainer()
    {
        // Returns null when the current view has no binding; the other three accessors below
        // follow the same pattern.
        final FragmentDashboardBinding binding = DataBindingUtil.getBinding(getView());
        return binding != null ? binding.containerPartnerLogo : null;
    }

    @Nullable
    private ImageView getPartnerLogoImageView()
    {
        final FragmentDashboardBinding binding = DataBindingUtil.getBinding(getView());
       return binding != null ? binding.imagePartnerLogo : null;
    }

    @Nullable
    private TextView getPartnerLogoLabel()
    {
        final FragmentDashboardBinding binding = DataBindingUtil.getBinding(getView());
        return binding != null ? binding.labelPartnerLogo : null;
    }

    @Nullable
    private View getProgressBarContainer()
    {
        final FragmentDashboardBinding binding = DataBindingUtil.getBinding(getView());
        return binding != null ? binding.progressbarLogo : null;
    }

    private void loadCobrandLogo()
    {
        final Context context = getContext();
        // Loads only while a Context is available. The result arrives through this fragment's
        // didLoadImage or didFailToLoadImage.
        if (context != null)
        {
            mPartnershipUpdater.loadCobrandLogo(PreferencesHelper.getB2bPartnerKey(), getPartnerLogoImageView(), Picasso.with(context), CacheUtils.getInstance());
        }
    }

    public static DashboardFragment newInstance()
    {
        final DashboardFragment dashboardFragment = new DashboardFragment();
        final Bundle args = new Bundle();
        dashboardFragment.setArguments(args);

        return dashboardFragment;
    }

    /**
     * Records the preference first, then either starts a logo load or clears any old drawable. It
     * then tells the binding which logo state to show.
     */
    private void updateCobrandedState()
    {
        mShowingCobrandLogo = PreferencesHelper.getIsCobranded();

        final ImageView imageView = getPartnerLogoImageView();
        if (mShowingCobrandLogo)
        {
            loadCobrandLogo();
        }
        else if (imageView != null)
        {
            imageView.setImageDrawable(null);
        }

        final FragmentDashboardBinding binding = DataBindingUtil.getBinding(getView());
        if (binding != null)
        {
            binding.setShowingBrandedLogo(mShowingCobrandLogo);
        }
    }

    /**
     * Falls back to showing the partner name as text and hides the image container. The visible
     * label also makes onResume retry the load.
     */
    @Override
    public void didFailToLoadImage()
    {
        final TextView labelPartnerLogo = getPartnerLogoLabel();
        if (labelPartnerLogo != null)
        {
            labelPartnerLogo.setVisibility(View.VISIBLE);
            labelPartnerLogo.setText(PreferencesHelper.getB2bPartnerName());

            fadeInView(labelPartnerLogo);
        }

        final View containerPartnerLogo = getPartnerLogoContainer();
        if (containerPartnerLogo != null)
        {
            containerPartnerLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void didLoadImage()
    {
        final TextView labelPartnerLogo = getPartnerLogoLabel();
        if (labelPartnerLogo != null)
        {
            labelPartnerLogo.setVisibility(View.GONE);
        }

        final View containerPartnerLogo = getPartnerLogoContainer();
        if (containerPartnerLogo != null)
        {
            containerPartnerLogo.setVisibility(View.VISIBLE);

            fadeInView(containerPartnerLogo);
        }
    }

    @Override
    public String getAnalyticsTag()
    {
        return "Dashboard";
    }

    @Override
    public int getSectionIconRes()
    {
        return R.drawable.nav_icon_dashboard;
    }

    @Override
    public int getTitleResId()
    {
        return R.string.label_dashboard;
    }

    /**
     * Showing the progress bar waits 500 ms and rechecks getIsLoadingLogo, so a logo that loads
     * within half a second never shows a spinner. Hiding happens immediately.
     */
    @Override
    public void loadingStateChanged(boolean isLoading)
    {
        if (isLoading)
        {
            mHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    final View progressBarContainer = getProgressBarContainer();
                    if (mPartnershipUpdater.getIsLoadingLogo() && progressBarContainer != null)
                    {
                        progressBarContainer.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        }
        else
        {
            final View progressBarContainer = getProgressBarContainer();
            if (progressBarContainer != null)
            {
                progressBarContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.dashboard_actions, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final FragmentDashboardBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_dashboard, container, false);
        // Makes this fragment the binding's presenter.
        binding.setPresenter(this);
        DebugUtils.setDebugContentDescription(binding.layoutDashboard, "layout_dashboard");
        // A new view shows no cobrand logo yet, so onResume brings it in line with the preference.
        mShowingCobrandLogo = false;

        return binding.getRoot();
    }

    @Override
    public void onDestroy()
    {
        // The fragment is detached from the updater before the base teardown runs.
        mPartnershipUpdater.setPartnershipUpdaterListener(null);

        super.onDestroy();
    }

    /**
     * Sends the same index 1 as the two search handlers, but under its own screen reference for
     * analytics.
     */
    public void onLogoClick()
    {
        TagEventUtils.setSearchScreenReference("Dashboard (Logo)");
        ((DashboardListener)getActivity()).onDashboardItemSelected(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The shared options-menu handler gets the first chance, and super handles only the items
        // it declines.
        return mOptionsMenuHandler.onOptionsItemSelected(item, this) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        // Unregisters the receiver that onResume registered, so broadcasts are received only while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Both items must exist before either is toggled; exactly one of sign-in and sign-out is
        // then left visible, according to the current state.
        if (null != menu.findItem(R.id.action_dash_sign_in) && null != menu.findItem(R.id.action_dash_sign_out))
        {
            if (PreferencesHelper.isSignedIn())
            {
                menu.findItem(R.id.action_dash_sign_out).setVisible(true);
                menu.findItem(R.id.action_dash_sign_in).setVisible(false);
            }
            else
            {
                menu.findItem(R.id.action_dash_sign_out).setVisible(false);
                menu.findItem(R.id.action_dash_sign_in).setVisible(true);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());

        if (getHostingActivity() != null)
        {
            // Makes onPrepareOptionsMenu run again, so the sign-in and sign-out items reflect any
            // change made while paused.
            getHostingActivity().invalidateOptionsMenu();
        }

        int appGuideInstance = AppGuideFragment.APP_GUIDE_INSTANCE_DASHBOARD;
        // The guide is marked as seen right after it is shown, so it appears at most once for this
        // instance id.
        if (!PreferencesHelper.getUserHasSeenAppGuide(appGuideInstance) && getHostingActivity() != null)
        {
            FirstTimeWelcomeFragment fragment = FirstTimeWelcomeFragment.newInstance(appGuideInstance);
            fragment.show(getHostingActivity().getSupportFragmentManager(), "AppGuideFragment");
            PreferencesHelper.setUserHasSeenAppGuide(appGuideInstance, true);
        }

        if (mShowingCobrandLogo != PreferencesHelper.getIsCobranded())
        {
            updateCobrandedState();
        }

        final FragmentDashboardBinding binding = DataBindingUtil.getBinding(getView());
        final TextView labelPartnerLogo = binding != null ? binding.labelPartnerLogo : null;

        // A visible label means the text fallback is showing, for example after a failed load, so
        // the logo load is retried on every resume.
        if (labelPartnerLogo != null && labelPartnerLogo.getVisibility() != View.GONE)
        {
            loadCobrandLogo();
        }

        // Listens for the action that signals the cobranded preference may have changed while this
        // fragment is on screen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("PREFERENCES_IS_COBRANDED_MAYBE_CHANGED"));
    }

    public void onSavedDrugsButtonClick()
    {
        ((DashboardListener)getActivity()).onDashboardItemSelected(2);
    }

    public void onSavedPharmaciesButtonClick()
    {
        ((DashboardListener)getActivity()).onDashboardItemSelected(3);
    }

    public void onSearchDrugsButtonClick()
    {
        TagEventUtils.setSearchScreenReference("Dashboard (Tab Bar)");
        ((DashboardListener)getActivity()).onDashboardItemSelected(1);
    }

    public void onSearchDrugsLayoutClick()
    {
        TagEventUtils.setSearchScreenReference("Dashboard (Search Field)");
        ((DashboardListener)getActivity()).onDashboardItemSelected(1);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only a real mismatch between the preference and the shown state triggers
            // updateCobrandedState, so repeated broadcasts do not reload the logo.
            if(mShowingCobrandLogo != PreferencesHelper.getIsCobranded())
            {
                updateCobrandedState();
            }
        }
    };
}
