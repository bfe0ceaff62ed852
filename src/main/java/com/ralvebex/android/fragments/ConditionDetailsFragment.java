/*
 * Shows one condition and its drug list in a single RecyclerView, whose adapter holds a
 * description row, a sort bar and the drug rows. The details either come in the arguments or are
 * fetched once by condition id. A fetched result is written back into the arguments, so a later
 * onCreate finds it and skips the request. The sort type lives only in a field: sortClicked opens
 * a list dialog, and picking an entry stores the new type and rebuilds the rows through
 * showDetails. The adapter calls back into this fragment for row clicks, the info button and the
 * sort bar.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.ConditionDetailsAdapter;
import com.ralvebex.android.adapters.DrugSortOrderAdapter;
import com.ralvebex.android.adapters.RalveBexClickListenerAdapter;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.interfaces.ConditionDetailsClickListener;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A condition's description and the drugs that treat it, sortable by popularity, price or name.
 * A drug opens its details.
 */
public class ConditionDetailsFragment extends HostingActivityAccessorFragment implements ConditionDetailsClickListener {

    /**
     * The tag under which the sort dialog is shown in the hosting activity's fragment manager.
     */
    private static final String SORT_DIALOG_TAG = "DrugSortOrderDialog";

    private String mConditionId;
    @Nullable
    private Results.ConditionDetailsResult mDetails;
    /**
     * Starts at popularity for each new instance and is never written to saved state, so a
     * recreated fragment sorts by popularity again.
     */
    @Results.ConditionDetailsResult.DrugSortType
    private int mSortType = Results.ConditionDetailsResult.DRUG_SORT_TYPE_POPULARITY;

    /**
     * Both view-bound fields are cleared in onDestroyView, which is why showDetails and
     * onItemClick check the adapter for null.
     */
    @Nullable
    private ConditionDetailsAdapter mAdapter;
    @Nullable
    private FrameLayout mDimmer;

    /**
     * @param details The condition's details when already loaded, else null to fetch them.
     */
    public static ConditionDetailsFragment newInstance(String conditionId, String conditionName,
                                                       @Nullable Results.ConditionDetailsResult details) {
        ConditionDetailsFragment fragment = new ConditionDetailsFragment();
        Bundle args = new Bundle();
        args.putString("com.ralvebex.android.EXTRA.CONDITION_ID", conditionId);
        args.putString("com.ralvebex.android.EXTRA.CONDITION_NAME", conditionName);
        // A null details is stored too. It reads back as null in onCreate, which makes
        // onCreateView fetch.
        args.putSerializable("com.ralvebex.android.EXTRA.CONDITION_DETAILS", details);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getAnalyticsTag() {
        return "Condition Details";
    }

    /**
     * Read from the arguments: the host sets the title before onCreate.
     */
    @Override
    public String getTitleString() {
        return getArguments() != null ? getArguments().getString("com.ralvebex.android.EXTRA.CONDITION_NAME") : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConditionId = getArguments().getString("com.ralvebex.android.EXTRA.CONDITION_ID");
        mDetails = (Results.ConditionDetailsResult) getArguments().getSerializable("com.ralvebex.android.EXTRA.CONDITION_DETAILS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_condition_details, container, false);
        mDimmer = (FrameLayout) view.findViewById(R.id.dimmer);
        mAdapter = new ConditionDetailsAdapter(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        if (mDetails != null) {
            showDetails();
        } else {
            // The dimmer covers the list until the request ends, whether it succeeds or fails.
            dim(mDimmer);
            ApiClient.getConditionDetails(mConditionId, new ResponseAware<Results.ConditionDetailsResult>(this) {
                @Override
                public void onSuccess(Results.ConditionDetailsResult result) {
                    // The callback may arrive after the fragment is gone, so views and arguments
                    // are touched only while it is attached.
                    if (FragmentUtils.isFragmentAttached(ConditionDetailsFragment.this)) {
                        restore(mDimmer);
                        mDetails = result;
                        // Cached in the arguments so that a later onCreate finds the details and
                        // skips the request.
                        getArguments().putSerializable("com.ralvebex.android.EXTRA.CONDITION_DETAILS", result);
                        showDetails();
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    // The base failure handling runs first. Then the dimmer is lifted, and the
                    // list keeps no drug rows.
                    super.onFailure(statusCode, message);
                    restore(mDimmer);
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references makes later callbacks and clicks find null rather than
        // views of a destroyed layout.
        mDimmer = null;
        mAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    private void showDetails() {
        // Does nothing before the view exists or before the details arrive. onCreateView and the
        // fetch callback each call it again once both are in place.
        if (mAdapter == null || mDetails == null) {
            return;
        }
        mAdapter.setWebViewData(mDetails);
        // Re-sorting reuses the cached result: the drugs are read again in the current order and
        // the sort label is updated, with no new request.
        mAdapter.setData(mDetails.getDrugsSortedBy(mSortType));
        mAdapter.setLabelSort(Results.ConditionDetailsResult.getDisplayFullSortStringForSortType(mSortType, getContext()));
    }

    @Override
    public void infoClicked() {
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Info Button",
                TagEventUtils.getInfoButtonPressedMap(TagEventUtils.INFO_BUTTON_CONDITION_DETAILS));
        if (getHostingActivity() != null) {
            AppGuideFragment.newInstance(AppGuideFragment.APP_GUIDE_INSTANCE_CONDITIONS)
                    .show(getHostingActivity().getSupportFragmentManager(), AppGuideFragment.FRAGMENT_TAG);
        }
    }

    @Override
    public void onItemClick(int position) {
        if (mAdapter == null) {
            return;
        }
        // The two rows above the drugs are the description and the sort bar.
        int drugIndex = position - mAdapter.getToolbarPosition() - 1;
        // For example, with the sort bar at position 1, a click at position 2 gives drug index 0.
        // Clicks on the description or the sort bar give negative indices and are ignored, as are
        // positions past the list.
        if (drugIndex >= 0 && drugIndex < mAdapter.getData().size()) {
            addFragmentOnHostingActivity(DrugDetailsFragment.newInstance(mAdapter.getData().get(drugIndex)), "DrugDetailsFragment");
        }
    }

    @Override
    public void onFinishedLoadingWebView() {
    }

    @Override
    public void sortClicked() {
        if (getHostingActivity() == null) {
            return;
        }
        FragmentManager manager = getHostingActivity().getSupportFragmentManager();
        final ListDialogFragment dialog = ListDialogFragment.newInstance();
        dialog.show(manager, SORT_DIALOG_TAG);
        // The dialog's list exists once its view is made.
        manager.executePendingTransactions();
        // This list's order is the order of the dialog rows, so a clicked position indexes it
        // directly.
        ArrayList<Integer> sortTypes = new ArrayList<>(Arrays.asList(Results.ConditionDetailsResult.DRUG_SORT_TYPE_POPULARITY,
                Results.ConditionDetailsResult.DRUG_SORT_TYPE_PRICE, Results.ConditionDetailsResult.DRUG_SORT_TYPE_NAME));
        dialog.setAdapter(new DrugSortOrderAdapter(sortTypes, mSortType, new RalveBexClickListenerAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                dialog.animatedDismiss();
                // Picking the current sort again still re-reads and redraws the list.
                mSortType = sortTypes.get(position);
                showDetails();
            }
        }));
    }
}
