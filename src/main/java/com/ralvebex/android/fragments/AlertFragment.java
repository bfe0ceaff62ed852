/*
 * Shows a price alert and routes the user onward from it. The alert's type, header and message
 * arrive either as plain strings through the four-argument factory, or inside a serialized search
 * result through the two-argument factory, which delegates to the first and adds the result to the
 * same bundle. onCreate reads the arguments back, and when the result's pricing has insurance data
 * it replaces all three values with the server's. onCreateView then builds the icon, title,
 * message and up to three buttons from the type, and each button reports its exit through tagExit
 * before it acts.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.constants.HelpUrls;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.utils.TagEventUtils;

/**
 * Tells why a price cannot be shown as asked: the alert's icon, title and text, and the choices
 * its type offers. A better price elsewhere (discount or retail supersedes) leads to that price's
 * breakdown, a drug alert to the prices of the pharmacies, the alerts with an info icon (the
 * coverage alerts and the better prices) to a help page behind it, and every alert lets the user
 * go back and change the prescription.
 */
public class AlertFragment extends HostingActivityAccessorFragment {

    /**
     * Set only when the caller had search parameters. It supplies the drug name for tagging and
     * the help page, and it is handed on to the fragment the primary button opens.
     */
    @Nullable
    private RalveBexFindDrugPharmaciesParams mFindPharmaciesParams;
    /**
     * Set only by the two-argument factory. The primary button and the server's alert texts both
     * need it.
     */
    @Nullable
    private RalveBexFindPharmaciesResult mFindPharmaciesResult;
    /**
     * May be replaced in onCreate by the insurance alert. Every button choice and the help URL's
     * suffix depend on it.
     */
    @Nullable
    private String mAlertType;
    @Nullable
    private String mMessage;
    @Nullable
    private String mHeader;

    /**
     * The alert a price search answered with.
     */
    public static AlertFragment newInstance(@Nullable RalveBexFindDrugPharmaciesParams params,
                                            RalveBexFindPharmaciesResult result) {
        // The three strings passed as null here are replaced in onCreate from the result's
        // insurance pricing when that exists.
        AlertFragment fragment = newInstance(params, null, null, null);
        // Added after the delegate has built the bundle, so both factories share one set of keys.
        fragment.getArguments().putSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT", result);
        return fragment;
    }

    /**
     * An alert made by the app, e.g. "other" with the server's field errors.
     */
    public static AlertFragment newInstance(@Nullable RalveBexFindDrugPharmaciesParams params, @Nullable String alertType,
                                            @Nullable String message, @Nullable String header) {
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        // A null params leaves the key absent, so getParcelable in onCreate returns null.
        if (params != null) {
            args.putParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS", params);
        }
        // The strings are stored even when null, and getString then yields null.
        args.putString("com.ralvebex.android.EXTRA.ALERT_TYPE", alertType);
        args.putString("com.ralvebex.android.EXTRA.ALERT_MESSAGE", message);
        args.putString("com.ralvebex.android.EXTRA.ALERT_HEADER", header);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getAnalyticsTag() {
        return "Price Alert";
    }

    @Override
    public int getTitleResId() {
        return R.string.title_price_alert;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fields are rebuilt from the arguments on every create, so the values passed to the
        // factory are read back the same way each time.
        mFindPharmaciesParams = args.getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS");
        mFindPharmaciesResult = (RalveBexFindPharmaciesResult) args.getSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT");
        mAlertType = args.getString("com.ralvebex.android.EXTRA.ALERT_TYPE");
        mMessage = args.getString("com.ralvebex.android.EXTRA.ALERT_MESSAGE");
        mHeader = args.getString("com.ralvebex.android.EXTRA.ALERT_HEADER");
        // A server alert carries its type and texts in the insurance pricing.
        Results.PricingResult pricing = getPricingResult();
        if (pricing != null && pricing.getInsurance() != null) {
            Results.PricingInsurance insurance = pricing.getInsurance();
            mAlertType = insurance.alert;
            // The insurance header wins and the pricing-level header is the fallback. If both are
            // empty, onCreateView shows the default title string.
            mHeader = insurance.alert_header != null ? insurance.alert_header : pricing.getAlertHeader();
            // The message is taken as it is, even if null, and any message given to the factory is
            // dropped.
            mMessage = insurance.alert_details;
        }
    }

    @Nullable
    private Results.PricingResult getPricingResult() {
        return mFindPharmaciesResult != null ? mFindPharmaciesResult.getPricingResult() : null;
    }

    @Nullable
    private String getDrugName() {
        // Null when either the params or their drug is missing. Callers pass it through to
        // analytics and the web view.
        return mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().name : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert, container, false);
        ((ImageView) view.findViewById(R.id.image_alert)).setImageResource(ResultUtils.iconIdForAlertType(mAlertType));
        ((TextView) view.findViewById(R.id.label_alert_title)).setText(
                TextUtils.isEmpty(mHeader) ? getString(R.string.label_alert_default_title) : mHeader);
        ((TextView) view.findViewById(R.id.label_alert_message)).setText(mMessage);

        // The primary choice: the better price, or the pharmacies' prices.
        final boolean betterPrice = ResultUtils.isAlertDiscountSupersedes(mAlertType) || ResultUtils.isAlertRetailSupersedes(mAlertType);
        // Without a result there is nothing to open, so the primary button is not made visible
        // here.
        if (mFindPharmaciesResult != null && (betterPrice || ResultUtils.isAlertDrugAlert(mAlertType))) {
            view.findViewById(R.id.button_alert_primary).setVisibility(View.VISIBLE);
            Button primary = findButtonById(view, R.id.button_alert_primary);
            // For example, a discount-supersedes type gets the better-price label and opens
            // DrugPriceDetailsFragment, while a drug alert gets the prescription-prices label and
            // opens PharmaciesFragment.
            primary.setText(betterPrice ? R.string.button_alert_see_better_price : R.string.button_alert_see_rx_prices);
            primary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit is tagged before the next fragment is added, using this alert's
                    // pricing result.
                    tagExit(ResultUtils.convertAlertTypeToExitMethodName(mAlertType));
                    if (betterPrice) {
                        addFragmentOnHostingActivity(DrugPriceDetailsFragment.newInstance(mFindPharmaciesParams, mFindPharmaciesResult, true),
                                "DrugPriceDetailsFragment");
                    } else {
                        addFragmentOnHostingActivity(PharmaciesFragment.newInstance(mFindPharmaciesParams, mFindPharmaciesResult),
                                "PharmaciesFragment");
                    }
                }
            });
        }

        // The alerts tagged with an info icon explain themselves on a help page.
        if (ResultUtils.convertAlertTypeToExitMethodName(mAlertType).startsWith("Alert - Info Icon")) {
            View info = view.findViewById(R.id.button_alert_info);
            info.setVisibility(View.VISIBLE);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagExit(ResultUtils.convertAlertTypeToExitMethodName(mAlertType));
                    RalveBexApplication.getRalveBexApplicationContext().tagEvent("Info Button",
                            TagEventUtils.getInfoButtonPressedMap(TagEventUtils.INFO_BUTTON_PRICE_ALERT));
                    // The URL is the fixed help base with the alert type appended verbatim.
                    Interaction.startWebViewActivity(getActivity(), HelpUrls.ALERT_HELP_BASE_URL + mAlertType,
                            TagEventUtils.SOURCE_SCREEN_WEB_VIEW, getDrugName(), null);
                }
            });
        }

        // A refill asked too soon can only be acknowledged; the others go back to change the prescription.
        Button back = findButtonById(view, R.id.button_alert_back);
        back.setText(ResultUtils.isAlertRefillTooSoon(mAlertType) ? R.string.button_ok : R.string.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refill-too-soon and "other" alerts are tagged with their own exit name, and
                // every other type is tagged as a plain "Back".
                tagExit(ResultUtils.isAlertRefillTooSoon(mAlertType) || ResultUtils.isAlertOther(mAlertType)
                        ? ResultUtils.convertAlertTypeToExitMethodName(mAlertType) : "Back");
                popCurrentFragment();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tagged on every resume, so coming back from a pushed fragment counts as another screen
        // view.
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    private void tagExit(String exitMethod) {
        // Skipped when the fragment has no context, because the summary map is built from it.
        if (getContext() != null) {
            RalveBexApplication.getRalveBexApplicationContext().tagEvent("Co-Pay Details",
                    TagEventUtils.getSavingsAndAlertSummaryMap(getContext(), ResultUtils.ALERT, getPricingResult(), exitMethod, getDrugName()));
        }
    }
}
