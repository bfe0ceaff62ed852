package com.ralvebex.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvebex.android.R;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.fragments.HostingActivityAccessorFragment;
import com.ralvebex.android.fragments.ManageNotificationsFragment;
import com.ralvebex.android.utils.DebugUtils;

import java.util.ArrayList;

/**
 * An adapter listing category headers, the user
 * and drugs, each with a notifications switch.
 */
public class DrugsNotificationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /* VIEW HOLDERS */

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView category;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            // The category text is the R.id.helper view in sub_helpcategory.
            category = (TextView) root.findViewById(R.id.helper);
        }
    }
    //endregion

    /* VARIABLES */

    private static final String TAG = "DrugsNotifsListAdapter";
    private ArrayList<ManageNotificationsFragment.ManageNotificationsItem> mItems;
    private final HostingActivityAccessorFragment mFragment;
    /**
     * True only while a failed request rolls a switch back, so the switch listeners ignore that
     * change.
     */
    private boolean mResetting = false;
    //endregion

    /* CONSTRUCTOR */

    public DrugsNotificationsListAdapter(HostingActivityAccessorFragment fragment) {
        mFragment = fragment;
        mItems = new ArrayList<>();
    }
    //endregion

    /* PRIVATE */

    /**
     * Bind the category view holder
     *
     * @param vh       The view holder
     * @param position The position
     */
    private void bindViewHolderCategory(RecyclerView.ViewHolder vh, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) vh;
        // Category items hold an Integer, and setText treats it as a string resource id, so it
        // must name a real resource.
        final Integer category = (Integer) mItems.get(position).item;
        holder.category.setText(category);
    }

    /**
     * Bind the drug view holder
     *
     * @param vh       The view holder
     * @param position The position
     */
    private void bindViewHolderDrug(RecyclerView.ViewHolder vh, int position) {
        final Results.DrugResult drug = (Results.DrugResult) mItems.get(position).item;
        // Drug and user rows both use the two-line holder made by createViewHolderDrug.
        final SearchListAdapter.ViewHolder holder = (SearchListAdapter.ViewHolder) vh;

        holder.labelBrand.setText(drug.drug_name);
        holder.labelGenericName.setText(drug.getSecondaryString(holder.labelGenericName.getResources()));
        holder.imageChevron.setVisibility(View.GONE);
        holder.switchNotifications.setVisibility(View.VISIBLE);
        // The recycled switch may still carry the listener of the row it showed before; clearing
        // it first stops setChecked from sending a request for that row.
        holder.switchNotifications.setOnCheckedChangeListener(null);
        holder.switchNotifications.setChecked(drug.has_notifications_enabled);
        holder.switchNotifications.setTag(drug);
        DebugUtils.setDebugContentDescription(holder.itemView, "container_drug_notification");
        // The listener is replaced on every bind so that it refers to the drug now in this row.
        holder.switchNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // If resetting, don't perform the callback
                if (mResetting)
                    return;

                // The drug keeps the new state, so the row shows it when bound again
                drug.has_notifications_enabled = isChecked;

                // Perform the enable/disable request when the switch changes
                if (isChecked)
                    ApiClient.enableDrugNotifications(drug.drug_id, getNotificationsAware(buttonView, true, drug));
                else
                    ApiClient.disableDrugNotifications(drug.drug_id, getNotificationsAware(buttonView, false, drug));
            }
        });
    }

    /**
     * Bind the user view holder
     *
     * @param vh       The view holder
     * @param position The position
     */
    private void bindViewHolderUser(RecyclerView.ViewHolder vh, int position) {
        final ManageNotificationsFragment.UserNotificationsItem user = (ManageNotificationsFragment.UserNotificationsItem) mItems.get(position).item;
        final SearchListAdapter.ViewHolder holder = (SearchListAdapter.ViewHolder) vh;

        holder.labelBrand.setText(user.nameId);
        holder.labelGenericName.setVisibility(View.VISIBLE);
        holder.imageChevron.setVisibility(View.GONE);

        // Configure the notification switch
        // depending on which state the account
        // user data is in
        holder.switchNotifications.setVisibility(View.VISIBLE);
        holder.switchNotifications.setOnCheckedChangeListener(null);
        holder.switchNotifications.setChecked(user.has_notifications_enabled);
        holder.switchNotifications.setTag(user);
        DebugUtils.setDebugContentDescription(holder.itemView, "container_user_notification");
        // The same reset guard as the drug switch applies, but these requests carry no id because
        // they cover the account user.
        holder.switchNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // If resetting, don't perform the callback
                if (mResetting)
                    return;

                user.has_notifications_enabled = isChecked;

                // Perform the enable/disable request when the switch changes
                if (isChecked)
                    ApiClient.enableUserNotifications(getNotificationsAware(buttonView, true, user));
                else
                    ApiClient.disableUserNotifications(getNotificationsAware(buttonView, false, user));
            }
        });
    }

    /**
     * Create the view holder for the category header
     *
     * @param parent The parent
     * @return The view holder
     */
    private CategoryViewHolder createViewHolderCategory(ViewGroup parent) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.sub_helpcategory, parent, false);
        return new CategoryViewHolder(v);
    }

    /**
     * Create the view holder for the drug and user items
     *
     * @param parent The parent
     * @return The view holder
     */
    private SearchListAdapter.ViewHolder createViewHolderDrug(ViewGroup parent) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_two_lines, parent, false);
        return new SearchListAdapter.ViewHolder(v);
    }

    /**
     * Get the aware callback for the enable
     * and disable notifications API requests
     *
     * @param button The switch
     * @param isOn   Whether the switch is on
     * @param item   The drug or the user whose switch it is
     * @return The aware callback
     */
    private ResponseAware getNotificationsAware(final CompoundButton button, final boolean isOn, final Object item) {
        // A new callback per request keeps the switch, the state it moved to and its drug or user
        // for use on failure.
        return new ResponseAware<Results.GenericResult>(mFragment) {
            @Override
            public void onSuccess(Results.GenericResult result) {
                // The switch is actually changed here,
                // so there is nothing that needs to be done
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);

                // Refresh the UI here and set the
                // value of the switch to the previous
                // state before change
                if (item instanceof Results.DrugResult)
                    ((Results.DrugResult) item).has_notifications_enabled = !isOn;
                else
                    ((ManageNotificationsFragment.UserNotificationsItem) item).has_notifications_enabled = !isOn;
                // A switch that shows another row by now keeps that row's state
                if (button.getTag() != item)
                    return;
                mResetting = true;
                // !isOn restores the state from before the toggle; a failed enable sets the switch
                // back to off. mResetting is raised around it because setChecked notifies the
                // listener at once, which would otherwise send the opposite request.
                button.setChecked(!isOn);
                mResetting = false;
            }
        };
    }
    //endregion

    /* RECYCLER VIEW ADAPTER */

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes are 0 for category, 1 for user and 2 for drug, shared by onCreateViewHolder
        // and onBindViewHolder.
        return mItems.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mItems.get(position).type) {
            case ManageNotificationsFragment.CATEGORY_TYPE:
                bindViewHolderCategory(holder, position);
                break;
            case ManageNotificationsFragment.USER_NOTIFICATIONS_TYPE:
                bindViewHolderUser(holder, position);
                break;
            case ManageNotificationsFragment.DRUG_NOTIFICATIONS_TYPE:
                bindViewHolderDrug(holder, position);
                break;
            default:
                DebugUtils.log_w(TAG, "onBindViewHolder: unknown type " + mItems.get(position).type);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case ManageNotificationsFragment.CATEGORY_TYPE:
                vh = createViewHolderCategory(parent);
                break;
            case ManageNotificationsFragment.USER_NOTIFICATIONS_TYPE:
            // User and drug rows share the two-line layout and holder.
            case ManageNotificationsFragment.DRUG_NOTIFICATIONS_TYPE:
                vh = createViewHolderDrug(parent);
                break;
            default:
                DebugUtils.log_w(TAG, "onCreateViewHolder: unknown type " + viewType);
        }
        return vh;
    }
    //endregion

    /* PUBLIC */

    public void setData(ArrayList<ManageNotificationsFragment.ManageNotificationsItem> list) {

        // Clear if empty
        if (list == null || list.isEmpty())
            mItems.clear();

        // Otherwise update the list
        else
            mItems = list;

        // Refresh the UI
        notifyDataSetChanged();
    }
    //endregion

}
