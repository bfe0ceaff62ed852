/*
 * Checks and toggles the favorite state of a drug or pharmacy model through the API client. The
 * model is updated before the request is sent and is reverted in the failure handler. Each request
 * gets a ResponseAware bound to this updater and the UI handler. The listener and the application
 * are held weakly, so their callbacks and analytics events are skipped once either has been
 * collected. A 403 failure calls the listener's sessionTimeout and leaves the model in its toggled
 * state, while any other failure toggles it back.
 */
package com.ralvebex.android.updaters;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.interfaces.OnFavoriteObjectUpdatedListener;
import com.ralvebex.android.interfaces.RalveBexApiClient;
import com.ralvebex.android.model.FavoriteDrugModel;
import com.ralvebex.android.model.FavoriteObjectModel;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.lang.ref.WeakReference;

public class ContextualMenuUpdater
{
    @Nullable
    private String mFragmentTag;
    private boolean mIsPharmacyOnly;
    @NonNull
    private Handler mUiHandler;
    @NonNull
    private RalveBexApiClient mApiClient;
    /**
     * Starting from an empty reference means get() returns null rather than the field itself being
     * null.
     */
    @NonNull
    private WeakReference<OnFavoriteObjectUpdatedListener> mOnFavoriteObjectUpdatedListenerWeakReference = new WeakReference<>(null);
    @NonNull
    private WeakReference<RalveBexApplication> mRalveBexApplicationWeakReference = new WeakReference<>(null);

    public ContextualMenuUpdater(@Nullable String fragmentTag, boolean isPharmacyOnly,
                                 @Nullable OnFavoriteObjectUpdatedListener onFavoriteObjectUpdatedListener,
                                 @NonNull RalveBexApiClient apiClient,
                                 @NonNull RalveBexApplication application,
                                 @NonNull Handler uiHandler)
    {
        mFragmentTag = fragmentTag;
        mIsPharmacyOnly = isPharmacyOnly;
        mOnFavoriteObjectUpdatedListenerWeakReference = new WeakReference<>(onFavoriteObjectUpdatedListener);
        mRalveBexApplicationWeakReference = new WeakReference<>(application);
        mApiClient = apiClient;
        mUiHandler = uiHandler;
    }

    /**
     * Asks the server whether the drug is favorited. is_favorited is written onto the model only
     * when ResultUtils counts the status as success. A null drug sends no request.
     */
    public void checkDrugFavoriteStatus(@Nullable final FavoriteObjectModel drug)
    {
        if(drug != null)
        {
            mApiClient.getIsFavoriteDrug(drug.getItemId(), new ResponseAware<Results.IsFavoriteResult>(this, mUiHandler)
            {
                @Override
                public void onSuccess(Results.IsFavoriteResult result)
                {
                    if(ResultUtils.isStatusSuccess(result.status))
                    {
                        drug.setIsFavorited(result.is_favorited);
                    }
                }
            });
        }
    }

    public void toggleFavoriteItem(@Nullable final FavoriteObjectModel item)
    {
        if(item != null)
        {
            // The target state is read before the model is toggled. For example, an unfavorited
            // drug gives favorite = true, which picks favoriteDrug even though the model already
            // shows it as favorited.
            boolean favorite = !item.getIsFavorited();

            // Any model that is not a FavoriteDrugModel goes down the pharmacy path.
            if(item instanceof FavoriteDrugModel)
            {
                final ResponseAware<Results.GenericResult> responseAware = new ResponseAware<Results.GenericResult>(this, mUiHandler)
                {
                    @Override
                    public void onFailure(int statusCode, String errorMessage)
                    {
                        // The base failure handling runs first, before the 403 check decides
                        // between session timeout and revert.
                        super.onFailure(statusCode, errorMessage);
                        if(statusCode == 403)
                        {
                            if(mOnFavoriteObjectUpdatedListenerWeakReference.get() != null)
                            {
                                mOnFavoriteObjectUpdatedListenerWeakReference.get().sessionTimeout();
                            }
                        }
                        else
                        {
                            // A second toggle restores the state the model had before the request.
                            item.toggle();
                        }
                    }

                    @Override
                    public void onSuccess(Results.GenericResult result)
                    {
                        if(mRalveBexApplicationWeakReference.get() != null)
                        {
                            // The event name comes from the model's current state, which after a
                            // successful request is the new state.
                            mRalveBexApplicationWeakReference.get().tagEvent(item.getIsFavorited() ? "Drug Favorite Added" : "Drug Favorite Removed", TagEventUtils.getAddRemoveFavoriteDrugMap(item.getItemName(), item.getIsBrand(), mFragmentTag));
                        }
                    }
                };
                // This stays after favorite is read and before the request, so the model shows
                // the change right away.
                item.toggle();
                if(favorite)
                {
                    mApiClient.favoriteDrug(item.getItemId(), responseAware);
                }
                else
                {
                    mApiClient.unfavoriteDrug(item.getItemId(), responseAware);
                }
            }
            else
            {
                final ResponseAware<Results.GenericResult> responseAware = new ResponseAware<Results.GenericResult>(this, mUiHandler)
                {
                    @Override
                    public void onFailure(int statusCode, String errorMessage)
                    {
                        super.onFailure(statusCode, errorMessage);
                        if(statusCode == 403)
                        {
                            if(mOnFavoriteObjectUpdatedListenerWeakReference.get() != null)
                            {
                                mOnFavoriteObjectUpdatedListenerWeakReference.get().sessionTimeout();
                            }
                        }
                        else
                        {
                            item.toggle();
                        }
                    }

                    @Override
                    public void onSuccess(Results.GenericResult result)
                    {
                        if(mRalveBexApplicationWeakReference.get() != null)
                        {
                            mRalveBexApplicationWeakReference.get().tagEvent(item.getIsFavorited() ? "Pharmacy Favorite Added" : "Pharmacy Favorite Removed", TagEventUtils.getAddRemoveFavoritePharmacyMap(item.getItemName(), mIsPharmacyOnly ? "Location Details (Pharmacy Search)" : "Location Details (Drug Search)"));
                        }
                        // Only pharmacy changes notify favoritePharmacyUpdated; the drug path has
                        // no success callback to the listener.
                        if(mOnFavoriteObjectUpdatedListenerWeakReference.get() != null)
                        {
                            mOnFavoriteObjectUpdatedListenerWeakReference.get().favoritePharmacyUpdated();
                        }
                    }
                };
                // This branch is chosen from the state before the toggle. A favorited pharmacy is
                // flipped to unfavorited and then sent to unfavoritePharmacy.
                if(item.getIsFavorited())
                {
                    item.toggle();
                    mApiClient.unfavoritePharmacy(item.getItemId(), responseAware);
                }
                else
                {
                    item.toggle();
                    mApiClient.favoritePharmacy(item.getItemId(), responseAware);
                }
            }
        }
    }
}
