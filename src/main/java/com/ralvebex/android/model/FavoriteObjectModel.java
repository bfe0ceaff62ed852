package com.ralvebex.android.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.ralvebex.android.BR;
import com.ralvebex.android.R;

import java.io.Serializable;

/**
 * <p>
 * Model class (because of the {@link Bindable} annotation) to handle the favorite states. This should be used with
 * {@link com.ralvebex.android.interfaces.OnFavoriteObjectUpdatedListener} to know when the object is updated or have
 * the listener call {@link #toggle()} when the user taps it
 * </p>
 */
public class FavoriteObjectModel
        extends BaseObservable implements Serializable
{
    /**
     * An explicit id keeps the serialized form stable across rebuilds.
     */
    private static final long serialVersionUID = 0L; // Change when FavoriteObjectModel changes required/non-transient elements
    /**
     * There is no constructor, so these start as false and null. Subclasses assign them in their
     * own constructors.
     */
    protected boolean mIsFavorited;
    @Nullable
    protected String mItemId;
    @Nullable
    protected String mItemName;

    /**
     * Gets whether the object is brand
     *
     * @return 'true' if the object is a branded drug, 'false' otherwise (always 'false' here)
     */
    public boolean getIsBrand()
    {
        // FavoriteDrugModel overrides this with its stored brand flag. FavoritePharmacyModel keeps
        // false.
        return false;
    }

    /**
     * Gets the current state of the model
     *
     * @return 'true' if the item is favorited, 'false' otherwise
     */
    @Bindable
    public boolean getIsFavorited()
    {
        return mIsFavorited;
    }

    /**
     * Gets the item Id
     *
     * @return {@link String} of the item ID
     */
    @Nullable
    public String getItemId()
    {
        return mItemId;
    }

    /**
     * Gets the item name
     *
     * @return {@link String} of the item name
     */
    @Nullable
    public String getItemName()
    {
        return mItemName;
    }

    /**
     * Gets the correct string resource for the title of the context menu for this Model
     *
     * @return {@link StringRes} for the title
     */
    @StringRes
    public int getTitle()
    {
        // The default title is the drug string. FavoritePharmacyModel overrides it with the
        // pharmacy string.
        return R.string.context_menu_favorite_drug;
    }

    /**
     * Sets the current state of the model
     *
     * @param isFavorited 'true' if the item is favorited, 'false' otherwise
     */
    @Bindable
    public void setIsFavorited(boolean isFavorited)
    {
        // The field is set before the notify call, so bound views read the new value when they
        // refresh.
        mIsFavorited = isFavorited;
        notifyPropertyChanged(BR.isFavorited);
    }

    /**
     * Convenience method to toggle the current state of the model
     */
    public void toggle()
    {
        // Toggling goes through the setter so that the binding notification is always sent.
        setIsFavorited(!getIsFavorited());
    }
}
