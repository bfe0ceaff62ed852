/*
 * Builds the notification settings list. It starts with three fixed rows (a main heading, the news
 * toggle and a saved-medications heading), followed by one row per favorite drug fetched from the
 * server. onCreateView creates the fixed rows and the adapter, then refreshData dims the screen
 * and starts two requests. The favorites reply appends the drug rows, hands the list to the
 * adapter and restores the dimmer. The notifications reply sets the toggle's flag on the item
 * object that the list already holds, then rebinds the rows.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.DrugsNotificationsListAdapter;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;

import java.util.ArrayList;

public class ManageNotificationsFragment extends HostingActivityAccessorFragment {

    public static final String FRAGMENT_TAG = "ManageNotificationsFragment";

    /**
     * Row kinds used to tag each ManageNotificationsItem. CATEGORY rows carry a string resource
     * id, USER_NOTIFICATIONS rows carry the UserNotificationsItem, and DRUG_NOTIFICATIONS rows
     * carry a DrugResult.
     */
    public static final int CATEGORY_TYPE = 0;
    public static final int USER_NOTIFICATIONS_TYPE = 1;
    public static final int DRUG_NOTIFICATIONS_TYPE = 2;

    /**
     * After reloadData this refers to the same list object as mStaticOptions.
     */
    private ArrayList<ManageNotificationsItem> mOptions;
    private ArrayList<ManageNotificationsItem> mStaticOptions;
    private DrugsNotificationsListAdapter mListAdapter;
    /**
     * The same object sits inside the news toggle row, so changing its flag changes what that row
     * shows.
     */
    private UserNotificationsItem mUserNotifsItem;

    @Nullable
    @Bind(R.id.dimmer) FrameLayout mDimmer;

    /**
     * Attaches an empty arguments bundle; no settings are passed in.
     */
    public static ManageNotificationsFragment newInstance() {
        ManageNotificationsFragment fragment = new ManageNotificationsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // Get current user favorite drugs to populate Notifications Options
    private void getFavoriteDrugs() {
        ApiClient.getFavoriteDrugs(new ResponseAware<Results.DrugsResult>(this) {
            @Override
            public void onFailure(int statusCode, String reason) {
                super.onFailure(statusCode, reason);
                // A failed request still lists the headings and the news toggle, without drugs,
                // and restores the dimmer so the screen is not left dimmed.
                reloadData(new ArrayList<Results.DrugResult>());
            }

            @Override
            public void onSuccess(Results.DrugsResult result) {
                // Copies the returned drugs into a new ArrayList before building rows from them.
                reloadData(new ArrayList<>(result.drugs));
            }
        });
    }

    // Get current user notifications settings
    // We just care about "there are any enabled" not anything specific to populate Notifications Options
    private void getUserNotificationsEnabled() {
        ApiClient.getUserNotifications(new ResponseAware<Results.NotificationsEnabledResult>(this) {
            @Override
            public void onSuccess(Results.NotificationsEnabledResult result) {
                // update option
                mUserNotifsItem.has_notifications_enabled = result.has_notifications_enabled;
                // The list holds the item inside its row, so every row is rebound. Until reloadData
                // has run, the adapter has no rows yet.
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only the favorites reply, on success or failure, calls reloadData and so restores the
     * dimmer; the notifications reply never touches it.
     */
    private void refreshData() {
        getUserNotificationsEnabled();
        getFavoriteDrugs();
        dim(mDimmer);
    }

    private void reloadData(ArrayList<Results.DrugResult> favoriteDrugs) {
        // The fixed list itself is reused, not copied, so drug rows are appended after the three
        // fixed rows in that same list object.
        mOptions = mStaticOptions;
        // fill with my saved medications
        for(Results.DrugResult drug : favoriteDrugs) {
            mOptions.add(new ManageNotificationsItem(DRUG_NOTIFICATIONS_TYPE, drug));
        }
        mListAdapter.setData(mOptions);
        restore(mDimmer);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_notifications, container, false);
        ButterKnife.bind(this, view);

        // The list is looked up directly, since it has no bound field.
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.notificationsOptions);

        // generate all but favorite medications since they need to be fetched from server
        mStaticOptions = new ArrayList<>();
        // add main title
        mStaticOptions.add(new ManageNotificationsItem(CATEGORY_TYPE,
                R.string.title_activity_main));
        // add user notifications option
        mUserNotifsItem = new UserNotificationsItem(R.string.label_managenotifs_news);
        mStaticOptions.add(new ManageNotificationsItem(USER_NOTIFICATIONS_TYPE,
                mUserNotifsItem));
        // add saved medications title
        mStaticOptions.add(new ManageNotificationsItem(CATEGORY_TYPE,
                R.string.label_managenotifs_saved_medications));
        // An empty placeholder until reloadData assigns the combined list.
        mOptions = new ArrayList<>();
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no rows; setData in reloadData supplies them.
        mListAdapter = new DrugsNotificationsListAdapter(this);
        listView.setAdapter(mListAdapter);

        // Runs after binding, so mDimmer is already set when dim is called.
        refreshData();
        return view;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_managenotifs_notifications;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets mDimmer back to null, so a late reply passes null to restore.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen tag on every resume, not only on first creation.
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    @Override
    public String getAnalyticsTag() {
        return "Manage Notifications";
    }

    /**
     * Pairs a row kind from the type constants with the payload that the adapter shows for that
     * kind.
     */
    public class ManageNotificationsItem {
        public final int type;
        public final Object item;
        public ManageNotificationsItem(int type, Object item) {
            this.type = type;
            this.item = item;
        }
    }

    /**
     * nameId is the string resource for the toggle's label. The flag starts false and holds that
     * value until the notifications reply sets it.
     */
    public class UserNotificationsItem {
        public final int nameId;
        public boolean has_notifications_enabled;
        public UserNotificationsItem(int nameId) {
            this.nameId = nameId;
            this.has_notifications_enabled = false;
        }
    }
}
