package com.ralvebex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.FavoritesListAdapter;
import com.ralvebex.android.adapters.SearchListAdapter;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.interfaces.PharmaciesListUpdater;
import com.ralvebex.android.interfaces.PharmaciesListWatcher;
import com.ralvebex.android.interfaces.SearchableResult;
import com.ralvebex.android.utils.TagEventUtils;
import com.ralvebex.android.utils.WidgetUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Class for displaying the list of the Pharmacies Find screen after a search has been performed.
 */
public class PharmaciesFindListFragment extends HostingActivityAccessorFragment implements
        FavoritesListAdapter.OnFavoriteButtonClickListener, SearchListAdapter.OnSearchedItemClickListener,
        PharmaciesListWatcher {

    // Hook dimmer view to for blocking user interaction when loading or in error
    @Nullable
    @Bind(R.id.dimmer)
    FrameLayout mDimmer;

    // Hook the TextView that is used for displaying an empty message when the list is empty
    @Nullable
    @Bind(R.id.label_empty_message)
    TextView mLabelEmptyMessage;

    // User interface widget members. Search results list
    @Nullable
    @Bind(R.id.recyclerview)
    RecyclerView mListSearchResults;

    // Data members
    private FavoritesListAdapter mListAdapter;
    /**
     * Set by onPharmaciesRequested and cleared when the list or an error arrives.
     * setUserVisibleHint reads it to dim a fragment that becomes visible in the middle of a load.
     */
    private boolean mIsLoadingPharmacies;
    private RalveBexFindPharmaciesParams mFindPharmaciesParams;
    /**
     * Starts as the result passed to newInstance and is replaced by each retrieved result, so a
     * row click opens details against the latest list.
     */
    private RalveBexFindPharmaciesResult mFindPharmaciesResult;
    @Nullable
    public WeakReference<PharmaciesListUpdater> mUpdater;

    /**
     * Links this list to a MyPharmaciesAddFragment in the same activity, if one exists, so
     * favorite changes can refresh it. The lookup runs only while no live updater is held, so
     * repeat calls are harmless. With no such fragment, mUpdater stays unset and favorite toggles
     * refresh nothing.
     */
    private void handleAttach() {
        if (null == mUpdater || mUpdater.get() == null) {

            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof MyPharmaciesAddFragment) {
                    // A weak reference keeps this list from holding the add fragment alive. The
                    // add fragment gets a direct back reference to this list.
                    mUpdater = new WeakReference<PharmaciesListUpdater>((MyPharmaciesAddFragment) fragment);
                    ((MyPharmaciesAddFragment) fragment).mListFragment = this;
                    // Only the first matching fragment is linked.
                    return;
                }
            }
            // If we get here then the parent wasn't the "add pharmacies" fragment
            // so there won't be an updater to update
        }

    }

    public static PharmaciesFindListFragment newInstance(RalveBexFindPharmaciesParams params,
                                                                                     RalveBexFindPharmaciesResult results) {

        // Create new instance for this fragment's data to be bundled to and attach arguments bundle
        PharmaciesFindListFragment fragment = new PharmaciesFindListFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate. Params go in as a Parcelable and the
        // result as a Serializable.
        args.putParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS", params);
        args.putSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT", results);
        fragment.setArguments(args);

        // Return the new instance that was created
        return fragment;
    }

    /**
     * Does nothing when the layout has no empty-message label.
     */
    private void showEmptyMessage(boolean isEmpty) {
        // Display the text for an empty result set
        // If the label is not null and isEmpty is true, make the label visible and set the text
        if (null != mLabelEmptyMessage) {
            if (isEmpty) {

                mLabelEmptyMessage.setVisibility(View.VISIBLE);
                mLabelEmptyMessage.setText(getString(R.string.toast_no_pharmacies_this_map_location));

            } else { // otherwise it should be hidden

                mLabelEmptyMessage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleAttach();
    }

    /**
     * Both attach overloads call handleAttach, so the lookup happens whichever one the framework
     * invokes. If both run, the second finds the updater already set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleAttach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Perform base functionality for creating state
        super.onCreate(savedInstanceState);

        // Read arguments for fragment initialization
        Bundle args = getArguments();
        // This relies on the fragment being built with newInstance, which always sets the
        // arguments bundle.
        mFindPharmaciesParams = args.getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS");
        mFindPharmaciesResult = (RalveBexFindPharmaciesResult) args
                        .getSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                                     @Nullable Bundle savedInstanceState) {

        // Inflate the main layout for this fragment's view
        CoordinatorLayout layout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_pharmacies_find_list,
                        container, false);

        // Hook all views to data members via ButterKnife
        ButterKnife.bind(this, layout);

        // Instantiate and set a layout manager on the RecyclerView
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        assert (null != mListSearchResults) : "Error creating view for Pharmacies Find List Fragment, List Search Results unexpectedly null";
        mListSearchResults.setLayoutManager(manager);

        // Create and attach the list adapter and assign single-item-view clicked callback for favoriting items
        mListAdapter = new FavoritesListAdapter();
        mListAdapter.setOnSearchItemClickListener(this);
        mListAdapter.setOnFavoriteButtonClickListener(this);
        mListSearchResults.setAdapter(mListAdapter);

        // Return the fragment's root view that we created
        return layout;
    }

    /**
     * unbind nulls the bound views, which is why each use of them checks for null.
     */
    @Override
    public void onDestroyView() {

        // Complete view destruction per base class
        super.onDestroyView();

        // Unbind all views in prep for garbage collection
        ButterKnife.unbind(this);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvebex.android.adapters.FavoritesListAdapter.OnFavoriteButtonClickListener#onFavoriteButtonClicked
     * (com.ralvebex.android.interfaces.SearchableResult, int, boolean)
     */
    @Override
    public void onFavoriteButtonClicked(final SearchableResult item, final int position, final boolean isFavorite) {

        // isFavorite is the state before the click: true means this call removes the favorite,
        // which is why the event name and message read as removal. Only success is handled here;
        // errors are left to the ResponseAware base.
        ResponseAware<Results.GenericResult> callback = new ResponseAware<Results.GenericResult>(this) {

            @Override
            public void onSuccess(Results.GenericResult result) {
                RalveBexApplication
                                .getRalveBexApplicationContext()
                                .tagEvent((isFavorite) ? "Pharmacy Favorite Removed" : "Pharmacy Favorite Added",
                                                TagEventUtils.getAddRemoveFavoritePharmacyMap(
                                                                item.getItemAnalyticsName(), "Add Pharmacies (List)"));
                // Display the snackbar
                int messageResId = (isFavorite) ? R.string.toast_medform_pharmacy_removed
                                : R.string.toast_medform_pharmacy_added;

                // The response can arrive after the view is gone, and then no snackbar is shown.
                if (getView() != null) {
                    Snackbar snackbar = Snackbar.make(getView(), messageResId, Snackbar.LENGTH_LONG);
                    WidgetUtils.styleSnackBar(snackbar);
                    snackbar.show();
                }

                // The add fragment refreshes its favorites with the same search params this list
                // was built from.
                if (mUpdater != null && mUpdater.get() != null) {
                    mUpdater.get().onRefreshFavorites(mFindPharmaciesParams);
                }

            }
        };

        if (isFavorite) { // Un-favorite the item and report to base callback
            ApiClient.unfavoritePharmacy(item.getIdForFavoriting(), callback);
        } else { // Favorite the item and report back to base callback
            ApiClient.favoritePharmacy(item.getIdForFavoriting(), callback);
        }
    }

    @Override
    public void onPharmaciesListError(@Nullable List<String> errorMessages,
                                                                      @Nullable Map<String, List<String>> validationErrors,
                                                                      @Nullable Map<String, String> returnModels) {

        // Set loading state to off and hide the dimmer
        restore(mDimmer);
        // Error messages are not shown here. This call only ends the loading state.
        mIsLoadingPharmacies = false;
    }

    @Override
    public void onPharmaciesListRetrieved(RalveBexFindPharmaciesResult results) {

        mFindPharmaciesResult = results;
        // Dismiss the dimmer to indicate operation completed
        if (mDimmer != null) {
            restore(mDimmer);
        }
        mIsLoadingPharmacies = false;

        // Set data in the list adapter, or show the empty message
        if (null != mListAdapter) {
            // A null result, a null list and an empty list all show the empty message and clear
            // the adapter.
            if (null != results && null != results.getPharmacies() && results.getPharmacies().size() != 0) {
                showEmptyMessage(false);
                mListAdapter.setData(results.getPharmacies());
            } else {
                showEmptyMessage(true);
                mListAdapter.setData(null);
            }
        }
    }

    @Override
    public void onPharmaciesRequested() {

        // Set loading state and blocking views
        mIsLoadingPharmacies = true;

        // Only show the blocking view when this fragment is visible
        if (getUserVisibleHint()) {
            // While hidden, the dimmer is applied later by setUserVisibleHint if loading is still
            // under way.
            dim(mDimmer);
        }

        // Initialize the empty view, such that we clear the empty message view at this time
        showEmptyMessage(false);

        // Scroll the list view up to the first "row" within the view
        if (null != mListSearchResults) {
            // Each new request starts the list from the top.
            mListSearchResults.scrollToPosition(0);
        }
    }

    @Override
    public void onPharmaciesWait(@NonNull String message) {

    }

    /*
     * (non-Javadoc)
     * @see com.ralvebex.android.adapters.SearchListAdapter.OnSearchedItemClickListener#onSearchedItemClicked(
     * com.ralvebex.android.interfaces.SearchableResult, java.lang.String, int)
     */
    @Override
    public void onSearchedItemClicked(SearchableResult item, String searchText, int position) {

        // Attach next facility info to go from list of facilities to single facility
        mFindPharmaciesResult.setSelectedPharmacy((Results.PricingResult) item);

        // Attach a new pharmacy details fragment using facilities params and detailed results objects
        addFragmentOnHostingActivity(
                        PharmacyDetailsFragment.newInstance(mFindPharmaciesParams, mFindPharmaciesResult),
                        PharmacyDetailsFragment.FRAGMENT_TAG);
    }

    @Override
    public void onSortOrFiltersChanged() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Set base value first... to change underlying visibility, then check loading state
        super.setUserVisibleHint(isVisibleToUser);

        // If we can visibly see the fragment and it has flagged itself as loading... show blocking UI immediately
        if (isVisibleToUser && mIsLoadingPharmacies) {
            dim(mDimmer);
        }
    }
}
