/*
 * Shows searchable results as two-line rows in a RecyclerView and reports a tapped row together
 * with the search text that produced the list. setData stores the search string and the item list,
 * then asks for a full refresh. onCreateViewHolder inflates a row, and the ViewHolder looks up its
 * child views once. onBindViewHolder fills the texts, colour, icon visibility and background from
 * each item, and attaches a click handler that reads the item at the holder's current adapter
 * position. The listener can be given in the constructor or set later, and may be null.
 */
package com.ralvebex.android.adapters;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvebex.android.R;
import com.ralvebex.android.interfaces.SearchableResult;
import com.ralvebex.android.utils.ResultUtils;

import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

    /**
     * Search text from the last setData call, handed unchanged to the click listener; it is null
     * after the single-argument setData.
     */
    protected String mSearchString;
    /**
     * Never null: it starts empty, and setData replaces null input with a new empty list.
     */
    protected ArrayList<? extends SearchableResult> mItems = new ArrayList<>();
    @Nullable
    protected OnSearchedItemClickListener mOnItemClickListener;

    public interface OnSearchedItemClickListener {
        /**
         * Receives the tapped result, the stored search string and the adapter position at the
         * moment of the tap.
         */
        void onSearchedItemClicked(SearchableResult result, String searchString, int index);
    }

    public SearchListAdapter() {
        this(null);
    }

    public SearchListAdapter(@Nullable OnSearchedItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        SearchableResult item = mItems.get(position);
        viewHolder.labelBrand.setText(item.getPrimaryString(viewHolder.labelBrand.getResources()));

        int textColor;
        // Deleted brands are greyed out and every other item gets the normal brand colour; both
        // branches set a colour so a recycled row never keeps the previous row's colour.
        if (ResultUtils.isDrugDeletedBrand(item)) {
            textColor = R.color.disabled_text;
        } else {
            textColor = R.color.blue_chathams;
        }
        viewHolder.labelBrand.setTextColor(ContextCompat.getColor(viewHolder.labelBrand.getContext(), textColor));
        viewHolder.labelGenericName.setText(item.getSecondaryString(viewHolder.labelGenericName.getResources()));
        // INVISIBLE keeps the small favourite image's space in the layout, while the pin icon
        // below uses GONE and gives its space up.
        viewHolder.imageFavoriteSmall.setVisibility(item.shouldShowFavoriteImage() ? View.VISIBLE : View.INVISIBLE);
        if (item.shouldShowPin()) {
            viewHolder.imageLeftIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageLeftIcon.setVisibility(View.GONE);
        }
        // Both branches set a background so a recycled row never keeps an earlier row's highlight.
        if (item.shouldShowHighlight()) {
            viewHolder.root.setBackgroundColor(ContextCompat.getColor(viewHolder.root.getContext(), R.color.blue_cell_highlight_light));
        } else {
            viewHolder.root.setBackgroundColor(ContextCompat.getColor(viewHolder.root.getContext(), R.color.white));
        }
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so taps
                // follow items that moved since binding. If the holder is detached,
                // getAdapterPosition returns NO_POSITION (-1), mItems.get throws
                // IndexOutOfBoundsException, and the tap is dropped.
                try {
                    SearchableResult item = mItems.get(viewHolder.getAdapterPosition());
                    if (mOnItemClickListener != null){
                        mOnItemClickListener.onSearchedItemClicked(item, mSearchString, viewHolder.getAdapterPosition());
                    }
                } catch (IndexOutOfBoundsException ignored) {}
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_two_lines, parent, false);
        return new ViewHolder(root);
    }

    /**
     * A non-empty list is kept as given, not copied. A null or empty list sets a new empty one, so
     * the caller's list is never cleared.
     */
    public void setData(String searchString, ArrayList<? extends SearchableResult> items) {
        mSearchString = searchString;
        if (items != null && !items.isEmpty()) {
            mItems = items;
        } else {
            mItems = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setData(ArrayList<? extends SearchableResult> items) {
        // Passes a null search string, so later taps report null.
        setData(null, items);
    }

    public void setOnSearchItemClickListener(OnSearchedItemClickListener listener) {
        // Replaces any earlier listener; passing null turns click reporting off.
        mOnItemClickListener = listener;
    }

    /**
     * Caches every child view of the two-line row once per holder; binding here changes only the
     * brand and generic labels, the small favourite image, the left icon and the root.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView imageLeftIcon;
        public final TextView labelBrand;
        public final TextView labelGenericName;
        public final View containerFavorite;
        public final ImageView imageFavorite;
        public final TextView labelFavorite;
        public final ImageView imageChevron;
        public final Switch switchNotifications;
        public final LinearLayout containerItemNumber;
        public final ImageView imageFavoriteSmall;
        public final TextView labelItemNumber;

        public ViewHolder(View root) {
            super(root);
            this.root = root;
            this.imageLeftIcon = (ImageView) this.root.findViewById(R.id.image_logo);
            // The left icon always shows the location pin; binding only toggles its visibility.
            this.imageLeftIcon.setImageResource(R.drawable.context_icon_location_pin);
            this.labelBrand = (TextView) this.root.findViewById(R.id.label_brand);
            this.labelGenericName = (TextView) this.root.findViewById(R.id.label_generic_name);
            this.containerFavorite = this.root.findViewById(R.id.layout_container_favorite);
            this.imageFavorite = (ImageView) this.root.findViewById(R.id.image_favorite);
            this.labelFavorite = (TextView) this.root.findViewById(R.id.label_favorite_pharmacy);
            this.imageChevron = (ImageView) this.root.findViewById(R.id.image_chevron);
            this.switchNotifications = (Switch) this.root.findViewById(R.id.switch_notifications);
            this.containerItemNumber = (LinearLayout) this.root.findViewById(R.id.container_item_number);
            this.imageFavoriteSmall = (ImageView) this.root.findViewById(R.id.image_favorite_small);
            this.labelItemNumber = (TextView) this.root.findViewById(R.id.label_item_number);
            //Show the label item number
            this.labelItemNumber.setVisibility(View.VISIBLE);
        }
    }
}
