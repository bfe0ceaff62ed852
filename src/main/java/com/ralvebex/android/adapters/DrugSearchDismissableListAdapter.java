/*
 * Adds swipe-to-dismiss to the search list rows. Each bound row gets a touch listener whose token
 * is the item shown in that row. All rows share one callbacks object. On a dismiss it tells the
 * optional listener the item's position, removes the item from mItems, detaches the row's view
 * from the RecyclerView's layout manager and notifies the removal.
 */
package com.ralvebex.android.adapters;

import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.android.swipedismiss.SwipeDismissTouchListener;
import com.ralvebex.android.utils.DatasetEmptinessObserver;

/**
 * A drug search list adapter whose
 * cells can be dismissed by swiping
 */
public class DrugSearchDismissableListAdapter extends SearchListAdapter {

    /* INTERFACES */

    /**
     * List item dismissal listener
     */
    public interface OnItemDismissedListener {
        /**
         * The position is the item's index in mItems before it is removed, because the listener is
         * called before the removal.
         */
        void onItemDismissed(int position);
    }
    //endregion

    /* LISTENER */

    private final SwipeDismissTouchListener.DismissCallbacks mCallbacks = new SwipeDismissTouchListener.DismissCallbacks() {
        @Override
        public boolean canDismiss(Object token) {
            // Every row may be swiped away.
            return true;
        }

        @Override
        public void onDismiss(View view, Object token) {
            // The token is the item bound to the swiped row. If that item is no longer in mItems,
            // or the view is already detached, the dismiss does nothing.
            if (mItems.contains(token) &&
                    view.getParent() != null) {

                // The index is taken before the removal, so the listener and notifyItemRemoved
                // both get the old position.
                int position = mItems.indexOf(token);

                // Perform callbacks
                if (mOnItemDismissedListener != null)
                    mOnItemDismissedListener.onItemDismissed(position);

                // Remove the item and view
                mItems.remove(token);
                ((RecyclerView) view.getParent()).getLayoutManager().removeView(view);
                notifyItemRemoved(position);
            }
        }
    };
    //endregion

    /* IVARS */

    public final View mCoordinator;
    public final DatasetEmptinessObserver mObserver;
    @Nullable
    private OnItemDismissedListener mOnItemDismissedListener;
    //endregion

    /* CONSTRUCTOR */

    public DrugSearchDismissableListAdapter(CoordinatorLayout coordinatorLayout,
                                            DatasetEmptinessObserver observer) {
        super();
        mCoordinator = coordinatorLayout;
        mObserver = observer;
    }
    //endregion

    /* LIST ADAPTER */

    @Override
    public void onBindViewHolder(SearchListAdapter.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // A new listener is made on each bind, so a recycled row carries the item now at its
        // position and not the item it showed before.
        viewHolder.root.setOnTouchListener(new SwipeDismissTouchListener(viewHolder.root, mItems.get(position), mCallbacks));
    }
    //endregion

    /* PUBLIC */

    /**
     * Listen for items being dismissed
     *
     * @param listener The listener
     */
    public void setOnItemDismissedListener(OnItemDismissedListener listener) {
        mOnItemDismissedListener = listener;
    }
    //endregion

}
