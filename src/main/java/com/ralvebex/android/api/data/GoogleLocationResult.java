/*
 * Wraps a single place prediction and answers every SearchableResult query from it. Text and ids
 * come from the prediction's terms, place_id and description. The location, price and favourite
 * queries return null or false. A row built from it therefore shows only text and a chevron.
 */
package com.ralvebex.android.api.data;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.interfaces.SearchableResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One place suggestion of the place autocomplete, as a row of a search list: its first term as
 * the primary text, the other terms as the secondary text. Its id is the place id.
 */
public class GoogleLocationResult implements SearchableResult
{
    private final Results.GoogleAutocompleteResult.GoogleAutocompletePrediction mPrediction;

    public GoogleLocationResult(Results.GoogleAutocompleteResult.GoogleAutocompletePrediction prediction)
    {
        mPrediction = prediction;
    }

    @Override
    public String getPrimaryString(Resources resources)
    {
        // With a null or empty terms list, the full description is used instead. For example,
        // terms ["Main St", "Springfield"] give "Main St".
        if (mPrediction.terms != null && !mPrediction.terms.isEmpty()) {
            return mPrediction.terms.get(0).value;
        }
        return mPrediction.description;
    }

    @Override
    public String getSecondaryString(Resources resources)
    {
        // Starts at index 1 because term 0 is the primary text. For example, ["Main St",
        // "Springfield", "IL"] gives "Springfield, IL". A null or one-term list gives the empty
        // string.
        List<String> rest = new ArrayList<>();
        if (mPrediction.terms != null) {
            for (int i = 1; i < mPrediction.terms.size(); i++) {
                rest.add(mPrediction.terms.get(i).value);
            }
        }
        return TextUtils.join(", ", rest);
    }

    @Override
    public String getId()
    {
        return mPrediction.place_id;
    }

    @Override
    public String getIdForFavoriting()
    {
        // Uses the same place_id as getId, so lookup and favouriting share one key.
        return mPrediction.place_id;
    }

    @Override
    public String getItemAnalyticsName()
    {
        return mPrediction.description;
    }

    @Override
    public LatLng getLatLng()
    {
        // A prediction carries no coordinates, so this method and getLocationResult return null
        // and callers must handle that.
        return null;
    }

    @Override
    public Results.LocationResult getLocationResult()
    {
        return null;
    }

    @Override
    public String getPrice(Context context)
    {
        return null;
    }

    @Override
    public boolean isFavorited()
    {
        return false;
    }

    @Override
    public boolean getIsBrandDrug()
    {
        return false;
    }

    @Override
    public boolean shouldShowChevron()
    {
        return true;
    }

    @Override
    public boolean shouldShowHighlight()
    {
        return false;
    }

    @Override
    public boolean shouldShowFavoriteImage()
    {
        return false;
    }

    @Override
    public boolean shouldShowFavoriteButton()
    {
        return false;
    }

    @Override
    public boolean shouldShowPin()
    {
        return false;
    }
}
