/*
 * Hosts a price list page and a map page for one drug's pharmacy search, and keeps a TabHost and a
 * ViewPager showing the same page. The search parameters and latest result are held here, and each
 * child page that implements PharmaciesListWatcher gets every request, wait, error, result and
 * sort or filter event passed on to it. onCreate reads both values from the arguments before the
 * view exists, and onCreateView builds the pager and then the tabs. Sort and filter choices come
 * back through setSortAndFilterOptions. A filter change starts a new search, while a change of
 * sort only re-orders the result already held.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.TabsSectionsPagerAdapter;
import com.ralvebex.android.api.ApiPaths;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.interfaces.PharmaciesListUpdater;
import com.ralvebex.android.interfaces.PharmaciesListWatcher;
import com.ralvebex.android.interfaces.SelectableApiItem;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.TagEventUtils;
import com.ralvebex.android.utils.WidgetUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A wrapper to present the list and map
 */
public class PharmaciesFragment extends ContextualMenuHandlingFragment implements
        TabHost.OnTabChangeListener, TabHost.TabContentFactory, PharmaciesListUpdater,
        PharmaciesListWatcher {

    /**
     * Tag under which this fragment is identified, separate from the child fragments' tags.
     */
    public static final String FRAGMENT_TAG = "PharmaciesFragment";

    // Member Variables
    private static final int[] TITLES = { R.string.label_tab_prices, R.string.label_tab_map };
    /**
     * Parallel to TITLES: entry i is the icon for tab i, so both arrays must keep the same length
     * and order as the pages added in onFragmentsFilled.
     */
    private static final int[] IMAGES = { R.drawable.context_icon_list_view,
            R.drawable.context_icon_location_view };
    /**
     * Index 0 is the price list page, the first page added to the adapter.
     */
    private static final int DEFAULT_TAB_INDEX = 0;
    @Nullable
    private RalveBexFindDrugPharmaciesParams mFindPharmaciesParams;
    @Nullable
    private RalveBexFindPharmaciesResult mFindPharmaciesResult;
    @Nullable
    private TabHost mTabHost;
    @Nullable
    private ViewPager mViewPager;
    @Nullable
    private TabsSectionsPagerAdapter mAdapter;
    @Nullable
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * Reused by onFragmentsFilled if still set, so a rebuilt adapter keeps the same map page until
     * onDestroyView clears it.
     */
    @Nullable
    public PharmaciesOnMapFragment mMapFragment;
    @Nullable
    public PharmaciesListFragment mListFragment;
    /**
     * Set only when a filter change starts a new search, so the snackbar appears once that search
     * returns and not for other retrievals.
     */
    private boolean mShouldShowResultsUpdatedMessage;
    private boolean mLoadingPharmacies; //Used to signal to map and list that they shouldn't be showing NO_RESULTS right away

    /**
     * Checks for any change between filters or sort orders being applied
     * @param newOptions latest list of options
     * @param oldOptions previous list of options
     * @return true if there are no previous options or if any option with the same api param differs in selection
     */
    private boolean didOptionsChange(@NonNull final ArrayList<SelectableApiItem> newOptions,
            final ArrayList<SelectableApiItem> oldOptions){
        // With no previous list, everything counts as changed, so the first options always trigger
        // an update.
        if (oldOptions != null) {
            // Compares every new item against every old item with the same API param. For example,
            // old price selected and distance not, new distance selected, gives a mismatch on
            // distance and returns true. New items with no matching old param are ignored.
            for (SelectableApiItem option : newOptions) {
                for (SelectableApiItem prevOption : oldOptions) {
                    if (option.getApiParam().equals(prevOption.getApiParam()) && option.getIsSelected() != prevOption.getIsSelected()) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Helper to initialize ViewPager Adapter and attach listeners
     */
    private void initViewPager() {
        assert mViewPager != null : "PharmaciesFragment onCreateView failed to create viewPager";

        // The anonymous adapter supplies its pages through onFragmentsFilled: list first, then
        // map, matching the TITLES order and the tab indexes.
        mAdapter = new TabsSectionsPagerAdapter(getActivity(), getChildFragmentManager(), TITLES) {
            @Override
            public void onFragmentsFilled(final ArrayList<Fragment> fragments) {
                if (mListFragment == null) {
                    mListFragment = PharmaciesListFragment.newInstance(
                            mFindPharmaciesParams, mFindPharmaciesResult);
                }
                // The back reference is set again on each fill so reused children point at this
                // instance, and being weak it does not keep this fragment alive.
                mListFragment.mUpdater = new WeakReference<PharmaciesListUpdater>(PharmaciesFragment.this);
                fragments.add(mListFragment);
                if (mMapFragment == null) {
                    mMapFragment = PharmaciesOnMapFragment.newInstance(
                            mFindPharmaciesParams, mFindPharmaciesResult , false);
                }
                mMapFragment.mUpdater = new WeakReference<PharmaciesListUpdater>(PharmaciesFragment.this);
                fragments.add(mMapFragment);
            }
        };
        mViewPager.setAdapter(mAdapter);
        // Swipes on the pager are mirrored to the tabs by the listener built in onCreate, so
        // onCreate must run first.
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * Helper to set the title and icon for one of the TabHost indicators
     * @param index index to place the tab
     * @return inflated custom tab indicator view
     */
    private View makeIndicator(final int index) {
        // index must be 0 or 1, the bounds of TITLES and IMAGES.
        View indicator = getActivity().getLayoutInflater().inflate(R.layout.tab_indicator, null);

        ((TextView)indicator.findViewById(R.id.tab_indicator_title)).setText(TITLES[index]);
        ((ImageView)indicator.findViewById(R.id.tab_indicator_image)).setImageResource(IMAGES[index]);

        return indicator;
    }

    /**
     * Required blank public constructor
     */
    public PharmaciesFragment() {

    }

    /**
     * Creates a new instance of the fragment with the given parameters for finding pharmacies
     * @param findPharmaciesParams pharmacies request parameters
     * @param findPharmaciesResult previously retrieved pharmacies result
     * @return new pharmacies fragment instance
     */
    public static PharmaciesFragment newInstance(final RalveBexFindDrugPharmaciesParams findPharmaciesParams,
            final RalveBexFindPharmaciesResult findPharmaciesResult) {
        PharmaciesFragment fragment = new PharmaciesFragment();
        Bundle args = new Bundle();
        // Keys must match those read back in onCreate. The result goes in as Serializable, so its
        // type must support that.
        args.putParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS", findPharmaciesParams);
        args.putSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT", findPharmaciesResult);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Helper method to propagate retrieved list to both List and Map fragments
     */
    private void notifyPharmaciesListRetrieved(){
        // A null adapter means there is no view yet or it has been destroyed, so there is no page
        // to notify.
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Fragment fragment = mAdapter.getItem(i);
                if (fragment instanceof PharmaciesListWatcher) {
                    ((PharmaciesListWatcher) fragment).onPharmaciesListRetrieved(mFindPharmaciesResult);
                }
            }
        }
    }

    /**
     * Helper method to propagate a sort or filter change to both List and Map fragments
     */
    private void notifySortOrFilterChanged(){
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Fragment fragment = mAdapter.getItem(i);
                if (fragment instanceof PharmaciesListWatcher) {
                    ((PharmaciesListWatcher) fragment).onSortOrFiltersChanged();
                }
            }
        }
    }

    /**
     * Helper method to initialize and style the TabHost with tabs for Map and List
     */
    private void setupTabs() {
        assert mTabHost != null : "PharmaciesFragment onCreateView failed to create mTabHost";
        // setup() must precede addTab on a TabHost found by id instead of inside a TabActivity.
        mTabHost.setup();
        for (int i = 0; i < TITLES.length; i++) {
            // Each tab is tagged with its title string, and its content is the empty view from
            // createTabContent, since the pager draws the real page.
            mTabHost.addTab(mTabHost.newTabSpec(getString(TITLES[i])).setIndicator(makeIndicator(i)).setContent(this));
        }
        // The listener is attached after the tabs are added, so adding them does not fire
        // onTabChanged.
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTab(DEFAULT_TAB_INDEX);
    }

    /**
     * Gives a search without options those the sort dialog offers: a header, then price (selected,
     * the order the first result comes in) and distance; and the services to filter by.
     */
    private void setDefaultSortAndFilterOptions(@NonNull final RalveBexFindDrugPharmaciesParams params) {
        ArrayList<SelectableApiItem> sortOptions = new ArrayList<>();
        sortOptions.add(new SelectableApiItem(getString(R.string.label_sort_prices_title), null, SelectableApiItem.SELECTABLE_ITEM_TYPE_HEADER));
        sortOptions.add(new SelectableApiItem(getString(R.string.label_condition_sort_by_price), ApiPaths.SORT_PRICE, SelectableApiItem.SELECTABLE_ITEM_TYPE_SINGLE_SELECT));
        sortOptions.add(new SelectableApiItem(getString(R.string.label_sort_by_distance), ApiPaths.SORT_DISTANCE, SelectableApiItem.SELECTABLE_ITEM_TYPE_SINGLE_SELECT));
        // Index 0 is the header, so index 1 is the price option.
        sortOptions.get(1).setIsSelected(true);
        ArrayList<SelectableApiItem> filterOptions = new ArrayList<>();
        filterOptions.add(new SelectableApiItem(getString(R.string.label_meddetail_has_drive_through), ApiPaths.FILTER_DRIVE_THROUGH));
        filterOptions.add(new SelectableApiItem(getString(R.string.label_meddetail_has_flu_shots), ApiPaths.FILTER_FLU_SHOTS));
        filterOptions.add(new SelectableApiItem(getString(R.string.label_meddetail_has_clinic), ApiPaths.FILTER_HEALTHCARE_CLINIC));
        filterOptions.add(new SelectableApiItem(getString(R.string.label_meddetail_has_immunizations), ApiPaths.FILTER_IMMUNIZATIONS));
        params.setSortAndFilterOptions(sortOptions, filterOptions);
    }

    private void showResultsUpdatedMessage() {
        // There is no view to anchor the snackbar before onCreateView or after onDestroyView, so
        // the message is dropped then.
        if (getView() != null) {
            Snackbar snackbar = Snackbar.make(getView(), R.string.snackbar_sort_changed, Snackbar.LENGTH_LONG);
            WidgetUtils.styleSnackBar(snackbar);
            snackbar.show();
        }
    }

    @Override
    public View createTabContent(final String tag) {
        // Placeholder only, because the tabs act as a switcher over the ViewPager and never show
        // their own content.
        return new View(getActivity());
    }

    @Override
    public String getAnalyticsTag() {
        return "Drug Prices";
    }

    @Override
    protected String getDrugId() {
        // Null when there are no params or no drug, for example after onDestroy.
        String drugId = null;
        if (mFindPharmaciesParams != null) {
            if (mFindPharmaciesParams.getDrug() != null) {
                drugId = mFindPharmaciesParams.getDrug().id;
            }
        }
        return drugId;
    }

    @Override
    protected String getDrugName() {
        String drugName = null;
        if (mFindPharmaciesParams != null) {
            if (mFindPharmaciesParams.getDrug() != null) {
                drugName = mFindPharmaciesParams.getDrug().name;
            }
        }
        return drugName;
    }

    @Nullable
    @Override
    public ArrayList<SelectableApiItem> getFilterOptions() {
        return mFindPharmaciesParams != null ? mFindPharmaciesParams.getFilterOptions() : null;
    }

    @Override
    protected boolean getIsBrandDrug() {
        if (mFindPharmaciesParams != null) {
            if (mFindPharmaciesParams.getDrug() != null) {
                return mFindPharmaciesParams.getDrug().isBrandDrug;
            }
        }
        // Falls back to non-brand when the drug is unknown.
        return false;
    }

    @Nullable
    @Override
    public ArrayList<SelectableApiItem> getSortOptions() {
        return mFindPharmaciesParams != null ? mFindPharmaciesParams.getSortOptions() : null;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_compare_pharmacies;
    }

    @Override
    public boolean isLoadingPharmacies() {
        // True from onPharmaciesRequested until a result or error arrives.
        return mLoadingPharmacies;
    }

    @Override
    protected boolean shouldShowShareOption() {
        return true;
    }

    @Override
    public void onBackOnTop(Bundle options) {
        super.onBackOnTop(options);
        // Favorites are refreshed only for a signed-in user with a result already held. The merged
        // result then goes to both pages.
        if (PreferencesHelper.isSignedIn() && mFindPharmaciesResult != null) {
            mFindPharmaciesResult.getFavoritePharmacies(new RalveBexFindPharmaciesResult.GetFavoritePharmaciesCompleteListener() {
                @Override
                public void onGetFavoritePharmaciesComplete() {
                    notifyPharmaciesListRetrieved();
                }
            }, this);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Fields are filled before super.onCreate, so anything the superclass calls during it
        // already sees the params and result.
        mFindPharmaciesParams = getArguments().getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS");
        mFindPharmaciesResult = (RalveBexFindPharmaciesResult)getArguments().getSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT");
        super.onCreate(savedInstanceState);
        // Default options are applied only when the params carry no sort options, so options
        // chosen in an earlier search are kept.
        if (mFindPharmaciesParams != null && mFindPharmaciesParams.getSortOptions() == null) {
            setDefaultSortAndFilterOptions(mFindPharmaciesParams);
        }
        //Analytics
        boolean isUsingInsurance = mFindPharmaciesParams != null ? mFindPharmaciesParams.useInsurance : false;
        RalveBexApplication.getRalveBexApplicationContext()
                .tagEvent("Compare Pharmacies Viewed",
                        TagEventUtils.getComparePharmaciesViewedMap(isUsingInsurance));
        // Mirrors swipes into the tabs. The inequality check skips setting a tab that is already
        // current.
        mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mTabHost != null && mTabHost.getCurrentTab() != position) {
                    mTabHost.setCurrentTab(position);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pharmacies, container, false);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_chathams));
        // The tab host must use the framework id android.R.id.tabhost for TabHost.setup() to find
        // its parts.
        mTabHost = (TabHost)view.findViewById(android.R.id.tabhost);
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        // The pager is set up before the tabs, so mViewPager is ready for tab callbacks.
        initViewPager();
        setupTabs();
        return view;
    }

    @Override
    public void onDestroy() {
        // Dropped only when the fragment itself is destroyed, so they outlive a view rebuild and
        // feed the new children.
        mFindPharmaciesParams = null;
        mFindPharmaciesResult = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        mTabHost = null;
        mViewPager = null;
        mAdapter = null;
        // Cleared with the view, so the next onCreateView builds fresh child pages from the
        // current params and result.
        mListFragment = null;
        mMapFragment = null;
        super.onDestroyView();
    }

    @Override
    public void onPharmaciesListError(
            @Nullable final List<String> errorCodes,
            @Nullable final Map<String, List<String>> fieldErrors,
            @Nullable final Map<String, String> errorMessages) {
        // A failed search cancels the pending "results updated" message and ends the loading state
        // before the pages show the error.
        mShouldShowResultsUpdatedMessage = false;
        mLoadingPharmacies = false;
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Fragment fragment = mAdapter.getItem(i);
                if (fragment instanceof PharmaciesListWatcher) {
                    ((PharmaciesListWatcher) fragment)
                            .onPharmaciesListError(errorCodes, fieldErrors, errorMessages);
                }
            }
        }

    }

    @Override
    public void onPharmaciesListRetrieved(RalveBexFindPharmaciesResult pharmaciesResult) {
        mLoadingPharmacies = false;
        // The new result is stored before notifying, because notifyPharmaciesListRetrieved passes
        // mFindPharmaciesResult and not the argument.
        mFindPharmaciesResult = pharmaciesResult;
        notifyPharmaciesListRetrieved();
        if (mShouldShowResultsUpdatedMessage) {
            // Cleared before showing, so one filter change gives at most one message.
            mShouldShowResultsUpdatedMessage = false;
            showResultsUpdatedMessage();
        }
    }

    @Override
    public void onPharmaciesRequested() {
        // Set before the pages are told, so any page reading isLoadingPharmacies during the
        // callback sees true.
        mLoadingPharmacies = true;
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Fragment fragment = mAdapter.getItem(i);
                if (fragment instanceof PharmaciesListWatcher) {
                    ((PharmaciesListWatcher) fragment).onPharmaciesRequested();
                }
            }
        }
    }

    @Override
    public void onPharmaciesWait(@NonNull final String retryAfterSeconds) {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Fragment fragment = mAdapter.getItem(i);
                if (fragment instanceof PharmaciesListWatcher) {
                    ((PharmaciesListWatcher) fragment).onPharmaciesWait(retryAfterSeconds);
                }
            }
        }
    }

    @Override
    public void onRefreshFavorites(@NonNull final RalveBexFindDrugPharmaciesParams params) {
        // The params are stored even when there is no result to refresh.
        mFindPharmaciesParams = params;
        // With no result yet there are no favorites to merge, so nothing further happens.
        if(mFindPharmaciesResult != null) {
            mFindPharmaciesResult.getFavoritePharmacies(new RalveBexFindPharmaciesResult.GetFavoritePharmaciesCompleteListener() {
                @Override
                public void onGetFavoritePharmaciesComplete() {
                    if (mAdapter != null) {
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            Fragment fragment = mAdapter.getItem(i);
                            if (fragment instanceof PharmaciesListWatcher) {
                                ((PharmaciesListWatcher) fragment).onPharmaciesListRetrieved(mFindPharmaciesResult);
                            }
                        }
                    }
                }
            }, this);
        }
    }

    @Override
    public void onRefreshPharmacies(@NonNull final RalveBexFindDrugPharmaciesParams params) {
        mFindPharmaciesParams = params;
        // Starts a new search that reports back to this fragment through the PharmaciesListUpdater
        // callbacks.
        mFindPharmaciesParams.findPharmacies(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // At most one guide is shown per resume: the prices guide first, and the context menu guide
        // on a later resume. Each is marked seen as soon as it is shown.
        if (!hasSavedInstanceState) {
            if (!PreferencesHelper.getUserHasSeenAppGuide(AppGuideFragment.APP_GUIDE_INSTANCE_PRICES) && getHostingActivity() != null) {
                AppGuideFragment.newInstance(AppGuideFragment.APP_GUIDE_INSTANCE_PRICES)
                        .show(getHostingActivity().getSupportFragmentManager(), AppGuideFragment.FRAGMENT_TAG);
                PreferencesHelper.setUserHasSeenAppGuide(AppGuideFragment.APP_GUIDE_INSTANCE_PRICES, true);
            } else if (!PreferencesHelper.getUserHasSeenAppGuide(AppGuideFragment.APP_GUIDE_INSTANCE_CONTEXT_MENU) && getHostingActivity() != null) {
                AppGuideFragment.newInstance(AppGuideFragment.APP_GUIDE_INSTANCE_CONTEXT_MENU)
                        .show(getHostingActivity().getSupportFragmentManager(), AppGuideFragment.FRAGMENT_TAG);
                PreferencesHelper.setUserHasSeenAppGuide(AppGuideFragment.APP_GUIDE_INSTANCE_CONTEXT_MENU, true);
            }
        }
    }

    /**
     * Left empty: sort and filter changes reach the pages through notifySortOrFilterChanged
     * instead.
     */
    @Override
    public void onSortOrFiltersChanged() {

    }

    @Override
    public void onTabChanged(String tag) {
        // Acts only when pager and tabs disagree. This stops loops with the page listener and logs
        // the analytics event only on a real toggle.
        if (mViewPager != null && mTabHost != null && mViewPager.getCurrentItem() != mTabHost.getCurrentTab()) {
            mViewPager.setCurrentItem(mTabHost.getCurrentTab());
            // Page 0 is the price list and any other page is the map.
            if (mViewPager.getCurrentItem() == 0) {
                RalveBexApplication.getRalveBexApplicationContext()
                        .tagEvent("Tab Toggle",
                                TagEventUtils.getTabToggleMap("Compare Pharmacies", "Price"));
            } else {
                RalveBexApplication.getRalveBexApplicationContext()
                        .tagEvent("Tab Toggle",
                                TagEventUtils.getTabToggleMap("Compare Pharmacies", "Map"));
            }
        }
    }

    @Override
    public void setSortAndFilterOptions(@NonNull final ArrayList<SelectableApiItem> sortOptions,
            @NonNull final ArrayList<SelectableApiItem> filterOptions) {
        if (mFindPharmaciesParams != null) {
            // Both comparisons run before the new lists are stored, since storing them replaces
            // the old lists being compared.
            final boolean didSortOptionsChange = didOptionsChange(sortOptions, mFindPharmaciesParams.getSortOptions());
            final boolean didFilterOptionsChange = didOptionsChange(filterOptions, mFindPharmaciesParams.getFilterOptions());
            mFindPharmaciesParams.setSortAndFilterOptions(sortOptions, filterOptions);
            if (didSortOptionsChange || didFilterOptionsChange) {
                // Filters change what the search returns, so a filter change needs a new search,
                // with the message deferred until the results arrive.
                if (didFilterOptionsChange) {
                    mShouldShowResultsUpdatedMessage = true;
                    notifySortOrFilterChanged();
                    mFindPharmaciesParams.findPharmacies(this, this);
                } else {
                    // A sort-only change, such as price to distance, re-orders the held result
                    // locally and shows the message at once. With no result held, only the stored
                    // options change.
                    if (mFindPharmaciesResult != null) {
                        mFindPharmaciesResult.setSortMode(mFindPharmaciesParams.getCurrentSortMode());
                        // The current list is passed back in after the sort mode is set, so the
                        // result applies the new mode to it.
                        mFindPharmaciesResult.setPharmacies(mFindPharmaciesResult.getPharmacies());
                        notifySortOrFilterChanged();
                        notifyPharmaciesListRetrieved();
                        showResultsUpdatedMessage();
                    }
                }
            }
        }
    }
}
