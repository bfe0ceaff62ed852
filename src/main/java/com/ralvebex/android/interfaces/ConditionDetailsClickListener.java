package com.ralvebex.android.interfaces;

/***
 * Allows condition details screens to message up the fragment hierarchy
 */
public interface ConditionDetailsClickListener
{
    /**
     * Only onItemClick carries data, the clicked position.
     */
    void infoClicked();

    void onItemClick(final int position);

    void onFinishedLoadingWebView();

    void sortClicked();
}
