package com.ralvebex.android.interfaces;

/**
 * Listener used to identify clicks on list items
 */
public interface OnItemClickListener
{
    /**
     * Same signature as ConditionDetailsClickListener.onItemClick, so one method can satisfy both.
     */
    void onItemClick(final int position);
}
