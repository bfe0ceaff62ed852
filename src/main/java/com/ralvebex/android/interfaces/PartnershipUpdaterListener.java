package com.ralvebex.android.interfaces;

/**
 * Interface for notifying the hosting class when its partnership loading state changes and when it
 * has finished loading an image
 */
public interface PartnershipUpdaterListener
{
    void didFailToLoadImage();

    void didLoadImage();

    void loadingStateChanged(final boolean isLoading);
}
