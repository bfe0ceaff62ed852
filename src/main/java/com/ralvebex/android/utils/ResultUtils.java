/*
 * Interprets the string codes the API returns (alert types, statuses, insurance statuses and
 * notification types) and inspects Results objects for drug, pricing and insurance card data.
 * Every single-code predicate calls equalsIgnoreCase on the constant, so matching ignores case and
 * a null argument gives false instead of throwing. The label and icon mappers test codes in a
 * fixed order, and several of their branches use case-sensitive equals. PreferencesHelper feeds
 * its stored insurance strings into isInsuranceStatusComplete and
 * isUserSelectedInsuranceStatusNoInsurance.
 */
package com.ralvebex.android.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvebex.android.R;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.interfaces.SearchableResult;

public class ResultUtils {

    /**
     * Codes are lowercase. The predicates below accept any case, but the equals branches of the
     * two mappers need an exact match.
     */
    public static final String ALERT = "alert";
    public static final String BRAND_UNAVAILABLE = "brand_unavailable";
    public static final String BRAND_UNAVAILABLE_ADD_FAVORITE = "brand_unavailable_add_favorite";
    public static final String COMPLETE = "complete";
    public static final String CONTROLLED_SUBSTANCE = "controlled_substance";
    public static final String DISCOUNT_SUPERSEDES = "discount_supersedes";
    public static final String DRUG_ALERT = "drug_alert";
    public static final String ERROR = "error";
    public static final String GENERAL = "general";
    public static final String GRAPH_TYPE_DONUT = "donut";
    public static final String GRAPH_TYPE_LIST = "list";
    public static final String NO_INSURANCE = "no_insurance";
    public static final String NOT_COVERED = "not_covered";
    public static final String OTHER = "other";
    public static final String PENDING = "pending";
    public static final String PRIOR_AUTHORIZATION = "prior_authorization";
    public static final String QUANTITY_LIMIT = "quantity_limit";
    public static final String REFILL_TOO_SOON = "refill_too_soon";
    public static final String RETAIL = "retail_price";
    public static final String RETAIL_SUPERSEDES = "retail_supersedes";
    public static final String STEP_THERAPY = "step_therapy";

    public static final String SUCCESS = "success";
    public static final String UPGRADE = "upgrade";
    public static final String WAIT = "wait";

    /**
     * Branches are checked in order and the first match wins. prior_authorization,
     * controlled_substance, not_covered, other, drug_alert and refill_too_soon must match exactly,
     * while the other four codes ignore case. For example, "PRIOR_AUTHORIZATION" falls through to
     * the final branch. Both supersedes codes map to the same label.
     */
    @NonNull
    public static String convertAlertTypeToExitMethodName(@Nullable String alertType) {
        String exitMethodName;
        if (PRIOR_AUTHORIZATION.equals(alertType)) {
            exitMethodName = "Alert - Info Icon (Prior Auth)";
        } else if (CONTROLLED_SUBSTANCE.equals(alertType)) {
            exitMethodName = "Alert - Info Icon (Controlled Substance)";
        } else if (DISCOUNT_SUPERSEDES.equalsIgnoreCase(alertType)) {
            exitMethodName = "Alert - Info Icon (Better Price Available)";
        } else if (RETAIL_SUPERSEDES.equalsIgnoreCase(alertType)) {
            exitMethodName = "Alert - Info Icon (Better Price Available)";
        } else if (QUANTITY_LIMIT.equalsIgnoreCase(alertType)) {
            exitMethodName = "Alert - Info Icon (Quantity Limits)";
        } else if (STEP_THERAPY.equalsIgnoreCase(alertType)) {
            exitMethodName = "Alert - Info Icon (Step Therapy)";
        } else if (NOT_COVERED.equals(alertType)) {
            exitMethodName = "Alert - Info Icon (Not Covered)";
        } else if (OTHER.equals(alertType)) {
            exitMethodName = "Alert - Other";
        } else if (DRUG_ALERT.equals(alertType)) {
            exitMethodName = "Alert - See Rx Prices";
        } else if (REFILL_TOO_SOON.equals(alertType)) {
            exitMethodName = "Alert - Refill Too Soon";
        } else {
            // String concatenation turns a null alertType into "(null)", so this method never
            // returns null.
            exitMethodName = "Alert - Not specifically handled by app" + " (" + alertType + ")";
        }

        return exitMethodName;
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so a card needs a non-empty bin and a
     * non-empty member_id.
     */
    public static boolean hasRxCard(@Nullable Results.InsuranceSettingsResult result) {
        return result != null
                && !TextUtils.isEmpty(result.bin)
                && !TextUtils.isEmpty(result.member_id);
    }

    /**
     * Every branch uses exact equals. A null code, an unknown code or a code in a different case
     * gets icon_alert_green_negative. brand_unavailable_add_favorite also gets that icon, because
     * only BRAND_UNAVAILABLE is tested here.
     */
    public static int iconIdForAlertType(@Nullable String alertType) {
        if (PRIOR_AUTHORIZATION.equals(alertType)) {
            return R.drawable.icon_alert_green_lock;
        } else if (CONTROLLED_SUBSTANCE.equals(alertType)) {
            return R.drawable.icon_alert_blue_time;
        } else if (STEP_THERAPY.equals(alertType)) {
            return R.drawable.icon_alert_green_step;
        } else if (REFILL_TOO_SOON.equals(alertType)) {
            return R.drawable.icon_alert_blue_step;
        } else if (OTHER.equals(alertType) || QUANTITY_LIMIT.equals(alertType) || DRUG_ALERT.equals(alertType)) {
            return R.drawable.icon_alert_green_restriction;
        } else if (RETAIL.equals(alertType)) {
            return R.drawable.icon_alert_blue_price;
        } else if (BRAND_UNAVAILABLE.equals(alertType)) {
            return R.drawable.icon_alert_blue_med_not_available;
        } else {
            return R.drawable.icon_alert_green_negative;
        }
    }

    /**
     * Covers both brand-unavailable codes, so a caller that only needs the general case can skip
     * checking the add-favorite variant.
     */
    public static boolean isAlertBrandUnavailable(@Nullable String alertType) {
        return BRAND_UNAVAILABLE.equalsIgnoreCase(alertType)
                || isAlertBrandUnavailableFromAddFavorites(alertType);
    }

    public static boolean isAlertBrandUnavailableFromAddFavorites(@Nullable String alertType) {
        return BRAND_UNAVAILABLE_ADD_FAVORITE.equalsIgnoreCase(alertType);
    }

    public static boolean isAlertControlledSubstance(@Nullable String alertType) {
        return CONTROLLED_SUBSTANCE.equalsIgnoreCase(alertType);
    }

    public static boolean isAlertDiscountSupersedes(@Nullable String alertType) {
        return DISCOUNT_SUPERSEDES.equalsIgnoreCase(alertType);
    }

    public static boolean isAlertDrugAlert(@Nullable String alertType) {
        return DRUG_ALERT.equalsIgnoreCase(alertType);
    }

    public static boolean isAlertNotCovered(@Nullable String alertType) {
        return NOT_COVERED.equalsIgnoreCase(alertType);
    }

    public static boolean isAlertOther(@Nullable String alertType) {
        return OTHER.equalsIgnoreCase(alertType);
    }

    public static boolean isAlertRefillTooSoon(@Nullable String alertType) {
        return REFILL_TOO_SOON.equalsIgnoreCase(alertType);
    }

    public static boolean isAlertRetailSupersedes(@Nullable String alertType) {
        return RETAIL_SUPERSEDES.equalsIgnoreCase(alertType);
    }

    /**
     * Anything other than a Results.DrugResult, including null, fails instanceof and gives false.
     * For a brand drug with both ids set, the ids are compared ignoring case, so "A1" and "a1"
     * count as the same drug and the result is false.
     */
    public static boolean isDrugDeletedBrand(@Nullable SearchableResult drug) {
        if (drug instanceof Results.DrugResult) {
            Results.DrugResult drugResult = (Results.DrugResult) drug;
            return drugResult.getIsBrandDrug()
                    && drugResult.original_drug_id != null
                    && drugResult.drug_id != null
                    && !drugResult.drug_id.equalsIgnoreCase(drugResult.original_drug_id);
        }

        return false;
    }

    /**
     * True only when none of coupon, discount and retail is present, leaving insurance as the only
     * price source. A null result gives false.
     */
    public static boolean isInsurancePricingOnly(@Nullable Results.PricingResult result) {
        return result != null
                && result.getCoupon() == null
                && result.getDiscount() == null
                && result.getRetail() == null;
    }

    public static boolean isInsuranceStatusComplete(@Nullable String status) {
        return COMPLETE.equalsIgnoreCase(status);
    }

    public static boolean isInsuranceStatusPending(@Nullable String status) {
        return PENDING.equalsIgnoreCase(status);
    }

    public static boolean isNotificationTypeGeneral(@Nullable String type) {
        return GENERAL.equalsIgnoreCase(type);
    }

    public static boolean isStatusAlert(@Nullable String status) {
        return ALERT.equalsIgnoreCase(status);
    }

    public static boolean isStatusSuccess(@Nullable String status) {
        return SUCCESS.equalsIgnoreCase(status);
    }

    public static boolean isStatusUpgrade(@Nullable String status) {
        return UPGRADE.equalsIgnoreCase(status);
    }

    public static boolean isStatusWait(@Nullable String status) {
        return WAIT.equalsIgnoreCase(status);
    }

    /**
     * Any result with a retail entry counts as U&C pricing, whatever the other price sources hold.
     */
    public static boolean isUAndCPricing(@Nullable Results.PricingResult result) {
        return result != null && result.getRetail() != null;
    }

    /**
     * Narrows isUAndCPricing to retail entries whose chain_name is null.
     */
    public static boolean isUAndCPricingAutomatic(@Nullable Results.PricingResult result) {
        return result != null && result.getRetail() != null && result.getRetail().chain_name == null;
    }

    /**
     * Tests the status the user picked, not the insurance_status the server reports, which
     * isInsuranceStatusComplete checks.
     */
    public static boolean isUserSelectedInsuranceStatusNoInsurance(@Nullable String userInsuranceStatus) {
        return NO_INSURANCE.equalsIgnoreCase(userInsuranceStatus);
    }

    /**
     * Removes the dollar sign from the string as necessary
     *
     * @param string The string to reduce
     * @return The string stripped of a dollar sign
     */
    @NonNull
    public static String removeDollar(@NonNull String string) {
        // String.replace removes every "$", not only a leading one: "$1,234.50" becomes "1,234.50"
        // and "$$5" becomes "5".
        return string.replace("$", "");
    }
}
