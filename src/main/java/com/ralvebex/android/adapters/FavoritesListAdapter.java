package com.ralvebex.android.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvebex.android.R;
import com.ralvebex.android.interfaces.SearchableResult;

import java.util.ArrayList;

/**
 * An adapter for favorited items.
 */
public class FavoritesListAdapter extends SearchListAdapter {

    /* INTERFACES */

    public interface OnFavoriteButtonClickListener {
        void onFavoriteButtonClicked(SearchableResult item, int position, boolean favorited);
    }
    //endregion

    /* VARIABLES */

    private ArrayList<? extends SearchableResult> mFavorites = new ArrayList<>();
    private boolean mHideNumber = false;
    @Nullable
    private OnFavoriteButtonClickListener mOnFavoriteButtonClickListener;
    //endregion

    /* INTERFACE */

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Favorites rows are bound from mItems, the same list the click handlers read.
        final SearchableResult result = mItems.get(position);

        // Set the text
        viewHolder.labelBrand.setText(result.getPrimaryString(viewHolder.labelBrand.getResources()));
        viewHolder.labelGenericName.setText(result.getSecondaryString(viewHolder.labelGenericName.getResources()));

        // Show or hide the chevron
        viewHolder.imageChevron.setVisibility(result.shouldShowChevron() ? View.VISIBLE : View.GONE);

        // Favorite button configuration
        viewHolder.containerFavorite.setVisibility(result.shouldShowFavoriteButton() ? View.VISIBLE : View.GONE);
        // Both branches set the image and the label so that recycled rows show the right state.
        if (result.isFavorited()) {
            viewHolder.imageFavorite.setImageResource(R.drawable.action_bar_icon_favorite);
            viewHolder.labelFavorite.setText(R.string.label_remove_pharmacy);
        } else {
            viewHolder.imageFavorite.setImageResource(R.drawable.action_bar_icon_favorite_alt);
            viewHolder.labelFavorite.setText(R.string.label_add_pharmacy);
        }
        // INVISIBLE keeps the icon's space so that rows stay aligned, where GONE would shift them.
        viewHolder.imageFavoriteSmall.setVisibility(
                result.shouldShowFavoriteImage() ? View.VISIBLE :
                        View.INVISIBLE);

        // Item number
        viewHolder.containerItemNumber.setVisibility(View.VISIBLE);
        viewHolder.imageLeftIcon.setVisibility(View.GONE);
        if (mHideNumber)
            viewHolder.labelItemNumber.setVisibility(View.GONE);
        else {
            viewHolder.labelItemNumber.setVisibility(View.VISIBLE);
            // Numbers are 1-based: position 0 shows "1.".
            viewHolder.labelItemNumber.setText((position + 1) + ".");
        }

        // Set the listener
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchableResult item = null;
                // The position is read at click time, so the item used is the one shown now rather
                // than the one first bound. While the row is being removed or the list changes it
                // is NO_POSITION, and the tap is dropped.
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && mItems.size() > viewHolder.getAdapterPosition())
                    item = mItems.get(viewHolder.getAdapterPosition());
                if (item != null &&
                        mOnItemClickListener != null) {
                    mOnItemClickListener.onSearchedItemClicked(item, mSearchString, viewHolder.getAdapterPosition());
                }
            }
        });
        // The favorite handler is attached only if a listener is set before binding, so rows bound
        // earlier have none.
        if (mOnFavoriteButtonClickListener != null) {
            viewHolder.containerFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchableResult item = null;
                    if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION
                            && mItems.size() > viewHolder.getAdapterPosition())
                        item = mItems.get(viewHolder.getAdapterPosition());
                    if (item != null &&
                            mOnFavoriteButtonClickListener != null) {
                        // The state passed is the one before any change, and the listener decides
                        // what to do with it.
                        mOnFavoriteButtonClickListener.onFavoriteButtonClicked(item, viewHolder.getAdapterPosition(), item.isFavorited());
                    }
                }
            });
        }
    }
    //endregion

    /* PUBLIC */

    /**
     * Set the list of favorite items
     *
     * @param favorites The list of favorites
     */
    public void setFavorites(ArrayList<? extends SearchableResult> favorites) {
        // This always refreshes the UI.
        setFavorites(favorites, true);
    }

    /**
     * Set the list of favorite items
     *
     * @param favorites      The list of favorites
     * @param refreshGraphic Whether to refresh the UI
     */
    public void setFavorites(ArrayList<? extends SearchableResult> favorites, boolean refreshGraphic) {

        // Update the list and refresh
        // the graphic UI. The rows and their taps read mItems. A null or empty list sets a new
        // empty one, so the caller's earlier list is never cleared.
        if (favorites == null ||
                favorites.isEmpty())
            mFavorites = new ArrayList<>();
        else
            mFavorites = favorites;
        mItems = mFavorites;
        // With false the data changes without a redraw, so the caller must notify.
        if (refreshGraphic)
            notifyDataSetChanged();
    }

    /**
     * Sets whether or not the item
     * number should be hidden
     */
    public void setHideNumber(boolean hideNumber) {
        // Nothing is notified here, so this takes effect on the next bind.
        mHideNumber = hideNumber;
    }

    /**
     * Set the button click listener
     *
     * @param listener The listener
     */
    public void setOnFavoriteButtonClickListener(OnFavoriteButtonClickListener listener) {
        mOnFavoriteButtonClickListener = listener;
    }
    //endregion
}
