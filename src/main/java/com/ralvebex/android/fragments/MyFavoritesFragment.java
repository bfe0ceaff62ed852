/*
 * Base for screens that list a user's saved drugs. It reuses the drug-search layout with the
 * search box and the browse-by-condition section hidden. Subclasses supply the title, icon,
 * analytics tag and empty-list text, and can override refreshData, which here only dims the
 * screen. The adapter reports emptiness through an observer that shows or hides the empty message.
 * Data is refreshed when the view is created and again when the section returns to the top.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.DrugSearchDismissableListAdapter;
import com.ralvebex.android.utils.DatasetEmptinessObserver;

public abstract class MyFavoritesFragment extends GenericSectionFragment {
    @Nullable
    protected DrugSearchDismissableListAdapter mListAdapter;
    @Nullable
    protected FrameLayout mDimmer;

    @Nullable
    private TextView mLabelEmptyMessage;

    @Override
    public abstract String getAnalyticsTag();

    @Override
    public abstract int getTitleResId();

    @Override
    public abstract int getSectionIconRes();

    protected abstract String getEmptyMessageString();

    @Override
    public boolean requiresAccount() {
        // These screens need a signed-in account.
        return true;
    }

    @Override
    public int getAccountRequiredImageRes() {
        return 0;
    }

    @Override
    public void onBackOnTop(Bundle actionArgs) {
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CoordinatorLayout view = (CoordinatorLayout) inflater.inflate(R.layout.fragment_drugs_search, container, false);

        view.findViewById(R.id.container_browse_by_condition).setVisibility(View.GONE);
        mDimmer = (FrameLayout) view.findViewById(R.id.dimmer);
        mLabelEmptyMessage = (TextView) view.findViewById(R.id.label_empty_message);

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.recyclerview);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the root view and calls back whenever its data set changes between
        // empty and filled.
        mListAdapter = new DrugSearchDismissableListAdapter(view, new DatasetEmptinessObserver() {
            @Override
            public void onDatasetChanged(boolean datasetIsEmpty) {
                showEmptyMessage(datasetIsEmpty);
            }
        });
        listView.setAdapter(mListAdapter);

        // Hides the search input, so the screen shows only the list.
        view.findViewById(R.id.layout_search).setVisibility(View.GONE);
        refreshData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references; showEmptyMessage checks for null, so an adapter callback
        // that comes after this does nothing.
        mDimmer = null;
        mLabelEmptyMessage = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    protected void refreshData() {
        // Only dims; overriding methods are expected to load data and restore the dimmer.
        dim(mDimmer);
    }

    protected void showEmptyMessage(boolean isEmpty) {
        if (mLabelEmptyMessage != null) {
            // An empty data set shows the subclass's message text; any other state hides the label
            // entirely.
            if (isEmpty) {
                mLabelEmptyMessage.setVisibility(View.VISIBLE);
                mLabelEmptyMessage.setText(getEmptyMessageString());
            } else {
                mLabelEmptyMessage.setVisibility(View.GONE);
            }
        }
    }
}
