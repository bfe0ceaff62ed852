/*
 * Lets the user find pharmacies to add. Text in a search box asks for place autocomplete
 * suggestions, and a chosen suggestion is resolved to coordinates. Pharmacies near that point are
 * then fetched and handed to a map page and a list page, which sit in a ViewPager kept in step
 * with a TabHost. Search mode hides the tabs and pager and shows a dimmer, and a successful
 * pharmacy fetch leaves it. The child pages call back through PharmaciesListUpdater to refresh
 * favorites or to rerun the search with the stored point or bounds.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.FavoritesListAdapter;
import com.ralvebex.android.adapters.SearchListAdapter;
import com.ralvebex.android.adapters.TabsSectionsPagerAdapter;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.GoogleLocationResult;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.interfaces.PharmaciesListUpdater;
import com.ralvebex.android.interfaces.PharmaciesListWatcher;
import com.ralvebex.android.interfaces.SearchableResult;
import com.ralvebex.android.interfaces.SelectableApiItem;
import com.ralvebex.android.utils.KeyboardUtils;
import com.ralvebex.android.utils.PreferencesHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPharmaciesAddFragment extends HostingActivityAccessorFragment implements
        TabHost.OnTabChangeListener,
        TabHost.TabContentFactory,
        SearchListAdapter.OnSearchedItemClickListener,
        PharmaciesListUpdater {

    /**
     * These view fields are bound as optional and set to null again in onDestroyView, so listeners
     * and network callbacks that can run later check them for null before use.
     */
    @Nullable
    @Bind(R.id.edit_search) EditText mEditSearch;
    @Nullable
    @Bind(R.id.dimmer) FrameLayout mDimmer;
    @Nullable @Bind(R.id.image_clear) View mButtonClear;

    @Nullable
    @Bind(android.R.id.tabhost) TabHost mTabHost;
    @Nullable
    @Bind(R.id.viewpager)
    ViewPager mViewPager;

    public static final String FRAGMENT_TAG = "MyPharmaciesAddFragment";

    private static final int DEFAULT_TAB_INDEX = 0;
    /**
     * TITLES and IMAGES are parallel arrays indexed by tab position. The map entry comes first and
     * the list entry second, which matches the order in which onFragmentsFilled adds the map page
     * and then the list page.
     */
    private static final int TITLES[] = {R.string.label_tab_pharmacies_map,R.string.label_tab_pharmacies_list};
    private static final int IMAGES[] = {R.drawable.context_icon_location_view,R.drawable.context_icon_list_view};

    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * Created on first use by the pager adapter and reused after that. reloadPharmacyData and the
     * search callbacks call them without null checks, so they must exist before any pharmacy
     * result or error arrives.
     */
    public PharmaciesFindListFragment mListFragment;
    public PharmaciesOnMapFragment mMapFragment;

    /**
     * Holds the last successful pharmacy search and stays null until the first one.
     * onRefreshFavorites dereferences it without a check.
     */
    private RalveBexFindPharmaciesResult mFindPharmaciesResult;
    private RalveBexFindPharmaciesParams mFindPharmaciesParams;
    private FavoritesListAdapter mListAdapter;
    /**
     * Suggestions from the last successful autocomplete call. The first entry is used as the best
     * guess when the same text is submitted again.
     */
    private ArrayList<? extends SearchableResult> mLocations;
    /**
     * Holds the text of the last query that returned predictions. Any edit that leaves 3 or more
     * characters resets it to null.
     */
    @Nullable
    private String mLastSearchedString;
    /**
     * Set to true when searchPharmacies starts and back to false in either the success or the
     * error callback.
     */
    private boolean mLoadingPharmacies;
    /**
     * Both are rebuilt on every searchPharmacies call. onRefreshPharmacies reuses them when the
     * refreshed params carry no bounds.
     */
    private LatLng mLastSearchedLocation;
    private LatLngBounds mLastSearchedLocationBounds;

    /**
     * Static factory
     *
     * @return MyPharmaciesAddFragment
     */
    public static MyPharmaciesAddFragment newInstance() {
        return new MyPharmaciesAddFragment();
    }

    /*
     * LIFECYCLE
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFindPharmaciesParams = new RalveBexFindPharmaciesParams();

        // Moves the tab to match a swiped page. onTabChanged does the reverse, and the equality
        // checks on both sides keep either one from setting the other again once they already
        // agree.
        mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mTabHost != null) {
                    int currentItem = mTabHost.getCurrentTab();
                    if (currentItem != position) {
                        mTabHost.setCurrentTab(position);
                    }
                }
            }
        };

        // Needed so that onCreateOptionsMenu is called, where the menu is emptied for this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        CoordinatorLayout view =
                (CoordinatorLayout) inflater.inflate(R.layout.fragment_pharmacies_search,container,false);
        ButterKnife.bind(this, view);

        // These asserts only state that the layout must contain both views. With assertions
        // disabled they do nothing, and the code below dereferences both views directly.
        assert null != mButtonClear : "Error creating view for My Pharmacies Add Fragment, " +
                "Clear Button unexpectedly null";
        assert null != mEditSearch : "Error creating view for My Pharmacies Add Fragment, " +
                "Search Edit Text unexpectedly null";

        restore(mDimmer);
        // The pager gets its adapter before the tabs are built, because setupTabs ends by
        // selecting the default tab, and onTabChanged then moves the pager to that page.
        setupPages();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListAdapter = new FavoritesListAdapter();
        mListAdapter.setHideNumber(true);
        mListAdapter.setOnSearchItemClickListener(this);
        recyclerView.setAdapter(mListAdapter);

        // Starts hidden and is shown only while the text has 3 or more characters. Tapping it
        // empties the text and re-enters search mode.
        mButtonClear.setVisibility(View.GONE);
        mButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateSearch(true);
            }
        });

        // Gaining focus enters search mode but keeps the current text, unlike the clear button.
        mEditSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    activateSearch(false);
                }
            }
        });
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "ph" hides the clear button and empties the suggestion list, while
                // "pha" shows the button and sends a new autocomplete query.
                if (s.length() >= 3) {
                    if (mButtonClear != null) {
                        mButtonClear.setVisibility(View.VISIBLE);
                    }
                    // Typing always asks for suggestions; only the keyboard action on an unchanged
                    // text picks the first one.
                    mLastSearchedString = null;
                    doAutocompleteSearch();
                } else {
                    if (mButtonClear != null) {
                        mButtonClear.setVisibility(View.GONE);
                    }
                    mListAdapter.setData(null, null);
                }
            }
        });
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent key) {
                // Returning true consumes the keyboard action in both branches. With fewer than 3
                // characters, only a toast is shown.
                if (mEditSearch != null && mEditSearch.getText().length() >= 3) {
                    doAutocompleteSearch();
                } else {
                    showToast(R.string.toast_meds_please_enter_at_least_3_characters_to_search_);
                }
                return true;
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, so this screen shows none.
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound view fields, which the later null checks in this class depend on.
        ButterKnife.unbind(this);
    }

    /*
     * DATA
     */

    @Override
    public void onResume() {
        super.onResume();

        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    @Override
    public String getAnalyticsTag() {
        return "Add Pharmacies";
    }

    /**
     * This screen keeps no sort or filter options: the setter ignores its input, and both getters
     * below return null.
     */
    @Override
    public void setSortAndFilterOptions(ArrayList<SelectableApiItem> sortOptions, ArrayList<SelectableApiItem> filterOptions) {

    }

    @Override
    public
    @Nullable ArrayList<SelectableApiItem> getSortOptions() {
        return null;
    }

    @Override
    public
    @Nullable ArrayList<SelectableApiItem> getFilterOptions() {
        return null;
    }

    @Override
    public boolean isLoadingPharmacies() {
        return mLoadingPharmacies;
    }


    /*
     * TAB HOST / PAGER
     */

    @Override
    public View createTabContent(String tag) {
        // Each tab gets an empty placeholder view, because the pages the user sees live in the
        // ViewPager, not in the TabHost.
        return new View(getActivity());
    }

    @Override
    public void onTabChanged(String tabId) {
        if (null != mViewPager && null != mTabHost) {
            if (mViewPager.getCurrentItem() != mTabHost.getCurrentTab()) {
                mViewPager.setCurrentItem(mTabHost.getCurrentTab());
            }
        }
    }

    private void setupTabs() {
        if (mTabHost != null) {
            // setup() must be called on a TabHost taken from a layout before tabs are added to it.
            mTabHost.setup();
            int i = 0;
            for (int title : TITLES) {
                // Tab i gets its indicator from the same index i in TITLES and IMAGES, and its tag
                // is the localized title string.
                View tabIndicator = makeIndicator(i);
                TabHost.TabSpec tabSpec =
                        mTabHost.newTabSpec(getString(title))
                                .setIndicator(tabIndicator)
                                .setContent(this);
                mTabHost.addTab(tabSpec);
                i++;
            }
            mTabHost.setOnTabChangedListener(this);
            mTabHost.setCurrentTab(DEFAULT_TAB_INDEX);
        }
    }

    private View makeIndicator(int index) {
        // Inflated without a parent, because the TabSpec attaches the indicator itself.
        View tabIndicator = getActivity().getLayoutInflater().inflate(R.layout.tab_indicator, null);
        ((TextView) tabIndicator.findViewById(R.id.tab_indicator_title)).setText(TITLES[index]);
        ((ImageView) tabIndicator.findViewById(R.id.tab_indicator_image)).setImageResource(IMAGES[index]);
        return tabIndicator;
    }

    private void initViewPager() {
        TabsSectionsPagerAdapter sectionsPagerAdapter =
                new TabsSectionsPagerAdapter(getActivity(),getChildFragmentManager(),TITLES) {
                    @Override
                    public void onFragmentsFilled(ArrayList<android.support.v4.app.Fragment> fragments) {
                        // Existing child fragments are reused, but the updater is set again every
                        // time. The WeakReference lets a child call back without keeping this
                        // fragment reachable.
                        if (mMapFragment == null) {
                            mMapFragment = PharmaciesOnMapFragment.newInstance(
                                    mFindPharmaciesParams, mFindPharmaciesResult, true);
                        }
                        mMapFragment.mUpdater = new WeakReference<PharmaciesListUpdater>(MyPharmaciesAddFragment.this);
                        fragments.add(mMapFragment);

                        if (mListFragment == null) {
                            mListFragment = PharmaciesFindListFragment.newInstance(
                                    mFindPharmaciesParams, mFindPharmaciesResult);
                        }
                        mListFragment.mUpdater = new WeakReference<PharmaciesListUpdater>(MyPharmaciesAddFragment.this);
                        fragments.add(mListFragment);
                    }
        };

        if (null != mViewPager) {
            mViewPager.setAdapter(sectionsPagerAdapter);
            mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        }
    }

    private void setupPages() {
        initViewPager();
        setupTabs();
        // A search at the last known location runs on startup only when location services are on
        // and the runtime permission is granted.
        if (RalveBexApplication.isLocationServiceEnabled(getHostingActivity()) &&
                RalveBexApplication.hasLocationPermissionsRuntime(getHostingActivity())) {
            getCurrentLocation();
        }
    }

    private void getCurrentLocation() {
        LatLng latLng = RalveBexApplication.getLastKnownLocation(getHostingActivity());
        // With no last known location, no search starts and the pages stay empty until the user
        // searches.
        if (latLng != null) {
            searchPharmacies(latLng.latitude, latLng.longitude, null, null, null, null);
        }
    }

    /*
     * SEARCH MODE
     */

    private void activateSearch(boolean clear) {
        // The clear button passes true. Gaining focus passes false, so the typed text is kept.
        if (clear && mEditSearch != null) {
            mEditSearch.setText("");
        }

        if (mEditSearch != null) {
            mEditSearch.requestFocus();
        }
        if (mTabHost != null) {
            mTabHost.setVisibility(View.GONE);
        }
        if (mViewPager != null) {
            mViewPager.setVisibility(View.GONE);
        }
        if (mDimmer != null) {
            mDimmer.setVisibility(View.VISIBLE);
        }

        KeyboardUtils.showKeyboard(getHostingActivity());
    }

    private void deactivateSearch() {
        if (mEditSearch != null) {
            mEditSearch.clearFocus();
        }
        if (mTabHost != null) {
            mTabHost.setVisibility(View.VISIBLE);
        }
        if (mViewPager != null) {
            mViewPager.setVisibility(View.VISIBLE);
        }
        if (mDimmer != null) {
            mDimmer.setVisibility(View.GONE);
        }
        // The hosting activity is checked because this method also runs from the pharmacy search
        // callback, which can arrive after the fragment has left its activity.
        if (getHostingActivity() != null) {
            KeyboardUtils.hideKeyboard(getHostingActivity());
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.title_pharmacies_add_pharmacies;
    }

    /*
     * BACK BUTTON PRESS
     */

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to leave search mode while the search box has focus. Otherwise
        // false lets the host handle it.
        if (mEditSearch != null) {
            if (mEditSearch.isFocused()) {
                mEditSearch.clearFocus();
                deactivateSearch();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackOnTop(Bundle args) {
        super.onBackOnTop(args);
        // Favorites are refetched only when signed in and once a search has brought a result, then
        // both child lists are redrawn from the same result.
        if (PreferencesHelper.isSignedIn() && mFindPharmaciesResult != null) {
            mFindPharmaciesResult.getFavoritePharmacies(new RalveBexFindPharmaciesResult.GetFavoritePharmaciesCompleteListener() {
                @Override
                public void onGetFavoritePharmaciesComplete() {
                    reloadPharmacyData();
                }
            }, this);
        }
    }


    /*
     * ACTIONS
     */

    private void doAutocompleteSearch() {

        // Boxed Doubles let the autocomplete call receive null when there is no permission or no
        // known location.
        Double latitude = null;
        Double longitude = null;
        if (RalveBexApplication.hasLocationPermissionsRuntime(getHostingActivity())) {
            LatLng latLng = RalveBexApplication.getLastKnownLocation(getHostingActivity());

            if (latLng != null) {
                latitude = latLng.latitude;
                longitude = latLng.longitude;
            }
        }

        final String finalSearchString;
        if (mEditSearch != null) {
            finalSearchString = mEditSearch.getText().toString();
        } else {
            finalSearchString = "";
        }

        // Same text searched again: pick the first suggestion
        if (finalSearchString.equals(mLastSearchedString)) {
            // For example, after "pharm" returns predictions, mLastSearchedString is "pharm".
            // Pressing the keyboard action without editing matches here, and the first suggestion
            // is opened at position 0. With no stored suggestions, nothing happens.
            if (mLocations != null && mLocations.size() > 0) {
                SearchableResult bestGuess = mLocations.get(0);
                onSearchedItemClicked(bestGuess,mLastSearchedString, 0);
            }
        } else {
            // On failure only a toast is shown, and mLastSearchedString stays unchanged.
            ApiClient.googleAutocompletePlace(finalSearchString, latitude, longitude, new ResponseAware<Results.GoogleAutocompleteResult>(this) {
                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    Toast.makeText(RalveBexApplication.getRalveBexApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Results.GoogleAutocompleteResult replyData) {
                    if (replyData != null && replyData.predictions != null) {
                        // Recorded only when predictions arrive, so a later keyboard action on the
                        // same text picks the first suggestion instead of querying again.
                        mLastSearchedString = finalSearchString;
                        ArrayList<GoogleLocationResult> locations = new ArrayList<>();
                        for (Results.GoogleAutocompleteResult.GoogleAutocompletePrediction prediction : replyData.predictions) {
                            locations.add(new GoogleLocationResult(prediction));
                        }
                        mLocations = locations;
                        reloadGoogleAutocompleteData();
                    }
                }
            });
        }
    }

    private void reloadGoogleAutocompleteData() {

        String searchString;
        if (mEditSearch != null) {
            // The adapter is given the text now in the box, which can differ from the query that
            // produced mLocations if the user kept typing.
            searchString = mEditSearch.getText().toString();
        } else {
            searchString = "";
        }
        mListAdapter.setData(searchString, mLocations);
    }

    private void reloadPharmacyData() {
        // Redraws both children from the same result. It does nothing until a search has returned
        // a pharmacy list.
        if (mFindPharmaciesResult != null && mFindPharmaciesResult.getPharmacies() != null ) {
            mListFragment.onPharmaciesListRetrieved(mFindPharmaciesResult);
            mMapFragment.onPharmaciesListRetrieved(mFindPharmaciesResult);
        }
    }

    private void searchPharmacies(final Double lat,
                                  final Double lng,
                                  final Double northeastLat,
                                  final Double southwestLat,
                                  final Double northeastLng,
                                  final Double southwestLng) {
        // The stored point and bounds are cleared first, so a call with only a point also drops
        // the bounds from an earlier search.
        mLoadingPharmacies = true;
        mLastSearchedLocation = null;
        mLastSearchedLocationBounds = null;
        if (lat != null && lng != null) {
            mLastSearchedLocation = new LatLng(lat, lng);
        }
        if (northeastLat != null && southwestLat != null
                && northeastLng != null && southwestLng != null) {
            // LatLngBounds takes the southwest corner first. For example, northeastLat 52.5,
            // southwestLat 52.4, northeastLng 13.5 and southwestLng 13.3 give bounds from (52.4,
            // 13.3) to (52.5, 13.5).
            mLastSearchedLocationBounds = new LatLngBounds(new LatLng(southwestLat, southwestLng),
                    new LatLng(northeastLat, northeastLng));
        }
        mFindPharmaciesParams.setSearchParams(lat, lng, northeastLat, southwestLat, northeastLng, southwestLng);
        mFindPharmaciesParams.findPharmacies(new PharmaciesListWatcher() {
            @Override
            public void onPharmaciesListError(@Nullable List<String> generalErrors,
                                              @Nullable Map<String, List<String>> parameterErrors,
                                              @Nullable Map<String, String> parameterMessages) {
                // On error, loading ends and both children receive the same error maps, while the
                // stored result is left as it was.
                restore(mDimmer);
                mLoadingPharmacies = false;
                mListFragment.onPharmaciesListError(generalErrors,
                        parameterErrors,
                        parameterMessages);
                mMapFragment.onPharmaciesListError(generalErrors,
                        parameterErrors,
                        parameterMessages);
            }

            @Override
            public void onPharmaciesListRetrieved(RalveBexFindPharmaciesResult results) {
                restore(mDimmer);
                mLoadingPharmacies = false;
                // The result is stored before the children are redrawn, because reloadPharmacyData
                // reads mFindPharmaciesResult. Leaving search mode then reveals the pages.
                mFindPharmaciesResult = results;
                reloadPharmacyData();
                deactivateSearch();
            }

            @Override
            public void onPharmaciesRequested() {
            }

            @Override
            public void onPharmaciesWait(@NonNull String message) {
            }

            @Override
            public void onSortOrFiltersChanged() {
            }
        }, this);
    }

    @Override
    public void onSearchedItemClicked(final SearchableResult result, String searchedText, int position) {
        // The screen is dimmed while place details load. The failure path restores it, and a
        // successful details call leads to searchPharmacies, whose callbacks restore it.
        dim(mDimmer);
        ApiClient.googlePlaceDetails(result.getId(), new ResponseAware<Results.GooglePlaceDetailsResult>(this) {
            @Override
            public void onFailure(int statusCode, String errorMessage) {
                restore(mDimmer);
                Toast.makeText(RalveBexApplication.getRalveBexApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Results.GooglePlaceDetailsResult replyData) {
                // A null anywhere in replyData.result.geometry.location lands in the catch. It
                // becomes a failure carrying the server's error_message when one is present, and
                // the general network error text otherwise.
                try {
                    mMapFragment.newLocationSelected();
                    searchPharmacies(replyData.result.geometry.location.lat, replyData.result.geometry.location.lng, null, null, null, null);
                } catch (NullPointerException npe) {
                    String toastString = getString(R.string.toast_network_general_error);
                    if (replyData.result != null && replyData.result.error_message != null) {
                        toastString = replyData.result.error_message;
                    }
                    // Reuses onFailure so the dimmer is restored and the message is shown as a
                    // toast.
                    this.onFailure(0, toastString);
                }
            }
        });
    }

    @Override
    public void onRefreshFavorites(RalveBexFindDrugPharmaciesParams params) {
        // The params must be a RalveBexFindPharmaciesParams, or this cast throws ClassCastException.
        mFindPharmaciesParams = (RalveBexFindPharmaciesParams) params;
        // Refetches favorites on the existing result, then redraws both children from it. This
        // requires a search to have succeeded first.
        mFindPharmaciesResult.getFavoritePharmacies(new RalveBexFindPharmaciesResult.GetFavoritePharmaciesCompleteListener() {
            @Override
            public void onGetFavoritePharmaciesComplete() {
                reloadPharmacyData();
            }
        }, this);
    }

    @Override
    public void onRefreshPharmacies(RalveBexFindDrugPharmaciesParams params) {
        Double lat = null, lng = null, northeastLat = null, southwestLat = null, northeastLng = null, southwestLng = null;
        mFindPharmaciesParams = (RalveBexFindPharmaciesParams) params;
        // Both children are told a request has started before the search is sent.
        mListFragment.onPharmaciesRequested();
        mMapFragment.onPharmaciesRequested();
        // Bounds carried by the params, for example from the map page, take priority. Otherwise
        // the last searched point and bounds are reused, so a refresh after a point-only search
        // sends that point with null bounds.
        if (mFindPharmaciesParams.latLngBounds == null) {
            if (mLastSearchedLocation != null) {
                lat = mLastSearchedLocation.latitude;
                lng = mLastSearchedLocation.longitude;
            }
            if (mLastSearchedLocationBounds != null) {
                northeastLat = mLastSearchedLocationBounds.northeast.latitude;
                southwestLat = mLastSearchedLocationBounds.southwest.latitude;
                northeastLng = mLastSearchedLocationBounds.northeast.longitude;
                southwestLng = mLastSearchedLocationBounds.southwest.longitude;
            }
        } else {
            northeastLat = mFindPharmaciesParams.latLngBounds.northeast.latitude;
            southwestLat = mFindPharmaciesParams.latLngBounds.southwest.latitude;
            northeastLng = mFindPharmaciesParams.latLngBounds.northeast.longitude;
            southwestLng = mFindPharmaciesParams.latLngBounds.southwest.longitude;
        }
        searchPharmacies(lat,lng,northeastLat,southwestLat,northeastLng,southwestLng);
    }
}
