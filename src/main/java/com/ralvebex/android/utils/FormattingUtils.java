/*
 * Parses dollar strings into numbers and formats numbers with two decimals through the
 * R.string.template_dollar_price string resource.
 */
package com.ralvebex.android.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvebex.android.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormattingUtils {
    public static float dollarToFloat(String dollar) throws NumberFormatException {
        // Removes "$" and turns commas into dots: "$1,50" gives 1.5, while "$1,234.50" becomes
        // "1.234.50" and throws NumberFormatException.
        return Float.parseFloat(dollar.replace("$", "").replace(",", "."));
    }

    public static String getFormattedPrice(Context context, String price) {
        // A null price returns null; any other text that does not parse throws
        // NumberFormatException from parseDouble.
        if (price == null) {
            return null;
        }

        // "0.00" always gives two decimals, so 1.5 becomes "1.50" before it goes into the
        // template.
        NumberFormat df = new DecimalFormat("0.00");
        double priceFormatted = Double.parseDouble(price.replace("$", "").replace(
                ",", "."));
        return context.getString(R.string.template_dollar_price,
                df.format(priceFormatted));
    }

    public static String getFormattedPriceFromFloat(@NonNull Context context,
                                                    Float price) {
        NumberFormat df = new DecimalFormat("0.00");
        return context.getString(R.string.template_dollar_price,
                df.format(price));
    }
}
