/*
 * Declares the API calls for a partnership lookup, favoriting and unfavoriting drugs and
 * pharmacies, checking whether a drug is favorited, and tracking redeem events. Each call returns
 * its typed result through the ResponseAware passed to it.
 */
package com.ralvebex.android.interfaces;

import android.support.annotation.Nullable;

import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;

/**
 * <p>
 * Interface for the Api client calls
 * </p>
 */

public interface RalveBexApiClient
{
    /**
     * The partnership id is nullable, so callers may request without one.
     */
    void getPartnership(@Nullable String partnershipId, ResponseAware<Results
            .PartnershipResult> responseAware);

    void unfavoriteDrug(String drugId, ResponseAware<Results.GenericResult> responseAware);

    void getIsFavoriteDrug(String drugId, ResponseAware<Results.IsFavoriteResult> responseAware);

    /**
     * The two flags choose between coupon and non-coupon and between the positive button and the
     * other button in the tracked event.
     */
    void trackRedeemEvent(final boolean coupon, final boolean positiveButton, final ResponseAware<Results
            .GenericResult> responseAware);

    void favoritePharmacy(String pharmacyId, ResponseAware<Results.GenericResult> responseAware);

    void favoriteDrug(String drugId, ResponseAware<Results.GenericResult> responseAware);

    void unfavoritePharmacy(String pharmacyId, ResponseAware<Results.GenericResult> responseAware);
}
