/*
 * Callback that reports, after a dataset changes, whether it is now empty.
 */
package com.ralvebex.android.utils;

public interface DatasetEmptinessObserver {
    void onDatasetChanged(boolean currentDatasetIsEmpty);
}
