package com.ralvebex.android.model;

import android.support.annotation.StringRes;

import com.ralvebex.android.R;

import java.io.Serializable;

/**
 * <p>
 * Model class (because of the {@link android.databinding.Bindable} annotation) to handle the favorite states for
 * pharmacies. This should be used with {@link com.ralvebex.android.interfaces.OnFavoriteObjectUpdatedListener} to know
 * when the object is updated or have the listener call {@link #toggle()} when the user taps it
 * </p>
 */
public class FavoritePharmacyModel
        extends FavoriteObjectModel implements Serializable
{
    /**
     * An explicit id keeps the serialized form stable across rebuilds.
     */
    private static final long serialVersionUID = 0L; // Change when FavoritePharmacyModel changes required/non-transient elements

    /**
     * Constructor
     *
     * @param name   {@link String} containing the name of the item
     * @param itemId {@link String} containing the item ID
     */
    public FavoritePharmacyModel(final String name, final String itemId)
    {
        // The favorited state is not set here, so a new model always starts unfavorited.
        mItemId = itemId;
        mItemName = name;
    }

    @Override
    public boolean getIsBrand()
    {
        // A pharmacy is never a brand, so this returns false just as the base class does.
        return false;
    }

    @Override
    @StringRes
    public int getTitle()
    {
        return R.string.context_menu_favorite_pharmacy;
    }

}
