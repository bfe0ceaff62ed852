/*
 * Loads a partner's cobrand logo into an ImageView. It first shows any Drawable cached under the
 * partner key, then fetches the partnership record and loads its mobile_home_page_logo URL through
 * Picasso. mIsLoadingLogo stops a second fetch from starting while one is in flight, and each
 * failure or success handler below clears it. Listener callbacks report image success, failure and
 * loading-state changes, and are skipped when no listener is set. A successful load stores the
 * view's drawable in the cache for later calls.
 */
package com.ralvebex.android.updaters;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.interfaces.RalveBexApiClient;
import com.ralvebex.android.interfaces.PartnershipUpdaterListener;
import com.ralvebex.android.utils.CacheUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class PartnershipUpdater
{
    @Nullable
    private PartnershipUpdaterListener mListener;
    @NonNull
    private RalveBexApiClient mApiClient;
    private boolean mIsLoadingLogo;

    public PartnershipUpdater(@Nullable PartnershipUpdaterListener listener, @NonNull RalveBexApiClient apiClient)
    {
        mListener = listener;
        mApiClient = apiClient;
    }

    /**
     * Shared by every failure path. It reports the failure and ends the loading state, and it
     * clears the flag even when there is no listener.
     */
    private void handleLoadingFailure()
    {
        if(mListener != null)
        {
            mListener.didFailToLoadImage();
            mListener.loadingStateChanged(false);
        }
        mIsLoadingLogo = false;
    }

    public boolean getIsLoadingLogo()
    {
        return mIsLoadingLogo;
    }

    /**
     * Even on a cache hit, the network fetch still runs unless one is already in progress, so the
     * image and the cache get refreshed.
     */
    @MainThread
    public void loadCobrandLogo(@Nullable final String partnerKey, @Nullable final ImageView imageView, @Nullable final Picasso picasso, @Nullable final CacheUtils cache)
    {
        if((partnerKey != null) && (picasso != null) && (imageView != null) && (cache != null))
        {
            boolean loadedFromCache = false;
            Object cachedImage = cache.getObjectForKey(partnerKey);
            // The instanceof test already rejects null; non-Drawable cache entries are ignored.
            if((cachedImage != null) && (cachedImage instanceof Drawable))
            {
                imageView.setImageDrawable((Drawable) cachedImage);
                loadedFromCache = true;
                if(mListener != null){
                    mListener.didLoadImage();
                }
            }

            if(!mIsLoadingLogo)
            {
                mIsLoadingLogo = true;

                // A cache hit already shows an image, so the loading state is announced only when
                // nothing was displayed.
                if(!loadedFromCache && (mListener != null)){
                    mListener.loadingStateChanged(true);
                }

                // new Handler() binds to the calling thread's looper, which the @MainThread
                // contract makes the main thread.
                mApiClient.getPartnership(partnerKey, new ResponseAware<Results.PartnershipResult>(PartnershipUpdater.this, new Handler())
                {
                    @Override
                    public void onError(@Nullable List<String> errorMessages, @Nullable Map<String, List<String>> fieldErrorMessages, @Nullable Map<String, String> errorDetails)
                    {
                        handleLoadingFailure();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage)
                    {
                        handleLoadingFailure();
                    }

                    @Override
                    public void onSuccess(Results.PartnershipResult result)
                    {
                        if(result.mobile_home_page_logo != null)
                        {
                            picasso.load(result.mobile_home_page_logo).into(imageView, new Callback()
                            {
                                @Override
                                public void onError()
                                {
                                    handleLoadingFailure();
                                }

                                @Override
                                public void onSuccess()
                                {
                                    // Caches whatever drawable Picasso left in the view; if that
                                    // is null, setObjectForKey removes the key instead.
                                    cache.setObjectForKey(imageView.getDrawable(), partnerKey);

                                    if(mListener != null){
                                        mListener.didLoadImage();
                                        mListener.loadingStateChanged(false);
                                    }
                                    mIsLoadingLogo = false;
                                }
                            });
                        }
                        else
                        {
                            handleLoadingFailure();
                        }
                    }
                });
            }
        }
        else
        {
            // Missing inputs report failure only; the loading flag and loadingStateChanged are
            // left untouched.
            if(mListener != null){
                mListener.didFailToLoadImage();
            }
        }
    }

    public void setPartnershipUpdaterListener(PartnershipUpdaterListener listener){
        mListener = listener;
    }
}
