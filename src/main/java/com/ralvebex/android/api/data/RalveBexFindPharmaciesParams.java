/*
 * Reuses the parent's parcelling, request flow and watcher callbacks, but replaces both hooks.
 * request goes to the pharmacies endpoint, and getQuery sends only the six coordinates stored
 * here. The public constructor leaves the drug null and insurance false. The parent's bounds, sort
 * and filter fields are still parcelled but never put into this query. The parent's sort options
 * still pick the sort mode of the returned result.
 */
package com.ralvebex.android.api.data;

import android.os.Parcel;
import android.support.annotation.Nullable;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.api.ApiPaths;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pharmacy-location search, without a drug: around a point, inside map bounds, or both, as
 * setSearchParams last gave them.
 */
public class RalveBexFindPharmaciesParams extends RalveBexFindDrugPharmaciesParams
{
    public static final Creator<RalveBexFindPharmaciesParams> CREATOR = new Creator<RalveBexFindPharmaciesParams>()
    {
        @Override
        public RalveBexFindPharmaciesParams createFromParcel(Parcel source)
        {
            return new RalveBexFindPharmaciesParams(source);
        }

        @Override
        public RalveBexFindPharmaciesParams[] newArray(int size)
        {
            return new RalveBexFindPharmaciesParams[size];
        }
    };

    @Nullable
    private Double mLat, mLng, mNortheastLat, mSouthwestLat, mNortheastLng, mSouthwestLng;

    public RalveBexFindPharmaciesParams()
    {
        super(null, false);
    }

    protected RalveBexFindPharmaciesParams(Parcel in)
    {
        // Parent fields come first, matching writeToParcel, which writes the parent part before
        // these six.
        super(in);
        // writeValue stores a type tag, so a null Double comes back as null; the six reads must
        // keep the write order.
        mLat = (Double) in.readValue(null);
        mLng = (Double) in.readValue(null);
        mNortheastLat = (Double) in.readValue(null);
        mSouthwestLat = (Double) in.readValue(null);
        mNortheastLng = (Double) in.readValue(null);
        mSouthwestLng = (Double) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeValue(mLat);
        dest.writeValue(mLng);
        dest.writeValue(mNortheastLat);
        dest.writeValue(mSouthwestLat);
        dest.writeValue(mNortheastLng);
        dest.writeValue(mSouthwestLng);
    }

    /**
     * The centre, then the north-east latitude, south-west latitude, north-east longitude and
     * south-west longitude; any may be null.
     */
    public void setSearchParams(@Nullable Double lat, @Nullable Double lng, @Nullable Double northeastLat,
            @Nullable Double southwestLat, @Nullable Double northeastLng, @Nullable Double southwestLng)
    {
        // Each call replaces all six values. Nothing checks that corners come in pairs, so a
        // partial box is sent as given.
        mLat = lat;
        mLng = lng;
        mNortheastLat = northeastLat;
        mSouthwestLat = southwestLat;
        mNortheastLng = northeastLng;
        mSouthwestLng = southwestLng;
    }

    @Override
    protected void request(Map<String, Object> query, ResponseAware<Results.FindPharmaciesResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getPharmacies(query, responseAware);
    }

    @Override
    protected Map<String, Object> getQuery()
    {
        // Leaves out every parent parameter (insurance, bounds, sort and filters); only non-null
        // coordinates are sent.
        Map<String, Object> query = new LinkedHashMap<>();
        putIfSet(query, ApiPaths.P_LAT, mLat);
        putIfSet(query, ApiPaths.P_LNG, mLng);
        putIfSet(query, ApiPaths.P_NE_LAT, mNortheastLat);
        putIfSet(query, ApiPaths.P_SW_LAT, mSouthwestLat);
        putIfSet(query, ApiPaths.P_NE_LNG, mNortheastLng);
        putIfSet(query, ApiPaths.P_SW_LNG, mSouthwestLng);
        return query;
    }
}
