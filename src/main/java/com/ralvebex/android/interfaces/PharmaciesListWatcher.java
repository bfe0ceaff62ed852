package com.ralvebex.android.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;

import java.util.List;
import java.util.Map;

/***
 * Interface that allows classes to get alerted when a pharmacies request is about to be executed/got results/error
 * out and essentially ensure that various lists are all updated when the pharmacies list updates
 */
public interface PharmaciesListWatcher
{
    /**
     * Called whenever an error is retrieved getting the pharmacies list, it has the errors forwarded for the implementing
     * object to use (or not) in whatever way they see fit
     *
     *
     * @param responseErrors {@link List<String>} of errors in the response (can be null)
     * @param responseFieldErrors {@link Map<String, List<String>>} of translateable field errors in the response (can be null)
     * @param responseFieldAutoCorrectedValues {@link Map<String, String>} of local key ('payment_type' etc.) to error key value auto corrected ('No Cash' etc.).
     */
    void onPharmaciesListError(@Nullable final List<String> responseErrors, @Nullable final Map<String,
            List<String>> responseFieldErrors, @Nullable final Map<String, String> responseFieldAutoCorrectedValues);

    /***
     * Called whenever the pharmacies list is retrieved
     *
     * @param result {@link RalveBexFindPharmaciesResult} containing the retrieved pharmacies
     */
    void onPharmaciesListRetrieved(final RalveBexFindPharmaciesResult result);

    /***
     * Called whenever pharmacies are requested, it should show some wait indicator
     */
    void onPharmaciesRequested();

    /**
     * Called whenever pharmacies have been requested and it's taking an unusually long amount of time to load them
     *
     * @param waitMessage {@link String} of the wait message to display to the user to let them know we're still
     *                                  doing something
     */
    void onPharmaciesWait(@NonNull final String waitMessage);

    /***
     * Called whenever one of the sort & filters changes
     */
    void onSortOrFiltersChanged();
}
