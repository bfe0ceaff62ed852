package com.ralvebex.android.interfaces;

/**
 * Interface for seamless updates for various screens to know when a user has favorited or unfavorited an object
 */
public interface OnFavoriteObjectUpdatedListener
{
    /**
     * It carries no arguments, so the updated pharmacy is not identified.
     */
    void favoritePharmacyUpdated();

    void sessionTimeout();
}
