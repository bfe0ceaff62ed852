/*
 * Reformats a date string from the EditTextUtils input format to its output format.
 */
package com.ralvebex.android.utils;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.util.Date;

public class DateUtils {
    /**
     * A null input is returned as null. A ParseException is logged under the CouponEdit tag.
     */
    @Nullable
    public static String getEditTextFormattedDate(@Nullable String dateString) {
        // Unparseable input is returned unchanged
        String formattedDate = dateString;
        if (dateString != null) {
            try {
                Date date = EditTextUtils.DATE_IN_FORMAT.parse(dateString);
                formattedDate = EditTextUtils.DATE_OUT_FORMAT.format(date);
            } catch (ParseException e) {
                DebugUtils.log_e("CouponEdit", "Could not parse date: " + e.toString());
            }
        }
        return formattedDate;
    }
}
