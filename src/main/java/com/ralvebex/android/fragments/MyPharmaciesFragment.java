/*
 * Shows the user's favorite pharmacies in the list inherited from MyFavoritesFragment, loading
 * them through ApiClient and passing the device location when one is available. refreshData dims
 * the screen and picks a path: fetch at once, read the last known location first, or ask for the
 * fine location permission and continue in onRequestPermissionsResult. Every path ends in
 * fetchData, whose callbacks restore the dimmer. Swiping a row away unfavorites that pharmacy on
 * the server and puts it back if the call fails, while tapping a row opens PharmacyDetailsFragment
 * for that single pharmacy. mLocations holds the rows the adapter shows, and mCurrentLocation
 * keeps the location between refreshes.
 */
package com.ralvebex.android.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.DrugSearchDismissableListAdapter;
import com.ralvebex.android.adapters.SearchListAdapter;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.interfaces.SearchableResult;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.TagEventUtils;
import com.ralvebex.android.utils.WidgetUtils;

import java.util.ArrayList;

/**
 * My Favorite Pharmacies.
 */
public class MyPharmaciesFragment extends MyFavoritesFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String    FRAGMENT_TAG           = "MyPharmaciesFragment";
    /**
     * The same list object is handed to the adapter in reloadData, and dismissal positions index
     * into it, so its order must match the adapter's rows. Each successful load replaces it rather
     * than filling it.
     */
    private              ArrayList<Results.DrugPharmacyResult> mLocations             = new ArrayList<>();

    /**
     * Set only by getCurrentLocation. It stays null when there is no last known location, and the
     * next refreshData then tries again. Once it is non-null, refreshData skips the location step
     * entirely.
     */
    @Nullable
    private LatLng mCurrentLocation;

    public static MyPharmaciesFragment newInstance() {
        return new MyPharmaciesFragment();
    }

    @Override
    public int getAccountRequiredImageRes() {
        return R.drawable.signin_icon_pharmacies;
    }

    @Override
    public int getSectionIconRes() {
        return R.drawable.nav_icon_pharmacies;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_pharmacies_my_pharmacies;
    }

    @Override
    public String getAnalyticsTag() { return "My Pharmacies"; }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.my_pharmacies_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        assert mListAdapter != null : "mListAdapter in MyMedicationsFragment is unexpectedly null";
        // position is the dismissed row's index in mLocations. The pharmacy is captured before the
        // server call, so the failure path can reinsert that same object at that same index.
        mListAdapter.setOnItemDismissedListener(new DrugSearchDismissableListAdapter.OnItemDismissedListener() {

            @Override
            public void onItemDismissed(final int position) {

                // Notify the server that this item is no longer a favorite
                final Results.DrugPharmacyResult pharmacy = mLocations.get(position);
                ApiClient.unfavoritePharmacy(pharmacy.getIdForFavoriting(), new ResponseAware<Results.GenericResult>(MyPharmaciesFragment.this) {

                    @Override
                    public void onSuccess(Results.GenericResult result) {
                        // Callbacks can arrive after the fragment is detached. This check keeps a
                        // late success from tagging the event or touching the list and snackbar.
                        if (FragmentUtils.isFragmentAttached(MyPharmaciesFragment.this)) {
                            RalveBexApplication.getRalveBexApplicationContext().tagEvent("Pharmacy Favorite Removed", TagEventUtils.getAddRemoveFavoritePharmacyMap(pharmacy.getItemAnalyticsName(), MyPharmaciesFragment.this.getAnalyticsTag()));

                            // Show removal notice
                            final Snackbar bar = Snackbar.make(mListAdapter.mCoordinator, R.string.toast_medform_pharmacy_removed, Snackbar.LENGTH_LONG);
                            WidgetUtils.styleSnackBar(bar);
                            bar.show();
                            // Emptiness is judged from mLocations, so removing the only favorite
                            // (one item down to zero) reports true to the adapter's observer. A
                            // null list also counts as empty.
                            mListAdapter.mObserver.onDatasetChanged(mLocations == null || mLocations.isEmpty());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseBody) {
                        super.onFailure(statusCode, responseBody);
                        if (FragmentUtils.isFragmentAttached(MyPharmaciesFragment.this)) {
                            // Restore the item at its previous position
                            mLocations.add(position, pharmacy);
                            // For a row dismissed at position 2, the pharmacy goes back as the
                            // third element, and notifyItemInserted(2) brings back just that row.
                            mListAdapter.setData(mLocations);
                            mListAdapter.notifyItemInserted(position);
                        }
                    }
                });
            }
        });
        mListAdapter.setOnSearchItemClickListener(new SearchListAdapter.OnSearchedItemClickListener() {
            @Override
            public void onSearchedItemClicked(SearchableResult item, String query, int position) {

                // Rows in this list are favorite pharmacies, so the searchable item is cast to
                // DrugPharmacyResult.
                final Results.DrugPharmacyResult result = (Results.DrugPharmacyResult) item;

                final RalveBexFindPharmaciesResult wrapper = new RalveBexFindPharmaciesResult();
                // The wrapper is first given an empty PharmaciesResult. The clicked pharmacy
                // becomes its only pharmacy and its selection only inside the completion callback,
                // after setPharmaciesResult has finished, and only then does the details screen
                // open.
                wrapper.setPharmaciesResult(new Results.PharmaciesResult(), true, new RalveBexFindPharmaciesResult.SetPharmaciesCompleteListener() {
                    @Override
                    public void onSetPharmaciesComplete() {
                        // Set & launch details
                        final ArrayList<Results.DrugPharmacyResult> pharmacies = new ArrayList<>();
                        pharmacies.add((Results.DrugPharmacyResult) item);
                        wrapper.setPharmacies(pharmacies);
                        wrapper.setSelectedPharmacy(result);

                        final PharmacyDetailsFragment frag = PharmacyDetailsFragment.newInstance(null, wrapper);
                        MyPharmaciesFragment.this.addFragmentOnHostingActivity(frag, "PharmacyDetailsFragment");
                    }
                }, MyPharmaciesFragment.this);
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared options handler gets the first chance; the superclass sees only the items the
        // handler did not consume.
        return mOptionsMenuHandler.onOptionsItemSelected(item, this) || super.onOptionsItemSelected(item);
    }

    /**
     * The last known location may be null. fetchData runs either way, so a missing location still
     * loads favorites, just without coordinates.
     */
    private void getCurrentLocation() {
        mCurrentLocation = RalveBexApplication.getLastKnownLocation(getHostingActivity());
        fetchData();
    }

    private void fetchData() {
        // Boxed Doubles let a missing location send null for latitude and longitude; primitives
        // would default to 0.
        Double lat = null;
        Double lon = null;
        if (mCurrentLocation != null) {
            lat = mCurrentLocation.latitude;
            lon = mCurrentLocation.longitude;
        }

        ApiClient.getFavoritePharmacies(lat, lon, new ResponseAware<Results.PharmaciesResult>(this) {

            @Override
            public void onFailure(final int statusCode, final String responseBody) {
                super.onFailure(statusCode, responseBody);
                if (FragmentUtils.isFragmentAttached(MyPharmaciesFragment.this)) {
                    // Ends the dim started in refreshData, after the ResponseAware base has run
                    // its own failure handling.
                    restore(mDimmer);
                }
            }

            @Override
            public void onSuccess(Results.PharmaciesResult result) {
                if (FragmentUtils.isFragmentAttached(MyPharmaciesFragment.this)) {
                    // A null pharmacy list counts as empty, just like a list with zero items.
                    showEmptyMessage(result.getPharmacies() == null || result.getPharmacies().isEmpty());
                    reloadData(result.getPharmacies());
                }
            }
        });
    }

    // stores local reference, updates data on the list adapter and restores the layout
    private void reloadData(ArrayList<Results.DrugPharmacyResult> results) {
        // mListAdapter can be null once the view is gone. mLocations is still updated and the
        // dimmer still restored in that case.
        mLocations = results;
        if (mListAdapter != null) {
            mListAdapter.setData(results);
        }
        restore(mDimmer);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Only the location request code is handled; any other code leaves the switch without
        // action.
        switch (requestCode) {
            // The code matches the requestPermissions call in refreshData. A denial or an empty
            // result (cancelled request) still loads favorites, just without a location.
            case Interaction.PERMISSION_LOCATION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCurrentLocation();
                } else {
                    fetchData();
                }
                break;
        }
    }

    @Override
    protected void refreshData() {
        dim(mDimmer);
        // With location services off, or a location already cached, it fetches at once. For
        // example, services on, mCurrentLocation null and the permission already granted takes the
        // second branch and reads the location first.
        if (!RalveBexApplication.isLocationServiceEnabled(getHostingActivity()) || mCurrentLocation != null) {
            fetchData();
        } else if (getHostingActivity() == null || RalveBexApplication.hasLocationPermissionsRuntime(getHostingActivity())) {
            getCurrentLocation();
        } else {
            // The answer comes back through onRequestPermissionsResult with this request code.
            ActivityCompat.requestPermissions(getHostingActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Interaction.PERMISSION_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    protected String getEmptyMessageString() {
        return getString(R.string.label_no_saved_pharmacies);
    }
}
