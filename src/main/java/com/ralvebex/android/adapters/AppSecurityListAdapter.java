/*
 * Shows a list of AppSecurityItem rows, where each item's itemType picks both the view type and
 * the layout. Category headers use the help-category layout, while switch and button items share
 * one row layout. Items are appended through addItems and read by position in every bind and in
 * the click callbacks. A switch the user toggles and a button row the user taps both report the
 * item through the listener passed to the constructor, and that listener acts on the setting.
 */
package com.ralvebex.android.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.R;
import com.ralvebex.android.fragments.AppSecurityFragment;
import com.ralvebex.android.utils.DebugUtils;

import java.util.ArrayList;

public class AppSecurityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // region Constants
    private static final String TAG = "AppSecurityListAdapter";
    // endregion

    // region ViewHolder Classes
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        // region Member Variables
        public final View root;
        public final TextView category;
        // endregion

        // region Constructors
        public CategoryViewHolder(View v) {
            super(v);
            root = v;
            // Header text is found by plain view lookup, unlike the row holder, which uses
            // ButterKnife.
            category = (TextView) v.findViewById(R.id.helper);
        }
        // endregion
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // region Member Variables
        public final View root;

        @Bind(R.id.label_title)
        public TextView labelTitle;

        @Bind(R.id.switch_enabled)
        public Switch enabledSwitch;
        // endregion

        // region Constructors
        public ViewHolder(View v) {
            super(v);
            root = v;

            // Assigns labelTitle and enabledSwitch through the generated binder, which is why
            // those two fields are not final.
            ButterKnife.bind(this, root);
        }
        // endregion
    }
    // endregion

    // region Member Variables
    @NonNull
    private final OnSecurityItemChangedListener mOnSecurityItemChangedListener;

    /**
     * Owned by the adapter; addItems copies the given elements in, and every bind and callback
     * indexes into it by adapter position.
     */
    @NonNull
    private final ArrayList<AppSecurityFragment.AppSecurityItem> mItems = new ArrayList<>();
    // endregion

    // region Constructors
    public AppSecurityListAdapter(@NonNull OnSecurityItemChangedListener onSecurityItemChangedListener) {
        mOnSecurityItemChangedListener = onSecurityItemChangedListener;
    }
    // endregion

    // region Private Methods
    private void bindViewHolderCategory(RecyclerView.ViewHolder holder, int position) {
        AppSecurityFragment.AppSecurityItem item = mItems.get(position);
        CategoryViewHolder vh = (CategoryViewHolder) holder;

        vh.category.setText(item.displayName);
    }

    /**
     * Serves both switch and button items, which share this holder class. The click and change
     * listeners capture the position at bind time and look the item up again when the event
     * happens.
     */
    private void bindViewHolderSecurityItem(RecyclerView.ViewHolder holder, final int position) {
        final AppSecurityFragment.AppSecurityItem item = mItems.get(position);
        ViewHolder vh = (ViewHolder) holder;

        vh.labelTitle.setText(item.displayName);
        // A button row is tappable and has no switch
        if (item.itemType == AppSecurityFragment.BUTTON_TYPE) {
            vh.enabledSwitch.setVisibility(View.GONE);
            vh.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnSecurityItemChangedListener.onSecurityButtonTapped(mItems.get(position));
                }
            });
        } else {
            // Clears any row click listener so a switch row reacts only through its switch.
            vh.root.setOnClickListener(null);
            vh.enabledSwitch.setVisibility(View.VISIBLE);
            vh.enabledSwitch.setChecked(item.isEnabled);
            vh.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a user press is reported. The setChecked call during binding can fire
                    // the listener left from an earlier bind, and without this check a plain
                    // rebind would be reported as a change the user made.
                    if (buttonView.isPressed()) {
                        mOnSecurityItemChangedListener.onSecuritySwitchValueChanged(mItems.get(position), isChecked);
                    }
                }
            });
        }
    }

    private CategoryViewHolder createViewHolderCategory(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_helpcategory, parent, false);
        return new CategoryViewHolder(v);
    }

    private ViewHolder createViewHolderSecurityItem(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_security, parent, false);
        return new ViewHolder(v);
    }
    // endregion

    // region Public Methods
    public void addItems(ArrayList<AppSecurityFragment.AppSecurityItem> items) {
        // Appends to the current items rather than replacing them, then refreshes every row.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Sends no change notice, so the shown rows stay as they were until a later refresh such
        // as the one in addItems.
        mItems.clear();
    }
    // endregion

    // region Parent Overrides
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type constant is the view type, so onCreateViewHolder and
        // onBindViewHolder branch on the same values.
        return mItems.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mItems.get(position).itemType) {
            case AppSecurityFragment.CATEGORY_TYPE:
                bindViewHolderCategory(holder, position);
                break;
            case AppSecurityFragment.SWITCH_TYPE:
            case AppSecurityFragment.BUTTON_TYPE:
                bindViewHolderSecurityItem(holder, position);
                break;
            default:
                // An unknown type is only logged and the row is left as inflated.
                DebugUtils.log_w(TAG, "onBindViewHolder: unknown type " + mItems.get(position).itemType);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case AppSecurityFragment.CATEGORY_TYPE:
                viewHolder = createViewHolderCategory(parent);
                break;
            case AppSecurityFragment.SWITCH_TYPE:
            case AppSecurityFragment.BUTTON_TYPE:
                viewHolder = createViewHolderSecurityItem(parent);
                break;
        }

        return viewHolder;
    }
    // endregion

    // region Interfaces
    public interface OnSecurityItemChangedListener {
        /**
         * Both callbacks receive the item itself rather than its position.
         */
        void onSecuritySwitchValueChanged(AppSecurityFragment.AppSecurityItem item, boolean enabled);
        void onSecurityButtonTapped(AppSecurityFragment.AppSecurityItem item);
    }
    // endregion
}
