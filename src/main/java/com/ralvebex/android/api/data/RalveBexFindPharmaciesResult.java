/*
 * Wraps a server result and keeps its pharmacy list in display order. setPharmacies sorts the list
 * in place with the current mode. The constructor, setPharmaciesResult and a successful favourites
 * fetch all call setPharmacies. fetchFavorites asks the server for favourites, flags each held
 * pharmacy by id and re-sorts. getFavoritePharmacies and setPharmaciesResult both use
 * fetchFavorites and differ in whether their listener is told on failure. getPricingResult picks
 * what to price: the user's pick, an alert result, or the cheapest pharmacy.
 */
package com.ralvebex.android.api.data;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.ResultUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * The answer of a pharmacies search as the screens use it: the server's FindPharmaciesResult,
 * its pharmacies in display order and the pharmacy picked by the user.
 * </p>
 * Display order: the user's favourite pharmacies first, then the rest; each part by price (sort
 * mode 0) or by distance (any other mode).
 */
public class RalveBexFindPharmaciesResult implements Serializable
{
    /**
     * These are the values getCurrentSortMode returns; the comparator treats any value other than
     * price as distance.
     */
    public static final int SORT_MODE_PRICE = 0;
    public static final int SORT_MODE_DISTANCE = 1;

    @IntDef({SORT_MODE_PRICE, SORT_MODE_DISTANCE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortMode {}

    public interface GetFavoritePharmaciesCompleteListener
    {
        void onGetFavoritePharmaciesComplete();
    }

    public interface SetPharmaciesCompleteListener
    {
        void onSetPharmaciesComplete();
    }

    private Results.FindPharmaciesResult mResult;
    /**
     * Only the comparator reads this, so setSortMode does not reorder the held list until
     * setPharmacies runs again.
     */
    @SortMode
    private int mSortMode = SORT_MODE_PRICE;
    /**
     * Cleared by setPharmaciesResult, so a pick does not carry over to a new result.
     */
    @Nullable
    private Results.PricingResult mSelectedPharmacy;

    public RalveBexFindPharmaciesResult()
    {
        // Starts with a new PharmaciesResult, so the getters have an object to read.
        mResult = new Results.PharmaciesResult();
    }

    public RalveBexFindPharmaciesResult(Results.FindPharmaciesResult result, @SortMode int sortMode)
    {
        mResult = result;
        mSortMode = sortMode;
        // Sorts the server's own list in place before storing it back.
        setPharmacies(result.getPharmacies());
    }

    @Nullable
    public ArrayList<Results.DrugPharmacyResult> getPharmacies()
    {
        return mResult.getPharmacies();
    }

    /**
     * Stores the list in display order (sorting it in place).
     */
    public void setPharmacies(@Nullable ArrayList<Results.DrugPharmacyResult> pharmacies)
    {
        if (pharmacies != null) {
            Collections.sort(pharmacies, new Comparator<Results.DrugPharmacyResult>()
            {
                @Override
                public int compare(Results.DrugPharmacyResult a, Results.DrugPharmacyResult b)
                {
                    // Favourites come first whatever the mode. For example, a favourite at 20.0
                    // comes before a non-favourite at 5.0.
                    if (a.isFavorited() != b.isFavorited()) {
                        return a.isFavorited() ? -1 : 1;
                    }
                    if (mSortMode == SORT_MODE_PRICE) {
                        return Float.compare(a.getPriceFloat(), b.getPriceFloat());
                    }
                    return Double.compare(distance(a), distance(b));
                }
            });
        }
        mResult.setPharmacies(pharmacies);
    }

    private static double distance(Results.DrugPharmacyResult pharmacy)
    {
        // A missing location or distance maps to Double.MAX_VALUE, so such pharmacies sort last
        // within their group.
        return pharmacy.location != null && pharmacy.location.unformatted_distance != null
                ? pharmacy.location.unformatted_distance : Double.MAX_VALUE;
    }

    @Nullable
    public Results.BoundsResult getBounds()
    {
        return mResult.getBounds();
    }

    public String getStatus()
    {
        return mResult.status;
    }

    public boolean isGraphTypeDonut()
    {
        // Only a PharmaciesResult carries graph_type; every other result type answers false.
        return mResult instanceof Results.PharmaciesResult
                && ResultUtils.GRAPH_TYPE_DONUT.equals(((Results.PharmaciesResult) mResult).graph_type);
    }

    public void setSortMode(@SortMode int sortMode)
    {
        mSortMode = sortMode;
    }

    /**
     * The picked pharmacy; else the alert itself, or the pharmacy with the lowest price.
     */
    @Nullable
    public Results.PricingResult getPricingResult()
    {
        if (mSelectedPharmacy != null) {
            return mSelectedPharmacy;
        }
        // An alert result is itself a PricingResult and is returned whole.
        if (mResult instanceof Results.AlertResult) {
            return (Results.AlertResult) mResult;
        }
        // Strict < keeps the first of equal prices, so ties go to the earlier one in display
        // order. A null or empty list gives null.
        Results.DrugPharmacyResult best = null;
        if (getPharmacies() != null) {
            for (Results.DrugPharmacyResult pharmacy : getPharmacies()) {
                if (best == null || pharmacy.getPriceFloat() < best.getPriceFloat()) {
                    best = pharmacy;
                }
            }
        }
        return best;
    }

    public void setSelectedPharmacy(@Nullable Results.PricingResult pharmacy)
    {
        mSelectedPharmacy = pharmacy;
    }

    /**
     * Asks the server for the user's favourite pharmacies, marks the held pharmacies accordingly,
     * puts them first and then tells the listener.
     */
    public void getFavoritePharmacies(final GetFavoritePharmaciesCompleteListener listener, Fragment fragment)
    {
        fetchFavorites(fragment, new Runnable()
        {
            @Override
            public void run()
            {
                listener.onGetFavoritePharmaciesComplete();
            }
        }, false);
    }

    /**
     * Takes the given result. With refreshFavorites and a signed-in user the favourites are asked
     * for first; the listener is told when done, also when that request fails.
     */
    public void setPharmaciesResult(Results.PharmaciesResult result, boolean refreshFavorites,
            final SetPharmaciesCompleteListener listener, Fragment fragment)
    {
        // Replacing the result also drops any earlier selection.
        mResult = result;
        mSelectedPharmacy = null;
        Runnable complete = new Runnable()
        {
            @Override
            public void run()
            {
                listener.onSetPharmaciesComplete();
            }
        };
        // When not signed in, the favourite flags stay as the server sent them and the list is
        // only sorted.
        if (refreshFavorites && PreferencesHelper.isSignedIn()) {
            fetchFavorites(fragment, complete, true);
        } else {
            setPharmacies(getPharmacies());
            complete.run();
        }
    }

    private void fetchFavorites(Fragment fragment, final Runnable complete, final boolean completeOnFailure)
    {
        // Without a known location, both coordinates are sent as null.
        LatLng location = RalveBexApplication.getLastKnownLocation(null);
        ApiClient.getFavoritePharmacies(location != null ? location.latitude : null,
                location != null ? location.longitude : null, new ResponseAware<Results.PharmaciesResult>(fragment)
                {
                    @Override
                    public void onSuccess(Results.PharmaciesResult favorites)
                    {
                        // Pharmacies are matched by getId. Any held pharmacy missing from this set
                        // is unflagged, so old flags are cleared.
                        Set<String> ids = new HashSet<>();
                        if (favorites.getPharmacies() != null) {
                            for (Results.DrugPharmacyResult favorite : favorites.getPharmacies()) {
                                ids.add(favorite.getId());
                            }
                        }
                        if (getPharmacies() != null) {
                            for (Results.DrugPharmacyResult pharmacy : getPharmacies()) {
                                boolean isFavorite = ids.contains(pharmacy.getId());
                                pharmacy.is_favorited = isFavorite;
                                if (pharmacy.location != null) {
                                    // Keeps the location's flag in step with the pharmacy's own
                                    // flag.
                                    pharmacy.location.is_favorited = isFavorite;
                                }
                            }
                        }
                        // Re-sorts after the flags change so that favourites move to the front.
                        setPharmacies(getPharmacies());
                        complete.run();
                    }

                    @Override
                    public void onFailure(int statusCode, String message)
                    {
                        // The parent handling runs first. Only the setPharmaciesResult path
                        // completes on failure, and its list keeps the order the server sent.
                        super.onFailure(statusCode, message);
                        if (completeOnFailure) {
                            complete.run();
                        }
                    }
                });
    }
}
