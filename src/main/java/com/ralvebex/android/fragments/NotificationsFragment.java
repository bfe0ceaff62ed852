/*
 * Lists the user's notifications, fetched through ApiClient, in a ListView backed by
 * NotificationsListAdapter. onCreateView binds the views, dims the screen, attaches an empty
 * adapter and starts a fetch, and the fetch repeats whenever the fragment comes back on top. Each
 * successful response replaces mResults and builds a fresh adapter. The empty-message label is
 * toggled both by the response and by the adapter through mObserver.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.NotificationsListAdapter;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.DatasetEmptinessObserver;
import com.ralvebex.android.utils.PreferencesHelper;

import java.util.ArrayList;

public class NotificationsFragment extends GenericSectionFragment {

    private static final String FRAGMENT_TAG = "NotificationsFragment";

    /**
     * Rebuilt from each response rather than updated in place; the adapter created alongside it
     * receives the same list.
     */
    private ArrayList<Results.NotificationResult>   mResults;

    @Nullable @Bind(R.id.notifications)           ListView            mListView;
    @Nullable @Bind(R.id.coordinator)             CoordinatorLayout   mCoordinator;
    @Nullable @Bind(R.id.label_empty_message)     TextView            mLabelEmptyMessage;

    private ArrayAdapter<Results.NotificationResult> mListAdapter;
    private FrameLayout mDimmer;

    /**
     * Passed to every adapter; any emptiness the adapter reports goes straight to the
     * empty-message label.
     */
    private final DatasetEmptinessObserver  mObserver                       = new DatasetEmptinessObserver() {
        @Override
        public void onDatasetChanged(boolean isEmpty) { showEmtpyMessage(isEmpty); }
    };

    public static NotificationsFragment newInstance() {
        final NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    /**
     * Does nothing once the label is unbound, for example after onDestroyView.
     */
    private void showEmtpyMessage(final boolean shouldShow) {
        if (mLabelEmptyMessage != null) {
            if (shouldShow) {
                mLabelEmptyMessage.setVisibility(View.VISIBLE);
                mLabelEmptyMessage.setText(R.string.label_no_notifications);
            } else {
                mLabelEmptyMessage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getAccountRequiredImageRes()  {
        return R.drawable.signin_icon_messages;
    }

    @Override
    public boolean requiresAccount()  {
        // Reads a stored preference rather than a constant, so the answer can change between
        // calls.
        return PreferencesHelper.hasUserEverSignedIn();
    }

    @Override
    public int getSectionIconRes() {
        return R.drawable.action_bar_icon_messages;
    }

    @Override
    public int getTitleResId() {
        return R.string.label_messages;
    }

    @Override
    public String getAnalyticsTag() { return "Notifications"; }

    @Override
    public void onBackOnTop(final Bundle args) {
        super.onBackOnTop(args);
        updateNotifications();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        ButterKnife.bind(this, v);

        assert mListView != null : "Error creating view for Notifications Fragment, ListView unexpectedly null";

        mDimmer = (FrameLayout) v.findViewById(R.id.dimmer);
        // Stays dimmed until the first response; both callbacks restore it.
        dim(mDimmer);

        mResults = new ArrayList<>();

        // An empty adapter is attached first, so the list has an adapter before the response
        // arrives.
        mListAdapter = new NotificationsListAdapter(mResults, NotificationsFragment.this, mCoordinator, mObserver);
        mListView.setAdapter(mListAdapter);

        updateNotifications();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields, so callbacks that land later find them null.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    private void updateNotifications() {
        ApiClient.getNotificationsList(new ResponseAware<Results.NotificationsResult>(this) {

            @Override
            public void onFailure(int statusCode, String responseBody) {
                super.onFailure(statusCode, responseBody);
                // Only the dimmer is restored; whatever list was already shown stays in place.
                restore(mDimmer);
            }

            @Override
            public void onSuccess(Results.NotificationsResult result) {
                restore(mDimmer);
                // Copies the response's notifications into a new list. Three notifications give a
                // three-item list and hide the label, while zero notifications show
                // label_no_notifications.
                mResults = new ArrayList<>(result.notifications);

                showEmtpyMessage(mResults.isEmpty());

                // Skipped when the fragment has no activity. The list view is also null-checked
                // because unbind clears it.
                if (getActivity() != null) {

                    mListAdapter = new NotificationsListAdapter(mResults, NotificationsFragment.this, mCoordinator, mObserver);
                    if (mListView != null) {
                        mListView.setAdapter(mListAdapter);
                    }
                }
            }
        });
    }
}
