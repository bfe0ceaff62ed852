/*
 * Shows the card details for one selected pharmacy price and records what the user did with it.
 * The search params and result come from the arguments and are read before the base onCreate,
 * which asks the drug and pharmacy getters. updateViews fills the whole screen: it takes the first
 * of coupon, discount and insurance, hides every label left empty, and runs on view creation,
 * resume, a redeem answer, account setup and a refreshed result. After account setup a new price
 * search runs with this fragment as its watcher, and its callbacks dim and restore the view and
 * swap in the fresh result only when the same pharmacy is in it.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.interfaces.PharmaciesListWatcher;
import com.ralvebex.android.utils.DateUtils;
import com.ralvebex.android.utils.FormattingUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.RateAppUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.List;
import java.util.Map;

/**
 * The card to show at the pharmacy for the selected price: the coupon when there is one, else the
 * discount card, else the insurance card. The user answers whether the offer was used; the answer
 * is tracked and a yes counts toward the rate-app prompt. Signed-out users are offered sign-in or
 * sign-up from the coupon; once the account is set up the prices are fetched again so the coupon
 * shows its new state.
 */
public class CouponFragment extends ContextualMenuHandlingFragment implements PharmaciesListWatcher {

    /**
     * Saved-state key for whether the redeem question was answered, so the thank-you stays shown
     * after recreation.
     */
    private static final String REDEEM_ANSWERED_KEY = "com.ralvebex.android.key_redeem_answered";

    @Nullable
    private RalveBexFindDrugPharmaciesParams mFindPharmaciesParams;

    /**
     * Replaced in onPharmaciesListRetrieved when a refresh still holds the selected pharmacy, and
     * written back to the arguments at the same time.
     */
    @Nullable
    private RalveBexFindPharmaciesResult mFindPharmaciesResult;

    /**
     * Once set true it is never set false again here. It hides the redeem buttons and shows the
     * thank-you label.
     */
    private boolean mRedeemAnswered;

    @Nullable
    private FrameLayout mDimmer;

    public static CouponFragment newInstance(RalveBexFindDrugPharmaciesParams findPharmaciesParams, RalveBexFindPharmaciesResult findPharmaciesResult) {
        CouponFragment fragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS", findPharmaciesParams);
        args.putSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT", findPharmaciesResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    private Results.PricingResult getPricingResult() {
        return mFindPharmaciesResult != null ? mFindPharmaciesResult.getPricingResult() : null;
    }

    @Nullable
    private Results.DrugPharmacyResult getPharmacy() {
        Results.PricingResult pricing = getPricingResult();
        // Only a pricing that is a pharmacy result yields a pharmacy. Any other pricing type gives
        // null, which makes the pharmacy id and name null.
        return pricing instanceof Results.DrugPharmacyResult ? (Results.DrugPharmacyResult) pricing : null;
    }

    @Override
    public String getAnalyticsTag() {
        return "Coupon";
    }

    @Override
    public int getTitleResId() {
        return R.string.coupon_title;
    }

    @Nullable
    @Override
    protected String getDrugId() {
        return mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().id : null;
    }

    @Nullable
    @Override
    protected String getDrugName() {
        return mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().name : null;
    }

    @Override
    protected boolean getIsBrandDrug() {
        return mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null && mFindPharmaciesParams.getDrug().isBrandDrug;
    }

    @Nullable
    @Override
    protected String getPharmacyId() {
        return getPharmacy() != null ? getPharmacy().getIdForFavoriting() : null;
    }

    @Nullable
    @Override
    protected String getPharmacyName() {
        return getPharmacy() != null && getPharmacy().location != null ? getPharmacy().location.name : null;
    }

    @Override
    protected boolean shouldShowShareOption() {
        return true;
    }

    private static void setTextOrHide(@NonNull View root, int id, @Nullable String text) {
        TextView view = ButterKnife.findById(root, id);
        view.setText(text);
        // Null and empty text both hide the view, so a card without, say, a PCN shows no PCN row.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Nullable
    private String format(int templateRes, @Nullable String value) {
        // Returns null for a missing value instead of a template with an empty slot, so
        // setTextOrHide hides the row.
        return TextUtils.isEmpty(value) ? null : getString(templateRes, value);
    }

    /**
     * Fills the card from the pricing result: coupon first, then discount card, then insurance.
     */
    private void updateViews(@Nullable View root) {
        Results.PricingResult pricing = getPricingResult();
        // Nothing is filled without a view or a pricing result, and the views keep their current
        // state.
        if (root == null || pricing == null) {
            return;
        }
        Results.PricingCoupon coupon = pricing.getCoupon();
        Results.PricingDiscount discount = pricing.getDiscount();
        Results.PricingInsurance insurance = pricing.getInsurance();

        setTextOrHide(root, R.id.label_coupon_drug_name, getDrugName());
        // The chain name is preferred over the pharmacy location's name.
        setTextOrHide(root, R.id.label_coupon_pharmacy, pricing.getChainName() != null ? pricing.getChainName() : getPharmacyName());
        setTextOrHide(root, R.id.label_coupon_price, FormattingUtils.getFormattedPriceFromFloat(getContext(), pricing.getPriceFloat()));

        // Each value stays null unless the chosen card supplies it. With no card at all, every
        // card row below is hidden.
        String bin = null, pcn = null, group = null, member = null, expiration = null, activation = null;
        // Zero marks "no card title", and the title row is then hidden.
        int title = 0;
        if (coupon != null) {
            title = R.string.coupon_card_coupon;
            bin = coupon.bin;
            pcn = coupon.pcn;
            group = coupon.group_id;
            member = coupon.member_id;
            // The expiration passes through the date formatter and then the template. Only the
            // coupon fills the expiration and activation rows.
            expiration = format(R.string.coupon_template_expiration, DateUtils.getEditTextFormattedDate(coupon.expiration_date));
            // The activation notice shows only while the coupon is not activated. Tapping it opens
            // the activation link.
            activation = coupon.is_activated ? null : coupon.coupon_activation_disclaimer;
        } else if (discount != null) {
            title = R.string.coupon_card_discount;
            bin = discount.bin;
            pcn = discount.pcn;
            group = discount.group_id;
            member = discount.member_id;
        } else if (insurance != null) {
            title = R.string.coupon_card_insurance;
            bin = insurance.bin;
            pcn = insurance.pcn;
            group = insurance.group_id;
            member = insurance.member_id;
        }
        setTextOrHide(root, R.id.label_coupon_card_title, title != 0 ? getString(title) : null);
        setTextOrHide(root, R.id.label_coupon_bin, format(R.string.coupon_template_bin, bin));
        setTextOrHide(root, R.id.label_coupon_pcn, format(R.string.coupon_template_pcn, pcn));
        setTextOrHide(root, R.id.label_coupon_group, format(R.string.coupon_template_group, group));
        setTextOrHide(root, R.id.label_coupon_member_id, format(R.string.coupon_template_member_id, member));
        setTextOrHide(root, R.id.label_coupon_expiration, expiration);
        setTextOrHide(root, R.id.label_coupon_activation, activation);

        // The sign-in and sign-up block shows only for a coupon and a signed-out user.
        root.findViewById(R.id.container_coupon_account).setVisibility(
                coupon != null && !PreferencesHelper.isSignedIn() ? View.VISIBLE : View.GONE);
        // The redeem question and the thank-you are always opposites, both driven by
        // mRedeemAnswered.
        root.findViewById(R.id.container_coupon_redeem).setVisibility(mRedeemAnswered ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.label_coupon_redeem_thanks).setVisibility(mRedeemAnswered ? View.VISIBLE : View.GONE);
    }

    private void openActivationLink() {
        Results.PricingResult pricing = getPricingResult();
        Results.PricingCoupon coupon = pricing != null ? pricing.getCoupon() : null;
        // Without a coupon or a link, the tap does nothing.
        if (coupon != null && !TextUtils.isEmpty(coupon.coupon_activation_disclaimer_link)) {
            Interaction.startWebViewActivity(getActivity(), coupon.coupon_activation_disclaimer_link,
                    TagEventUtils.SOURCE_SCREEN_COUPON_INFO, getDrugName(), coupon.bin);
        }
    }

    private void startAccountPrompt(int contentType) {
        if (getHostingActivity() != null) {
            Interaction.startActionPromptActivity(getHostingActivity(), contentType, false, getAnalyticsTag());
        }
    }

    /**
     * Sends whether the offer was used. A yes counts as a redemption and may bring up the
     * rate-app prompt.
     */
    private void onRedeemAnswer(boolean used) {
        Results.PricingResult pricing = getPricingResult();
        // With no pricing, nothing is sent and the question stays open.
        if (pricing == null) {
            return;
        }
        boolean isCoupon = pricing.getCoupon() != null;
        // The success handler is empty, and the screen shows the answer as recorded without
        // waiting for the server.
        RalveBexApplication.getRestApiClient().trackRedeemEvent(isCoupon, used, new ResponseAware<Results.GenericResult>(this) {
            @Override
            public void onSuccess(Results.GenericResult result) {
            }
        });
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Redemption Summary",
                TagEventUtils.getRedemptionSummaryMap(used && !isCoupon, pricing, getDrugName()));

        // Set before the redraw so the thank-you replaces the buttons at once.
        mRedeemAnswered = true;
        updateViews(getView());

        // Because of short-circuiting, a "no" answer never reaches the rate-app utility, so only a
        // "yes" is counted.
        if (used && getHostingActivity() != null &&
                RateAppUtils.trackRedeemOfferAndShouldShowRateAppController(getHostingActivity())) {
            RateAppFragment.newInstance(AppGuideFragment.APP_GUIDE_INSTANCE_RATE_APP).show(getHostingActivity().getSupportFragmentManager(), "RateAppFragment");
        }
    }

    @Override
    public void onAccountSetupDone(boolean skippedCouponEligibility) {
        super.onAccountSetupDone(skippedCouponEligibility);
        // Redrawn first so the account block reflects the new sign-in state before the refreshed
        // prices arrive.
        updateViews(getView());
        if (mFindPharmaciesParams != null) {
            // This fragment is passed in both places, so the PharmaciesListWatcher callbacks below
            // receive the refresh.
            mFindPharmaciesParams.findPharmacies(this, this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate, which asks for the drug and pharmacy ids.
        mFindPharmaciesParams = getArguments().getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS");
        mFindPharmaciesResult = (RalveBexFindPharmaciesResult) getArguments().getSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT");
        super.onCreate(savedInstanceState);
        // The answer is restored only on recreation, and a fresh instance starts unanswered.
        if (savedInstanceState != null) {
            mRedeemAnswered = savedInstanceState.getBoolean(REDEEM_ANSWERED_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        mDimmer = ButterKnife.findById(view, R.id.dimmer);
        // Starts undimmed; dim raises the dimmer only when a refresh request begins.
        restore(mDimmer);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all five clickable views and routes by view id.
                switch (v.getId()) {
                    case R.id.label_coupon_activation:
                        openActivationLink();
                        break;
                    case R.id.button_coupon_sign_in:
                        startAccountPrompt(ActionPromptActivity.CONTENT_TYPE_SIGN_IN_FROM_COUPON);
                        break;
                    case R.id.button_coupon_sign_up:
                        startAccountPrompt(ActionPromptActivity.CONTENT_TYPE_SIGN_UP_FROM_COUPON);
                        break;
                    case R.id.button_coupon_redeem_yes:
                        onRedeemAnswer(true);
                        break;
                    case R.id.button_coupon_redeem_no:
                        onRedeemAnswer(false);
                        break;
                    default:
                        break;
                }
            }
        };
        for (int id : new int[]{R.id.label_coupon_activation, R.id.button_coupon_sign_in, R.id.button_coupon_sign_up,
                R.id.button_coupon_redeem_yes, R.id.button_coupon_redeem_no}) {
            view.findViewById(id).setOnClickListener(listener);
        }

        // Filled here and again in onResume, so returning to the screen picks up a changed sign-in
        // state.
        updateViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared together with the view, and the refresh callbacks then pass whatever the field
        // holds to dim and restore.
        mDimmer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews(getView());
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(REDEEM_ANSWERED_KEY, mRedeemAnswered);
    }

    @Override
    public void onPharmaciesListError(@Nullable List<String> responseErrors, @Nullable Map<String, List<String>> responseFieldErrors,
                                      @Nullable Map<String, String> responseFieldAutoCorrectedValues) {
        // An error only lifts the dimmer, and the previous result stays shown.
        restore(mDimmer);
    }

    /**
     * Keeps the same pharmacy selected in the fresh result; without it the shown result stays.
     */
    @Override
    public void onPharmaciesListRetrieved(RalveBexFindPharmaciesResult result) {
        restore(mDimmer);
        Results.DrugPharmacyResult selected = getPharmacy();
        if (result == null || result.getPharmacies() == null || selected == null) {
            return;
        }
        for (Results.DrugPharmacyResult pharmacy : result.getPharmacies()) {
            // Matched by id; the first match wins and the loop stops. For example, if the selected
            // pharmacy has id A and the fresh list holds B then A, A is selected in the new result
            // and the screen redraws from it.
            if (TextUtils.equals(pharmacy.getId(), selected.getId())) {
                result.setSelectedPharmacy(pharmacy);
                mFindPharmaciesResult = result;
                // Kept in the arguments so that a recreated fragment starts from the fresh result.
                getArguments().putSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT", result);
                updateViews(getView());
                break;
            }
        }
    }

    @Override
    public void onPharmaciesRequested() {
        dim(mDimmer);
    }

    @Override
    public void onPharmaciesWait(@NonNull String waitMessage) {
        // Passes the search's wait message to the base class's progress dialog.
        updateProgressDialogText(waitMessage);
    }

    @Override
    public void onSortOrFiltersChanged() {
    }
}
