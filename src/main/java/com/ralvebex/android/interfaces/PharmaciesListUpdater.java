package com.ralvebex.android.interfaces;

import android.support.annotation.Nullable;

import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;

import java.util.ArrayList;

/**
 * <p>
 * Interface used to communicate between a pharmacies list and its hosting activity
 * </p>
 */
public interface PharmaciesListUpdater
{
    /**
     * Gets the '{@link ArrayList<SelectableApiItem>}' options used to build the filter by options
     *
     * @return '{@link ArrayList<SelectableApiItem>}' of selectable options used to build list
     * of filter by options
     */
    @Nullable
    public ArrayList<SelectableApiItem> getFilterOptions();

    /**
     * Gets the '{@link ArrayList<SelectableApiItem>}' options used to build the sort by options
     *
     * @return '{@link ArrayList<SelectableApiItem>}' of selectable options for to build list of
     * sort by options
     */
    @Nullable
    public ArrayList<SelectableApiItem> getSortOptions();


    /**
     * @return 'true' if pharmacies are currently loading, 'false' otherwise
     */
    public boolean isLoadingPharmacies();

    /**
     * Both refresh calls take the same params type, so one params object can drive either request.
     */
    public void onRefreshFavorites(final RalveBexFindDrugPharmaciesParams params);

    public void onRefreshPharmacies(final RalveBexFindDrugPharmaciesParams params);

    /**
     * Both lists hold SelectableApiItem, the type the sort and filter getters return. Those
     * getters may return null.
     */
    void setSortAndFilterOptions(final ArrayList<SelectableApiItem> options, final
    ArrayList<SelectableApiItem> filterByOptions);
}
