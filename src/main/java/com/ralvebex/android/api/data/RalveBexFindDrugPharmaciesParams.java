/*
 * Holds the inputs of a pharmacy price search and turns them into a request. findPharmacies first
 * notifies the watcher, then builds parameters with getQuery and sends them through request. Both
 * getQuery and request are overridable, so a subclass can change the endpoint and parameters while
 * keeping the callbacks. The whole object is written to and read back from a Parcel in one fixed
 * field order. The sort options decide both the sort parameter sent and, through
 * getCurrentSortMode, how the returned pharmacies are ordered.
 */
package com.ralvebex.android.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.LatLngBounds;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.api.ApiPaths;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.interfaces.PharmaciesListWatcher;
import com.ralvebex.android.interfaces.SelectableApiItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * What a drug-price and pharmacies search asks for: the drug with its settings and search
 * location, whether to price with insurance, the visible map region and the sort and filter
 * options. findPharmacies makes the request and drives a PharmaciesListWatcher.
 * </p>
 * The sort options are [header, price, distance]: the first single-select item means a price
 * sort (mode 0), any other a distance sort.
 */
public class RalveBexFindDrugPharmaciesParams implements Parcelable
{
    /**
     * Rebuilds through the Parcel constructor; each subclass declares its own CREATOR so the
     * subtype survives parcelling.
     */
    public static final Creator<RalveBexFindDrugPharmaciesParams> CREATOR = new Creator<RalveBexFindDrugPharmaciesParams>()
    {
        @Override
        public RalveBexFindDrugPharmaciesParams createFromParcel(Parcel source)
        {
            return new RalveBexFindDrugPharmaciesParams(source);
        }

        @Override
        public RalveBexFindDrugPharmaciesParams[] newArray(int size)
        {
            return new RalveBexFindDrugPharmaciesParams[size];
        }
    };

    /**
     * Put into every query this class builds, whether true or false.
     */
    public boolean useInsurance;
    /**
     * The visible map region to search in; null searches around the drug's location.
     */
    @Nullable
    public LatLngBounds latLngBounds;
    /**
     * When null, getQuery adds no drug or location parameters.
     */
    @Nullable
    private Drug mDrug;
    /**
     * Only single-select items count for the sort; getCurrentSortMode and getQuery skip other item
     * types.
     */
    @Nullable
    private ArrayList<SelectableApiItem> mSortOptions;
    /**
     * Each selected item adds its api param to one comma-joined filters parameter.
     */
    @Nullable
    private ArrayList<SelectableApiItem> mFilterOptions;

    /**
     * The drug searched for, with its settings (values of the drug detail settings) and the
     * location to search around.
     */
    public static class Drug
    {
        public String id;
        public String name;
        public boolean isBrandDrug;
        public String imageUrl;
        /**
         * A latitude and longitude both equal to 0 count as unset, and getQuery then sends no
         * point.
         */
        public double latitude;
        public double longitude;
        public String form;
        public String dosage;
        public String quantity;
        public String daysSupply;
    }

    public RalveBexFindDrugPharmaciesParams(@Nullable Drug drug, boolean useInsurance)
    {
        mDrug = drug;
        this.useInsurance = useInsurance;
    }

    /**
     * Reads in exactly the order writeToParcel writes. The leading byte says whether the drug
     * fields follow, so a null drug costs one byte. A change to either method must be mirrored in
     * the other.
     */
    protected RalveBexFindDrugPharmaciesParams(Parcel in)
    {
        if (in.readByte() != 0) {
            mDrug = new Drug();
            mDrug.id = in.readString();
            mDrug.name = in.readString();
            mDrug.isBrandDrug = in.readByte() != 0;
            mDrug.imageUrl = in.readString();
            mDrug.latitude = in.readDouble();
            mDrug.longitude = in.readDouble();
            mDrug.form = in.readString();
            mDrug.dosage = in.readString();
            mDrug.quantity = in.readString();
            mDrug.daysSupply = in.readString();
        }
        useInsurance = in.readByte() != 0;
        // The LatLngBounds class loader is passed so the nested Parcelable can be instantiated.
        latLngBounds = in.readParcelable(LatLngBounds.class.getClassLoader());
        mSortOptions = in.createTypedArrayList(SelectableApiItem.CREATOR);
        mFilterOptions = in.createTypedArrayList(SelectableApiItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This presence flag must come before the drug fields to match the constructor.
        dest.writeByte((byte) (mDrug != null ? 1 : 0));
        if (mDrug != null) {
            dest.writeString(mDrug.id);
            dest.writeString(mDrug.name);
            dest.writeByte((byte) (mDrug.isBrandDrug ? 1 : 0));
            dest.writeString(mDrug.imageUrl);
            dest.writeDouble(mDrug.latitude);
            dest.writeDouble(mDrug.longitude);
            dest.writeString(mDrug.form);
            dest.writeString(mDrug.dosage);
            dest.writeString(mDrug.quantity);
            dest.writeString(mDrug.daysSupply);
        }
        dest.writeByte((byte) (useInsurance ? 1 : 0));
        dest.writeParcelable(latLngBounds, flags);
        dest.writeTypedList(mSortOptions);
        dest.writeTypedList(mFilterOptions);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Null for a search of pharmacies alone.
     */
    @Nullable
    public Drug getDrug()
    {
        return mDrug;
    }

    @Nullable
    public ArrayList<SelectableApiItem> getSortOptions()
    {
        return mSortOptions;
    }

    @Nullable
    public ArrayList<SelectableApiItem> getFilterOptions()
    {
        return mFilterOptions;
    }

    public void setSortAndFilterOptions(@Nullable ArrayList<SelectableApiItem> sortOptions,
            @Nullable ArrayList<SelectableApiItem> filterOptions)
    {
        mSortOptions = sortOptions;
        mFilterOptions = filterOptions;
    }

    @RalveBexFindPharmaciesResult.SortMode
    public int getCurrentSortMode()
    {
        // Position counts only single-select items. For example, with [A of another type, B
        // single-select, C single-select and selected], B is position 0 and C is position 1, so
        // the mode is distance. A null list or no selection gives price.
        int position = 0;
        if (mSortOptions != null) {
            for (SelectableApiItem item : mSortOptions) {
                if (item.getItemType() == SelectableApiItem.SELECTABLE_ITEM_TYPE_SINGLE_SELECT) {
                    if (item.getIsSelected()) {
                        return position == 0 ? RalveBexFindPharmaciesResult.SORT_MODE_PRICE
                                : RalveBexFindPharmaciesResult.SORT_MODE_DISTANCE;
                    }
                    position++;
                }
            }
        }
        return RalveBexFindPharmaciesResult.SORT_MODE_PRICE;
    }

    public boolean getAnyFilterOptionsSelected()
    {
        // Returns true on the first selected item of any type; a null or empty list gives false.
        if (mFilterOptions != null) {
            for (SelectableApiItem item : mFilterOptions) {
                if (item.getIsSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the server and tells the watcher: requested first, then the wait text while the server
     * is still working, then the result (status success or alert) or the errors. Nothing reaches
     * the watcher once the fragment is gone.
     */
    public void findPharmacies(final PharmaciesListWatcher watcher, Fragment fragment)
    {
        // Called before the request goes out, so the watcher can show loading before any callback.
        watcher.onPharmaciesRequested();
        ResponseAware<Results.FindPharmaciesResult> responseAware = new ResponseAware<Results.FindPharmaciesResult>(fragment)
        {
            @Override
            public void onSuccess(Results.FindPharmaciesResult result)
            {
                // The sort mode is read when the response arrives, so a sort change made meanwhile
                // still applies. The result's constructor sorts the list by it.
                watcher.onPharmaciesListRetrieved(new RalveBexFindPharmaciesResult(result, getCurrentSortMode()));
            }

            @Override
            public void onWait(Results.GenericResult waitResult)
            {
                // Null feedback becomes the empty string, so the watcher never gets null here.
                watcher.onPharmaciesWait(waitResult.feedback != null ? waitResult.feedback : "");
            }

            @Override
            public void onError(@Nullable List<String> errors, @Nullable Map<String, List<String>> fieldErrors,
                    @Nullable Map<String, String> fieldMessages)
            {
                watcher.onPharmaciesListError(errors, fieldErrors, fieldMessages);
            }

            @Override
            public void onFailure(int statusCode, String message)
            {
                // A failure carries no error lists, so all three arguments are null and the
                // watcher must accept that.
                watcher.onPharmaciesListError(null, null, null);
            }
        };
        request(getQuery(), responseAware);
    }

    /**
     * Issues the request; the pharmacy-location search uses another path.
     */
    protected void request(Map<String, Object> query, ResponseAware<Results.FindPharmaciesResult> responseAware)
    {
        RalveBexApplication.getRestApiClient().getDrugPharmacies(query, responseAware);
    }

    /**
     * The query parameters of ApiPaths.DRUG_PHARMACIES.
     */
    protected Map<String, Object> getQuery()
    {
        // LinkedHashMap keeps the parameters in the order they are added.
        Map<String, Object> query = new LinkedHashMap<>();
        if (mDrug != null) {
            putIfSet(query, ApiPaths.P_DRUG_ID, mDrug.id);
            putIfSet(query, ApiPaths.P_FORM, mDrug.form);
            putIfSet(query, ApiPaths.P_DOSAGE, mDrug.dosage);
            putIfSet(query, ApiPaths.P_QUANTITY, mDrug.quantity);
            putIfSet(query, ApiPaths.P_DAYS_SUPPLY, mDrug.daysSupply);
            // Both coordinates equal to zero mean "no location", so a point at exactly 0,0 is
            // never sent.
            if (mDrug.latitude != 0 || mDrug.longitude != 0) {
                query.put(ApiPaths.P_LAT, mDrug.latitude);
                query.put(ApiPaths.P_LNG, mDrug.longitude);
            }
        }
        query.put(ApiPaths.P_USE_INSURANCE, useInsurance);
        putBounds(query, latLngBounds);
        if (mSortOptions != null) {
            for (SelectableApiItem item : mSortOptions) {
                // If several single-select items are selected, each put replaces the last, so the
                // final one sets the sort.
                if (item.getItemType() == SelectableApiItem.SELECTABLE_ITEM_TYPE_SINGLE_SELECT && item.getIsSelected()) {
                    query.put(ApiPaths.P_SORT, item.getApiParam());
                }
            }
        }
        if (mFilterOptions != null) {
            List<String> filters = new ArrayList<>();
            for (SelectableApiItem item : mFilterOptions) {
                if (item.getIsSelected()) {
                    filters.add(item.getApiParam());
                }
            }
            // With nothing selected, the filters key is left out rather than sent empty.
            if (!filters.isEmpty()) {
                query.put(ApiPaths.P_FILTERS, android.text.TextUtils.join(",", filters));
            }
        }
        return query;
    }

    /**
     * Null values are left out so the parameter is simply absent; the subclass's query relies on
     * this too.
     */
    static void putIfSet(Map<String, Object> query, String name, @Nullable Object value)
    {
        if (value != null) {
            query.put(name, value);
        }
    }

    /**
     * Sends the two corners as four separate numbers; null bounds add nothing.
     */
    static void putBounds(Map<String, Object> query, @Nullable LatLngBounds bounds)
    {
        if (bounds != null) {
            query.put(ApiPaths.P_NE_LAT, bounds.northeast.latitude);
            query.put(ApiPaths.P_NE_LNG, bounds.northeast.longitude);
            query.put(ApiPaths.P_SW_LAT, bounds.southwest.latitude);
            query.put(ApiPaths.P_SW_LNG, bounds.southwest.longitude);
        }
    }
}
