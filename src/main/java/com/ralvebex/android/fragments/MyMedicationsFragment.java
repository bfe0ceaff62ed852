/*
 * Extends MyFavoritesFragment, which supplies the list adapter, the dimmer and the empty message.
 * refreshData fetches the favorite drugs, replaces mDrugs and hands it to the adapter. A dismissed
 * row asks the server to unfavorite that drug: success shows a snackbar and reports whether the
 * list is now empty, and failure puts the drug back at its old position. Tapping a row pushes its
 * details screen.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.DrugSearchDismissableListAdapter;
import com.ralvebex.android.adapters.SearchListAdapter;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.interfaces.SearchableResult;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.TagEventUtils;
import com.ralvebex.android.utils.WidgetUtils;

import java.util.ArrayList;

/**
 * My saved medications: a swipe removes one, a tap opens its details, and the add action opens
 * the drug search in its add-favorites mode.
 */
public class MyMedicationsFragment extends MyFavoritesFragment {

    /**
     * Shared with the adapter, so dismiss positions index into this list.
     */
    private ArrayList<Results.DrugResult> mDrugs = new ArrayList<>();

    public static MyMedicationsFragment newInstance() {
        return new MyMedicationsFragment();
    }

    @Override
    public String getAnalyticsTag() {
        return "My Medications";
    }

    @Override
    public int getTitleResId() {
        return R.string.title_my_medications;
    }

    @Override
    public int getSectionIconRes() {
        return R.drawable.nav_icon_medications;
    }

    @Override
    public int getAccountRequiredImageRes() {
        // The image the account prompt shows for this section.
        return R.drawable.signin_icon_medications;
    }

    @Override
    protected String getEmptyMessageString() {
        // Shown when refreshData calls showEmptyMessage(true).
        return getString(R.string.label_no_saved_medications);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The superclass's items are inflated first, and the add action is appended after them.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.my_medications_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_medications_add) {
            // Pushed on top, so Back returns to this list.
            addFragmentOnHostingActivity(DrugsSearchFragment.newAddFavoritesInstance(), "DrugsSearchFragment");
            return true;
        }
        // Items other than add go to the shared handler first, then to the superclass.
        return mOptionsMenuHandler.onOptionsItemSelected(item, this) || super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Java assertions are not checked by default on Android; the adapter is expected to be
        // built by super.onCreateView.
        assert mListAdapter != null : "mListAdapter in MyMedicationsFragment is unexpectedly null";
        mListAdapter.setOnItemDismissedListener(new DrugSearchDismissableListAdapter.OnItemDismissedListener() {
            @Override
            public void onItemDismissed(final int position) {
                // The drug is captured now, so both callbacks act on it whatever happens to the
                // list in the meantime.
                final Results.DrugResult drug = mDrugs.get(position);
                RalveBexApplication.getRestApiClient().unfavoriteDrug(drug.getIdForFavoriting(), new ResponseAware<Results.GenericResult>(MyMedicationsFragment.this) {
                    @Override
                    public void onSuccess(Results.GenericResult result) {
                        // The response can arrive after the user has left, and the snackbar and
                        // adapter need a live view.
                        if (FragmentUtils.isFragmentAttached(MyMedicationsFragment.this)) {
                            RalveBexApplication.getRalveBexApplicationContext().tagEvent("Drug Favorite Removed",
                                    TagEventUtils.getAddRemoveFavoriteDrugMap(drug.drug_name, drug.getIsBrandDrug(), getAnalyticsTag()));
                            Snackbar bar = Snackbar.make(mListAdapter.mCoordinator, R.string.toast_medform_medication_removed, Snackbar.LENGTH_LONG);
                            WidgetUtils.styleSnackBar(bar);
                            bar.show();
                            // Reports emptiness after the removal; unfavoriting the last drug
                            // passes true.
                            mListAdapter.mObserver.onDatasetChanged(mDrugs.isEmpty());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        // super.onFailure runs even when detached.
                        super.onFailure(statusCode, message);
                        if (FragmentUtils.isFragmentAttached(MyMedicationsFragment.this)) {
                            // Put the drug back where it was.
                            mDrugs.add(position, drug);
                            mListAdapter.setData(mDrugs);
                            mListAdapter.notifyItemInserted(position);
                        }
                    }
                });
            }
        });
        mListAdapter.setOnSearchItemClickListener(new SearchListAdapter.OnSearchedItemClickListener() {
            @Override
            public void onSearchedItemClicked(SearchableResult item, String query, int position) {
                // The cast holds only while this adapter is fed DrugResult items.
                addFragmentOnHostingActivity(DrugDetailsFragment.newInstance((Results.DrugResult) item), "DrugDetailsFragment");
            }
        });
        return view;
    }

    @Override
    protected void refreshData() {
        // Dimmed until the response; both callbacks restore it.
        dim(mDimmer);
        ApiClient.getFavoriteDrugs(new ResponseAware<Results.DrugsResult>(this) {
            @Override
            public void onSuccess(Results.DrugsResult result) {
                if (FragmentUtils.isFragmentAttached(MyMedicationsFragment.this)) {
                    // A null list from the server becomes empty, and the copy keeps changes to
                    // mDrugs from touching result.drugs.
                    mDrugs = result.drugs != null ? new ArrayList<>(result.drugs) : new ArrayList<Results.DrugResult>();
                    showEmptyMessage(mDrugs.isEmpty());
                    // Null when the data arrives before the view exists; the list is still kept in
                    // mDrugs.
                    if (mListAdapter != null) {
                        mListAdapter.setData(mDrugs);
                    }
                    restore(mDimmer);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                // Restored even when detached, unlike the success path.
                restore(mDimmer);
            }
        });
    }
}
