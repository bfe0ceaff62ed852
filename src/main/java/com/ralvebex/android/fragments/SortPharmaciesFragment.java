package com.ralvebex.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.SelectableItemListAdapter;
import com.ralvebex.android.interfaces.PharmaciesListUpdater;
import com.ralvebex.android.interfaces.SelectableApiItem;
import com.ralvebex.android.utils.TagEventUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Dialog for editing the pharmacy list's sort and filter choices. Edits are made on copies and
 * only sent back when Update is pressed.
 */
public class SortPharmaciesFragment extends ListDialogFragment implements View.OnClickListener {

    // Weak reference to the PharmaciesFragment that receives the chosen sort and filter options.
    @Nullable
    public WeakReference<PharmaciesListUpdater> mUpdater;

    private SelectableItemListAdapter mSortAdapter;
    private SelectableItemListAdapter mFilterAdapter;

    private ArrayList<SelectableApiItem> mSortOptions;
    private ArrayList<SelectableApiItem> mFilterOptions;

    /**
     * The updater is found in onAttach, which runs before onCreate, so onCreate can read the
     * trigger's current options.
     */
    static SortPharmaciesFragment newInstance() {
        return new SortPharmaciesFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Does this activity have the fragment that launched this one? If so, save a weak reference to it
        Fragment[] fragments = getActivity().getSupportFragmentManager().getFragments().toArray(new Fragment[0]);
        for(int i = 0; i < fragments.length; i++) {
            Fragment frag = fragments[i];
            // instanceof is false for null entries in the fragment list. The first
            // PharmaciesFragment found is used.
            if (frag instanceof PharmaciesFragment) {
                mUpdater = new WeakReference<PharmaciesListUpdater>((PharmaciesFragment)frag);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dismiss this fragment and pass the sort and filter options back to the trigger
        dismiss();
        // The dialog closes even when there is no live trigger or no options. In that case nothing
        // is sent back.
        if (mUpdater != null && mUpdater.get() != null && mSortOptions != null && mFilterOptions != null) {
            ArrayMap<String, String> args = new ArrayMap<>();

            // Get currently selected option for sort (a single-select item)
            String sortOption = null;
            for(SelectableApiItem thisItem : mSortOptions) {
                if (thisItem.getIsSelected() && thisItem.getItemType() == SelectableApiItem.SELECTABLE_ITEM_TYPE_SINGLE_SELECT) {
                    sortOption = thisItem.getApiParam();
                    break;
                }
            }
            // Stays null when no sort radio item is selected, but the key is still sent.
            args.put("Sort By", sortOption);

            // Get currently selected options for filter (switch items)
            for(SelectableApiItem thisItem : mFilterOptions) {
                if (thisItem.getItemType() == SelectableApiItem.SELECTABLE_ITEM_TYPE_SWITCH) {
                    // Each filter is tagged under its API parameter with a yes/no value.
                    args.put(thisItem.getApiParam(), TagEventUtils.bool2YesNo(thisItem.getIsSelected()));
                }
            }

            RalveBexApplication.getRalveBexApplicationContext().tagEvent("Pharmacy Sort And Filter", args);
            mUpdater.get().setSortAndFilterOptions(mSortOptions, mFilterOptions);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (mUpdater == null || mUpdater.get() == null) {
            // Create empty sort and filter arrays
            mSortOptions = new ArrayList<>();

            mFilterOptions = new ArrayList<>();
        } else {
            // Get a deep copy of the trigger's sort and filter arrays
            ArrayList<SelectableApiItem> triggerSortOptions = mUpdater.get().getSortOptions();
            ArrayList<SelectableApiItem> mySortOptions = new ArrayList<>();
            if (triggerSortOptions != null) {
                for(SelectableApiItem thisSortOption : triggerSortOptions) {
                    mySortOptions.add(thisSortOption.deepCopy());
                }
            }
            mSortOptions = mySortOptions;

            ArrayList<SelectableApiItem> triggerFilterOptions = mUpdater.get().getFilterOptions();
            ArrayList<SelectableApiItem> myFilterOptions = new ArrayList<>();
            if (triggerFilterOptions != null) {
                for(SelectableApiItem thisFilterOption : triggerFilterOptions) {
                    myFilterOptions.add(thisFilterOption.deepCopy());
                }
            }
            mFilterOptions = myFilterOptions;
        }

        mSortAdapter = new SelectableItemListAdapter(mSortOptions, new SelectableItemListAdapter.SelectableItemClickListener() {
            @Override public void onItemClicked(int position) {}

            @Override public void onSelectableItemClicked(SelectableApiItem item, boolean isYes) {
                SortPharmaciesFragment.this.onSelectableItemClicked(item, mSortAdapter, mSortOptions);
            }
        });

        mFilterAdapter = new SelectableItemListAdapter(mFilterOptions, new SelectableItemListAdapter.SelectableItemClickListener() {
            @Override public void onItemClicked(int position) {}

            @Override public void onSelectableItemClicked(SelectableApiItem item, boolean isYes) {
                SortPharmaciesFragment.this.onSelectableItemClicked(item, mFilterAdapter, mFilterOptions);
            }
        });

        // Sort and Filter both use center-aligned switch items:
        mSortAdapter.centerAlignSwitchItems = true;
        mFilterAdapter.centerAlignSwitchItems = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Add the sort header view to this fragment's root
        View titleView = addTitleView(R.layout.layout_pharmacies_sort_section);

        RecyclerView sortRecyclerView = ButterKnife.findById(titleView, R.id.recyclerview_sort);
        sortRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sortRecyclerView.setItemAnimator(new DefaultItemAnimator());
        sortRecyclerView.setAdapter(mSortAdapter);

        // Set the filter adapter to this fragment's main list:
        setAdapter(mFilterAdapter);

        // Add the update button at the bottom of this fragment:
        addButton(getString(R.string.button_update), ContextCompat.getColor(getContext(), R.color.white), true, false, this)
                .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toxic));

        return rootView;
    }

    /**
     * Keeps the list in step with a click. Single-select items act as radio buttons, so exactly
     * one of them ends up selected. Other types simply take the clicked item's selected state.
     */
    public void onSelectableItemClicked(SelectableApiItem item, SelectableItemListAdapter adapter, ArrayList<SelectableApiItem> list) {

        if (item.getItemType() != SelectableApiItem.SELECTABLE_ITEM_TYPE_SINGLE_SELECT) {
            // If this is not a radio item, we will just update the selected status:
            for(SelectableApiItem thisItem : list) {
                // The state is copied only onto the first entry equal to the clicked item.
                if (item.equals(thisItem)) {
                    thisItem.setIsSelected(item.getIsSelected());
                    break;
                }
            }
            return;
        }

        // Radio item clicked: select it and make sure that all the others are unchecked:
        for(SelectableApiItem thisItem : list) {

            // Only touch radio items:
            if (thisItem.getItemType() == SelectableApiItem.SELECTABLE_ITEM_TYPE_SINGLE_SELECT) {
                if (thisItem.equals(item)) {
                    thisItem.setIsSelected(true);
                } else {
                    thisItem.setIsSelected(false);
                }
            }
        }
        // Only rows 1 and 2 are redrawn, so the sort radio items must occupy those positions for
        // the display to match.
        adapter.notifyItemRangeChanged(1, 2); // Hardcode Sort cell positions...
    }
}
