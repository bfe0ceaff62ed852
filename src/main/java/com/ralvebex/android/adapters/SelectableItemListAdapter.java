/*
 * Shows a mixed list of headers, single-select rows and switch rows, choosing each row's layout
 * from the item's own type. getItemViewType returns that type, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the holder back to the class for that
 * type, so both switches must handle the same types. Selection state lives on the items: switch
 * rows write the new state back when toggled, while single-select rows leave the change to the
 * listener. Each selection change goes to the SelectableItemClickListener given to the
 * constructor.
 */
package com.ralvebex.android.adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.interfaces.SelectableApiItem;

import java.util.ArrayList;

public class SelectableItemListAdapter extends RalveBexClickListenerAdapter<RalveBexClickListenerAdapter.ViewHolder> {

    /**
     * Read only when a switch holder is built, so a change affects holders created afterwards;
     * existing rows keep their layout.
     */
    public boolean centerAlignSwitchItems = false;

    @NonNull
    private final SelectableItemClickListener mOnItemClickListener;

    public interface SelectableItemClickListener extends RalveBexClickListenerAdapter.ItemClickListener {
        /**
         * allowSelection is true when a single-select row is picked; for switch rows it carries
         * the new checked state.
         */
        void onSelectableItemClicked(SelectableApiItem item, boolean allowSelection);
    }

    public SelectableItemListAdapter(ArrayList<SelectableApiItem> items,
                                     @NonNull SelectableItemClickListener onClickListener) {
        super(items, onClickListener);
        mOnItemClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type doubles as the view type, so creation and binding agree on which holder
        // class a position uses.
        SelectableApiItem item = (SelectableApiItem) mItems.get(position);
        return item.getItemType();
    }

    @Override
    public void onBindViewHolder(ViewHolder genericViewHolder, int position) {
        super.onBindViewHolder(genericViewHolder, position);

        final SelectableApiItem item = (SelectableApiItem) mItems.get(position);
        switch (item.getItemType()) {
            case SelectableApiItem.SELECTABLE_ITEM_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) genericViewHolder;
                headerViewHolder.itemTitle.setText(item.getTitle());
                // GONE removes the filter image's space when the header has no filter.
                headerViewHolder.imageFilter.setVisibility(item.getShowFilterImage() ? View.VISIBLE : View.GONE);
                break;
            case SelectableApiItem.SELECTABLE_ITEM_TYPE_SINGLE_SELECT:
                final SingleSelectViewHolder singleSelectViewHolder = (SingleSelectViewHolder) genericViewHolder;
                updateViewColor(singleSelectViewHolder, item.getIsSelected(), false);
                singleSelectViewHolder.titleLabel.setText(item.getTitle());
                if (item.getIsSelected()) {
                    singleSelectViewHolder.titleLabel.setTypeface(RalveBexApplication.OPEN_SANS_COND_BOLD);
                } else {
                    singleSelectViewHolder.titleLabel.setTypeface(RalveBexApplication.OPEN_SANS_COND_LIGHT);
                }
                singleSelectViewHolder.rightSelectedImage.setVisibility(
                        item.getIsSelected() == true ? View.VISIBLE : View.GONE
                );
                singleSelectViewHolder.root.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the row that is already selected does nothing, so a
                                // selection here can only move to another row and is never cleared
                                // by a tap.
                                if (!item.getIsSelected()) {
                                    mOnItemClickListener.onSelectableItemClicked(item, true);
                                }
                            }
                        }
                );
                break;
            case SelectableApiItem.SELECTABLE_ITEM_TYPE_SWITCH: // survey switch
                final SwitchViewHolder switchViewHolder = (SwitchViewHolder) genericViewHolder;
                // The old listener is removed before the state is restored; otherwise setChecked
                // on a recycled row would run the previous item's listener and report a change
                // nobody made.
                switchViewHolder.switchItem.setOnCheckedChangeListener(null);
                switchViewHolder.switchItem.setChecked(item.getIsSelected());
                switchViewHolder.itemTitle.setText(item.getTitle());
                updateViewColor(switchViewHolder, item.getIsSelected(), false);
                // Attached after the state is restored, so it runs only on real changes, from the
                // switch itself or from the row tap below. It stores the state on the item first,
                // then colours the row and reports the new value.
                switchViewHolder.switchItem.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                                item.setIsSelected(isChecked);
                                updateViewColor(switchViewHolder, isChecked, true);
                                mOnItemClickListener.onSelectableItemClicked(item, isChecked);
                            }
                        }
                );
                genericViewHolder.root.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Inverts the current selection, e.g. a selected item becomes
                                // unselected.
                                boolean isSelected;
                                if (!item.getIsSelected()) {
                                    isSelected = true;
                                } else {
                                    isSelected = false;
                                }
                                item.setIsSelected(isSelected);
                                // The switch listener is attached by now, so this call also runs
                                // it: the listener colours the row and reports the tap, once.
                                switchViewHolder.switchItem.setChecked(isSelected);
                            }
                        }
                );

                // The expanded block shows only for a selected item that has an expanded title or
                // message. Toggling the switch does not rerun this check, so the block changes
                // only when the row is bound again.
                if (item.getIsSelected()
                        && (item.getExpandedTitle() != null || item.getExpandedMessage() != null)) {
                    switchViewHolder.expandedTitle.setText(item.getExpandedTitle());
                    switchViewHolder.expandedMessage.setText(item.getExpandedMessage());
                    switchViewHolder.expandedMessageContainer.setVisibility(View.VISIBLE);
                } else {
                    switchViewHolder.expandedMessageContainer.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the three item types below produce a holder.
        ViewHolder viewHolder = null;
        switch (viewType) {
            case SelectableApiItem.SELECTABLE_ITEM_TYPE_HEADER:
                View createView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_sort_header, parent, false);
                viewHolder = new HeaderViewHolder(createView);
                break;
            case SelectableApiItem.SELECTABLE_ITEM_TYPE_SINGLE_SELECT:
                createView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_list_item_single_select, parent, false);
                viewHolder = new SingleSelectViewHolder(createView);
                break;
            case SelectableApiItem.SELECTABLE_ITEM_TYPE_SWITCH:
                createView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_survey, parent, false);
                viewHolder = new SwitchViewHolder(createView);
                break;
        }
        return viewHolder;
    }

    /**
     * Not static because its constructor reads the adapter's centerAlignSwitchItems.
     */
    private class SwitchViewHolder extends ViewHolder {
        public final TextView itemTitle;
        public final Switch switchItem;
        public final TextView expandedTitle;
        public final TextView expandedMessage;
        public final LinearLayout expandedMessageContainer;

        public SwitchViewHolder(View view) {
            super(view);
            itemTitle = (TextView) root.findViewById(R.id.label_item_title);
            switchItem = (Switch) root.findViewById(R.id.switch_item);
            expandedTitle = (TextView) root.findViewById(R.id.label_expanded_title);
            expandedMessage = (TextView) root.findViewById(R.id.label_expanded_message);
            expandedMessageContainer = (LinearLayout) root.findViewById(R.id.container_expanded_message);
            // An anchor of 0 removes the title's RIGHT_OF rule, and the title is centred
            // horizontally instead.
            if (centerAlignSwitchItems) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemTitle.getLayoutParams();
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
        }
    }

    private static class HeaderViewHolder extends ViewHolder {
        public final TextView itemTitle;
        public final ImageView imageFilter;

        public HeaderViewHolder(View view) {
            super(view);
            // The header's title comes from the label_dialog_title view of the header layout.
            itemTitle = (TextView) view.findViewById(R.id.label_dialog_title);
            imageFilter = (ImageView) view.findViewById(R.id.image_filter);
        }
    }

    public static class SingleSelectViewHolder extends ViewHolder {
        public final View rootView;
        public final TextView titleLabel;
        public final View rightSelectedImage;

        public SingleSelectViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            titleLabel = (TextView) this.rootView.findViewById(R.id.label_title);
            rightSelectedImage = this.rootView.findViewById(R.id.image_right_checkmark);
        }
    }
}
