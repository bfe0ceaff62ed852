/*
 * Contract for an entry shown in search results. It provides display strings resolved from
 * Resources, a price built with a Context, a map position and location, and ids for lookup and for
 * favoriting. It also provides flags that decide which row decorations appear.
 */
package com.ralvebex.android.interfaces;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.ralvebex.android.api.Results;

public interface SearchableResult
{
    @Nullable
    String getPrimaryString(final Resources resources);

    LatLng getLatLng();

    String getId();

    String getSecondaryString(final Resources resources);

    Results.LocationResult getLocationResult();

    String getItemAnalyticsName();

    String getPrice(final Context context);

    boolean isFavorited();

    boolean getIsBrandDrug();

    /**
     * This id is separate from getId, so favoriting may use a different key than lookup.
     */
    String getIdForFavoriting();

    boolean shouldShowChevron();

    boolean shouldShowHighlight();

    boolean shouldShowFavoriteImage();

    boolean shouldShowFavoriteButton();

    boolean shouldShowPin();

}
