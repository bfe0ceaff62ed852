/*
 * Shows a fast-scrolling list of conditions fetched from the API and opens a details screen for
 * the tapped row. onCreateView binds the views and, while no list is held, dims the screen and
 * requests the list; on success it stores the conditions and builds the adapter. onPause
 * serializes the list into a nested bundle inside the fragment's own arguments, and onCreate reads
 * it back, so a recreated fragment skips the network call. onResume rebuilds the adapter when data
 * is held but the list view has none.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.ConditionsListAdapter;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.ArrayList;

public class ConditionsListFragment extends HostingActivityAccessorFragment {

    // tags
    public final static String FRAGMENT_TAG = "ConditionsListFragment";

    // keys for data viewed by this fragment
    private static final String EXTRA_CONDITIONS_LIST = "com.ralvebex.android.EXTRA.CONDITIONS_LIST";

    // in savedinstancestate
    private static final String EXTRA_SAVE_INSTANCE_STATE = "com.ralvebex.android.EXTRA.SAVE_INSTANCE_STATE";

    // view bindings
    @Bind(R.id.list_conditions)
    ListView conditionsList;

    @Bind(R.id.dimmer)
    FrameLayout mDimmer;

    // fields
    @Nullable
    private ArrayList<Results.ConditionResult> mConditions;

    /**
     * The empty arguments bundle matters: onPause writes its saved state into getArguments(),
     * which would otherwise be null.
     */
    public static ConditionsListFragment newInstance() {
        ConditionsListFragment conditionsListFragment;

        conditionsListFragment = new ConditionsListFragment();

        // pass the arguments to the fragment
        Bundle arguments = new Bundle();

        conditionsListFragment.setArguments(arguments);

        return conditionsListFragment;
    }

    private void setupConditionsList() {
        this.conditionsList.setFastScrollAlwaysVisible(true);
        this.conditionsList.setScrollbarFadingEnabled(false);

        // populate listview adapter
        ConditionsListAdapter conditionsListAdapter = new ConditionsListAdapter(getContext(), mConditions);
        conditionsList.setAdapter(conditionsListAdapter);

        // The listener is attached only after mConditions has been assigned, so clicks index into
        // the same list the adapter was built from.
        this.conditionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                Results.ConditionResult conditionResult;

                if (mConditions != null) {

                    // The row position is used directly as the list index, relying on the adapter
                    // showing one row per condition in list order.
                    conditionResult = mConditions.get(position);
                    ConditionDetailsFragment conditionDetailsFragment = ConditionDetailsFragment
                            .newInstance(conditionResult.getId(),
                                    conditionResult.getPrimaryString(getResources()),
                                    null);

                    // The details screen is pushed by the hosting activity, leaving this fragment
                    // underneath so returning lands back on the list.
                    addFragmentOnHostingActivity(conditionDetailsFragment, "ConditionDetailsFragment");

                    // track
                    RalveBexApplication.getRalveBexApplicationContext().tagEvent(
                            "Browse Conditions Details",
                            TagEventUtils.getBrowseConditionDetailsMap(conditionResult.condition_name));
                }
            }
        });
    }

    @Override
    public String getAnalyticsTag() {
        return "Conditions List";
    }

    @Override
    public int getTitleResId() {
        return R.string.title_browse_meds_by_condition;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getHostingActivity() != null) {
            // update the toolbar title here rather than waiting for onCreateView()
            getHostingActivity().updateActionBarTitle(this);
        }

        // Opting in is needed so onCreateOptionsMenu runs at all, which is where the menu is
        // emptied for this screen.
        this.setHasOptionsMenu(true);

        // get the restore data
        Bundle savedInstanceStateBundle = getArguments().getBundle(EXTRA_SAVE_INSTANCE_STATE);

        // Null on first creation, because newInstance stores no nested bundle; set only after an
        // earlier onPause.
        if (savedInstanceStateBundle != null) {
            // Unchecked cast; it holds because onPause only ever stores mConditions, an ArrayList,
            // under this key.
            mConditions = (ArrayList<Results.ConditionResult>) savedInstanceStateBundle.getSerializable(EXTRA_CONDITIONS_LIST);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items left by the activity or earlier fragments, so this screen shows an empty
        // options menu.
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_conditions_list, container, false);

        ButterKnife.bind(this, view);

        // if conditions is null, then we're here for the first time
        if (mConditions == null) {
            // The overlay stays up until the request answers; both callbacks below call restore to
            // take it down.
            dim(mDimmer);
            ApiClient.getConditionsList(new ResponseAware<Results.DrugsResult>(this) {

                @Override
                public void onFailure(final int statusCode, String message) {
                    super.onFailure(statusCode, message);

                    // mConditions stays null after a failure, so the next onCreateView issues the
                    // request again.
                    restore(mDimmer);
                }

                @Override
                public void onSuccess(final Results.DrugsResult drugsResult) {
                    // The response can arrive after the fragment is detached; in that case neither
                    // the views nor mConditions are touched.
                    if (FragmentUtils.isFragmentAttached(ConditionsListFragment.this)) {
                        restore(mDimmer);

                        mConditions = drugsResult.conditions;
                        setupConditionsList();
                    }
                }
            });
        }

        DebugUtils.setDebugContentDescription(conditionsList, "list_conditions");

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        ButterKnife.unbind(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // save the loaded data so it can be restored later
        Bundle extras = this.getArguments();

        // Persist this info across config/orientation changes
        Bundle saveInstanceState = new Bundle();

        // While the view is bound the list is saved, even when null; otherwise an empty bundle
        // replaces any earlier saved list.
        if (this.conditionsList != null) {
            saveInstanceState.putSerializable(EXTRA_CONDITIONS_LIST, mConditions);
        }

        // Each pause overwrites the previous nested bundle, so only the latest state is restored.
        extras.putBundle(EXTRA_SAVE_INSTANCE_STATE, saveInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();

        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());

        // A missing adapter with data already held means the view was rebuilt, for example on
        // return from the details screen, so the list is refilled without a new request.
        if (mConditions != null && conditionsList.getAdapter() == null) {
            // reset previously stored data
            setupConditionsList();
        }
    }
}
