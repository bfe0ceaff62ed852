package com.ralvebex.android.adapters;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.interfaces.OnItemClickListener;
import com.ralvebex.android.viewholders.DrugSettingsViewHolder;

import java.util.ArrayList;

/**
 * An adapter used for managing the
 * currently selected string options
 * in a list of settings.
 */
public class DrugSettingsAdapter extends RecyclerView.Adapter<DrugSettingsViewHolder> {

    /* VARIABLES */

    @Nullable
    private final OnItemClickListener mListener;
    /**
     * Index of the checked row, which defaults to the first row. It is not checked against the
     * item count.
     */
    private int mSelectedItem = 0;
    private ArrayList<String> mItems = new ArrayList<>();
    /**
     * Holder last bound as selected. It may since have been recycled for another row.
     */
    private DrugSettingsViewHolder mSelectedView;
    //endregion

    /* CONSTRUCTOR */

    public DrugSettingsAdapter(@Nullable OnItemClickListener listener) {
        mListener = listener;
    }
    //endregion

    /* UTILITY */

    /**
     * Get the item at the given
     * index.
     *
     * @param index The index
     * @return The item
     */
    private String getItem(int index) {
        return mItems.get(index);
    }
    //endregion

    /* RECYCLER VIEW ADAPTER */

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item across setItems.
        return position;
    }

    /**
     * Set the properties of the
     * given list item
     *
     * @param viewHolder The list view
     * @param position  The item position/index
     */
    @Override
    public void onBindViewHolder(final DrugSettingsViewHolder viewHolder, int position) {

        // Set the item
        viewHolder.titleLabel.setText(getItem(position));

        // Show the checkmark if this is the selected item
        if (mSelectedItem == position) {

            // Visibilities
            viewHolder.leftDisclosureImage.setVisibility(View.INVISIBLE);
            // Both branches set the same properties so that a recycled view never keeps the other
            // row's state.
            viewHolder.rightSelectedImage.setVisibility(View.VISIBLE);

            // Properties
            viewHolder.rootView.setBackgroundColor(
                    ContextCompat.getColor(viewHolder.rootView.getContext(), R.color.white));
            viewHolder.titleLabel.setTypeface(RalveBexApplication.OPEN_SANS_COND_BOLD);
        // Hide the icons if it's not selected
        } else {
            // Visibilities
            viewHolder.leftDisclosureImage.setVisibility(View.GONE);
            viewHolder.rightSelectedImage.setVisibility(View.GONE);

            // Properties
            viewHolder.rootView.setBackgroundColor(ContextCompat.getColor(viewHolder.rootView.getContext(), R.color.blue_light));
            viewHolder.titleLabel.setTypeface(RalveBexApplication.OPEN_SANS_COND_LIGHT);
        }

        // A new listener is set on every bind. The position is read at click time because the
        // bound position can be stale after inserts or removals.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unselect the original selection
                if (mSelectedView != null)
                    mSelectedView.itemView.setSelected(false);

                // Update the listener
                if (mListener != null)
                    mListener.onItemClick(viewHolder.getAdapterPosition());

                // Select the new one, rebinding the old one without its checkmark
                notifyItemChanged(mSelectedItem);
                mSelectedItem = viewHolder.getAdapterPosition();

                // Updated the UI
                notifyItemChanged(viewHolder.getAdapterPosition());
            }
        });

        // Cache the selected view for unchecking the original
        if (mSelectedItem == position) {
            // Remembered so that the next click or setSelectedItem can clear its selected state.
            mSelectedView = viewHolder;
            viewHolder.itemView.setSelected(true);
        } else {
            viewHolder.itemView.setSelected(false);
        }
    }

    @Override
    public DrugSettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.view_list_item_drug_setting, parent, false);
        return new DrugSettingsViewHolder(v);
    }
    //endregion

    /* PUBLIC */

    /**
     * Set the text of the item at the given
     * index. The given index must not
     * exceed the the index of the last item
     * present.
     *
     * @param position The position to change
     * @param item     The new text
     */
    public void setItem(int position, String item) {
        // The position must be below the item count, or ArrayList.set throws.
        mItems.set(position, item);
        notifyDataSetChanged();
    }

    /**
     * Set the items for this adapter.
     *
     * @param items The items
     */
    public void setItems(ArrayList<String> items) {
        // The list is held by reference; mSelectedItem is not reset, so it can point past the new
        // end.
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Set the selected index
     *
     * @param index The index to select
     */
    public void setSelectedItem(int index) {

        // Uncheck the original view
        if (index != mSelectedItem) {
            // mSelectedView is null until the selected row has been bound once.
            if (mSelectedView != null &&
                    mSelectedView.itemView != null) {
                mSelectedView.itemView.setSelected(false);
            }
            // Rebind the old row without its checkmark
            notifyItemChanged(mSelectedItem);
        }

        // Update and check the new selection
        mSelectedItem = index;
        notifyItemChanged(index);
    }
    //endregion
}
