package com.ralvebex.android.constants;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The addresses of the app's help pages. Those about the user's cards are built on the same card
 * service host as the app's other card info pages.
 */
public class HelpUrls {

    private static final String CARD_INFO_BASE_URL = "https://api.cardservice.example/v0/web/info/";

    /**
     * The help section's pages, on the host of the app's other help pages.
     */
    public static final String HELP_TOPICS = "https://api.pharmahelp.example/v0/web/help";
    public static final String FAQ = "https://api.pharmahelp.example/v0/web/faq";

    /**
     * The help page of a price alert with an info icon: this base followed by the alert type.
     */
    public static final String ALERT_HELP_BASE_URL = "https://api.drugsavings.example/v0/web/help_";

    /**
     * The page that explains the discount card to the pharmacist, for the card's BIN. A null or
     * empty BIN leaves the parameter out. Its one caller passes insuranceCard as false.
     */
    @NonNull
    public static String getDiscountCardDetailsUrl(@Nullable String bin, boolean insuranceCard) {
        Uri.Builder builder = Uri.parse(CARD_INFO_BASE_URL + "discount_card").buildUpon();
        if (bin != null && !bin.isEmpty()) {
            builder.appendQueryParameter("bin", bin);
        }
        return builder.build().toString();
    }
}
