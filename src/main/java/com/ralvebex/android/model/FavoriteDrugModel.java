package com.ralvebex.android.model;

import android.support.annotation.StringRes;

import com.ralvebex.android.R;

import java.io.Serializable;

/**
 * <p>
 * Model class (because of the {@link android.databinding.Bindable} annotation) to handle the favorite states for
 * drugs. This should be used with {@link com.ralvebex.android.interfaces.OnFavoriteObjectUpdatedListener} to know when
 * the object is updated or have the listener call {@link #toggle()} when the user taps it
 * </p>
 */
public class FavoriteDrugModel
        extends FavoriteObjectModel implements Serializable
{
    /**
     * An explicit id keeps the serialized form stable across rebuilds.
     */
    private static final long serialVersionUID = 0L; // Change when FavoriteDrugModel changes required/non-transient elements
    /**
     * This is the only state this subclass adds. It is fixed at construction and has no setter.
     */
    private boolean mIsBrand;

    /**
     * Constructor
     *
     * @param name     {@link String} containing the name of the item
     * @param itemId   {@link String} containing the item ID
     * @param isBranded '{@link boolean} indicating whether the drug is branded or generic
     */
    public FavoriteDrugModel(final String name, final String itemId, final boolean isBranded)
    {
        // The favorited state is not set here, so a new model always starts unfavorited.
        mItemId = itemId;
        mItemName = name;
        mIsBrand = isBranded;
    }

    @Override
    public boolean getIsBrand()
    {
        return mIsBrand;
    }

    @Override
    @StringRes
    public int getTitle()
    {
        // This is the same string as the base class default.
        return R.string.context_menu_favorite_drug;
    }

}
