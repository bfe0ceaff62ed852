package com.ralvebex.android.adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.Results;

import java.util.ArrayList;

/**
 * An adapter for showing the options for
 * sorting the drugs in a condition detail
 * drug list.
 *
 * This adapter extends {@link RalveBexClickListenerAdapter}
 * and uses {@link SortOptionViewHolder} as
 * the view holder type.
 */
public class DrugSortOrderAdapter extends RalveBexClickListenerAdapter<DrugSortOrderAdapter.SortOptionViewHolder> {

    /* CLASSES */

    /**
     * Wrapper class to bind the views
     * of a sort option list item.
     */
    public static class SortOptionViewHolder extends RalveBexClickListenerAdapter.ViewHolder {

        /* VIEW INJECTS */

        @Bind(R.id.label_sort_order)
        TextView labelSortOrder;
        /**
         * Bound fields are package-private so that the generated binder can assign them.
         */
        @Bind(R.id.image_checkmark)
        View imageCheckmark;
        //endregion

        /* CONSTRUCTOR */

        public SortOptionViewHolder(View view) {
            super(view);
            // The label and checkmark fields stay null until this call.
            ButterKnife.bind(this, view);
        }
    }
    //endregion

    /* VARIABLES */

    private static final String TAG = "DrugSortOrderAdapter";
    /**
     * Holds a sort type value compared with the items, not a position. Only the constructor writes
     * it.
     */
    private int mCurrentSortType;
    //endregion

    /* CONSTRUCTOR */

    public DrugSortOrderAdapter(ArrayList<Integer> sortTypes, int currentSortType, @NonNull RalveBexClickListenerAdapter.ItemClickListener itemClickListener) {
        super(sortTypes, itemClickListener);
        mCurrentSortType = currentSortType;
    }
    //endregion

    /* ADAPTER */

    @Override
    public int getItemCount() {
        // mItems holds the sortTypes list given to the constructor.
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(SortOptionViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Set the label of the current sort type
        int sortType = (Integer) mItems.get(position);
        // Items must be Integer sort types, or the cast fails.
        holder.labelSortOrder.setText(Results.ConditionDetailsResult.getDisplayResourceIdForSortType(sortType));

        // Configure the checkmark
        if (mCurrentSortType == sortType) {
            // Both branches set visibility, typeface and color because holders are reused across
            // rows.
            holder.imageCheckmark.setVisibility(View.VISIBLE);
            holder.labelSortOrder.setTypeface(RalveBexApplication.OPEN_SANS_COND_BOLD);
            updateViewColor(holder, true, false);
        } else {
            holder.imageCheckmark.setVisibility(View.GONE);
            holder.labelSortOrder.setTypeface(RalveBexApplication.OPEN_SANS_COND_LIGHT);
            updateViewColor(holder, false, false);
        }
    }

    @Override
    public SortOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_sort_order, parent, false);
        return new SortOptionViewHolder(v);
    }
    //endregion


}
