/*
 * Shows the price breakdown for one drug pricing result: retail price, discount, insurance, coupon
 * and the amount the user pays. It shows this either as an animated pie graph or, when any overpay
 * alert is present, as a coloured overpay bubble in place of the graph. newInstance packs the
 * search params, the result and a flag into arguments, and onCreate unpacks them. onCreateView
 * binds views, lets setupData fill them and register the layout listener, then finalises the
 * button labels and click handlers. Back, find-pharmacies and redeem each record an exit method
 * before sending one analytics event.
 */
package com.ralvebex.android.fragments;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.FormattingUtils;
import com.ralvebex.android.utils.ImageLoaderUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Implements OnGlobalLayoutListener so setupData can register the fragment itself on the view
 * tree; onDestroyView must remove that same registration.
 */
public class DrugPriceDetailsFragment extends HostingActivityAccessorFragment implements ViewTreeObserver.OnGlobalLayoutListener {
  public static final String FRAGMENT_TAG = "DrugPriceDetailsFragment";
  private RalveBexFindPharmaciesResult mFindPharmaciesResult;
  private RalveBexFindDrugPharmaciesParams mFindPharmaciesParams;
  /**
   * When false, the find-pharmacies button is hidden and gets no click handler.
   */
  private boolean mShowFindPharmacy;

  private TextView mViewMedName;
  private ImageView mImageDrugLogo;
  private View mContainerTitle;
  private View mDividerTitle;
  private View mDividerYouPay;
  private TextView mLabelRetailPriceTitle;
  private TextView mLabelRetailPrice;
  private TextView mLabelOverpayTitle;
  private TextView mLabelOverpayBody;
  private TextView mLabelYouPay;

  private TextView mLabelDiscountTitle;
  private TextView mLabelDiscount;
  private TextView mLabelInsurance;
  private TextView mLabelCoupon;

  private TextView mLabelDisclaimer;

  private View mContainerRetail;
  private View mContainerDiscount;
  private View mContainerInsurance;
  private View mContainerCoupon;
  private View mContainerYouPay;
  private View mContainerMain;

  private View mContainerDeductible;
  private View mLayoutRightContainer;
  private TextView mLabelDeductibleOne;
  private TextView mLabelDeductibleTwo;
  private TextView mLabelDeductibleAmount;

  private Button mButtonRedeemSavings;
  private View mContainerGraph;
  private PieGraph mPieGraph;
  private View mContainerOverpay;
  private View mOverpayBubble;
  /**
   * Filled from the result status in setupData and sent with every analytics event; it stays empty
   * if an event fires before setupData runs.
   */
  private String mGetCopayStatus = "";
  /**
   * Each exit handler overwrites this just before sendLocalyticsEvent, so the event records the
   * most recent way the user left.
   */
  private String mExitMethod = "";

  /**
   * Callers must pass non-null params and result: null ones are left out of the bundle, and
   * onCreateView, setupData and sendLocalyticsEvent then call methods on them without checking.
   */
  public static DrugPriceDetailsFragment newInstance(RalveBexFindDrugPharmaciesParams findPharmaciesParams, RalveBexFindPharmaciesResult findPharmaciesResult, boolean showFindPharmacy) {
    DrugPriceDetailsFragment drugPriceDetailsFragment = new DrugPriceDetailsFragment();
    Bundle bundle = new Bundle();

    if(findPharmaciesParams != null) {
      bundle.putParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS", findPharmaciesParams);
    }

    if(findPharmaciesResult != null) {
      bundle.putSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT", findPharmaciesResult);
    }
    // The flag is always stored, so onCreate reads false only when false was passed.
    bundle.putBoolean("com.ralvebex.android.EXTRA.SHOW_FIND_PHARMACY", showFindPharmacy);
    drugPriceDetailsFragment.setArguments(bundle);

    return drugPriceDetailsFragment;
  }

  @Override
  public String getAnalyticsTag() {
    return "Drug Savings";
  }

  @Override
  public int getTitleResId() {
    return R.string.title_meddetail_your_co_pay;
  }

  /**
   * The exit method must be set before the event is sent, or the event would carry the previous
   * value; the return value comes from the superclass.
   */
  @Override
  public boolean onBackPressed() {
    mExitMethod = "Back";

    sendLocalyticsEvent();

    return super.onBackPressed();
  }

  /**
   * Builds the event from the status, the pricing result and the exit method; the drug name is
   * sent as null when params or drug is missing.
   */
  private void sendLocalyticsEvent() {
    String findPharmaciesParamsDrugName;
    if(mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null) {
      findPharmaciesParamsDrugName = mFindPharmaciesParams.getDrug().name;
    } else {
      findPharmaciesParamsDrugName = null;
    }
    Map<String, String> data = TagEventUtils.getSavingsAndAlertSummaryMap(getContext(),mGetCopayStatus, mFindPharmaciesResult.getPricingResult(), mExitMethod, findPharmaciesParamsDrugName);
    RalveBexApplication.getRalveBexApplicationContext().tagEvent("Co-Pay Details", data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // These keys must match the ones newInstance writes, or the fields silently read null or
    // false.
    mFindPharmaciesParams = getArguments().getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS");
    mFindPharmaciesResult = (RalveBexFindPharmaciesResult)getArguments().getSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT");
    mShowFindPharmacy = getArguments().getBoolean("com.ralvebex.android.EXTRA.SHOW_FIND_PHARMACY");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the returned view is attached by the fragment framework, not
    // by this inflate call.
    View view = inflater.inflate(R.layout.fragment_drug_price_details, container, false);

    FrameLayout dimmer = (FrameLayout)view.findViewById(R.id.dimmer);

    mViewMedName = (TextView)view.findViewById(R.id.label_drug_name);
    // The name is set only when a drug exists; setupDrugNameView later decides whether the name or
    // the logo is visible.
    if (mFindPharmaciesParams.getDrug() != null) {
      mViewMedName.setText(mFindPharmaciesParams.getDrug().name);
    }

    mImageDrugLogo = (ImageView)view.findViewById(R.id.image_drug_logo);
    mContainerTitle = view.findViewById(R.id.container_title);
    mDividerTitle = view.findViewById(R.id.divider_title);

    mDividerYouPay = view.findViewById(R.id.divider);

    mLabelRetailPriceTitle = (TextView)view.findViewById(R.id.label_retail_price);
    mLabelRetailPrice = (TextView)view.findViewById(R.id.value_retail_price);

    mLabelDiscountTitle = (TextView)view.findViewById(R.id.label_discount);
    mLabelDiscount = (TextView)view.findViewById(R.id.value_discount);

    mLabelInsurance = (TextView)view.findViewById(R.id.value_insurance);
    mLabelCoupon = (TextView)view.findViewById(R.id.value_coupon);

    mLabelYouPay = (TextView)view.findViewById(R.id.value_you_pay);
    mLabelDisclaimer = (TextView)view.findViewById(R.id.label_estimated_savings);

    mLabelDeductibleOne = (TextView)view.findViewById(R.id.label_info_deductible_part_one);
    mLabelDeductibleAmount = (TextView)view.findViewById(R.id.label_info_deductible_amount);
    mLabelDeductibleTwo = (TextView)view.findViewById(R.id.label_info_deductible_part_two);

    mLabelOverpayTitle = (TextView)view.findViewById(R.id.label_overpay_title);
    mLabelOverpayBody = (TextView)view.findViewById(R.id.label_overpay_body);
    mButtonRedeemSavings = findButtonById(view, R.id.button_redeem_savings);

    mContainerRetail = view.findViewById(R.id.container_retail);
    mContainerDiscount = view.findViewById(R.id.container_discount);
    mContainerInsurance = view.findViewById(R.id.container_insurance);
    mContainerCoupon = view.findViewById(R.id.container_coupon);
    mContainerYouPay = view.findViewById(R.id.container_you_pay);

    mContainerMain = view.findViewById(R.id.container_main);
    mLayoutRightContainer = view.findViewById(R.id.layout_right_container);
    mContainerDeductible = view.findViewById(R.id.container_deductible_info);

    mContainerGraph = view.findViewById(R.id.container_graph);
    mPieGraph = (PieGraph)view.findViewById(R.id.graph);
    // The inner circle ratio comes from an integer resource, so it can vary per configuration.
    mPieGraph.setInnerCircleRatio(getResources().getInteger(R.integer.graph_inner_circle_ratio));

    mContainerOverpay = view.findViewById(R.id.container_overpay);
    mOverpayBubble = view.findViewById(R.id.container_overpay_bubble);

    restore(dimmer);

    // Every view field must be bound before this call, because setupData writes to them and
    // registers the layout listener.
    setupData(view);

    Button buttonFindPharmacies = findButtonById(view, R.id.button_find_pharmacies);

    // With the flag off, the button is GONE and takes no layout space.
    if(mShowFindPharmacy) {
      buttonFindPharmacies.setVisibility(View.VISIBLE);
      buttonFindPharmacies.setText(R.string.label_meddetail_find_pharmacy);
      buttonFindPharmacies.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mExitMethod = "Show Pharmacies";

          sendLocalyticsEvent();

          // The same params and result are handed on, so the pharmacies screen shows the same
          // search.
          PharmaciesFragment startFragment = PharmaciesFragment.newInstance(mFindPharmaciesParams, mFindPharmaciesResult);
          addFragmentOnHostingActivity(startFragment, "PharmaciesFragment");
        }
      });
      DebugUtils.setDebugContentDescription(buttonFindPharmacies, "layout_button_blue");
    } else {
      buttonFindPharmacies.setVisibility(View.GONE);
    }

    // The info button is wired on every call, whether or not the deductible box is visible.
    view.findViewById(R.id.button_info_deductible).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Info Button", TagEventUtils.getInfoButtonPressedMap("Drug Savings (Deductible)"));
        Interaction.startWebViewActivity(getActivity(), "https://api.drugsavings.example/v0/web/help_deductible");
      }
    });

    // This chain runs after setupData and only replaces its label when no insurance or retail
    // overpay exists; a discount overpay therefore ends up with one of these three labels.
    Results.PricingResult pricingResult = mFindPharmaciesResult.getPricingResult();
    if (isInsuranceOverpay(pricingResult) || isRetailOverpay(pricingResult)) {
      // An insurance or retail overpay keeps the action that setupData chose for it.
    } else if (ResultUtils.isUAndCPricing(pricingResult)) {
      // Only this branch can produce label_get_price; setupData never sets it, so the check must
      // come after setupData and before the insurance-only check.
      mButtonRedeemSavings.setText(getString(R.string.label_get_price));
    } else if (ResultUtils.isInsurancePricingOnly(pricingResult)) {
      mButtonRedeemSavings.setText(R.string.label_meddetail_view_insurance_card);
    } else {
      mButtonRedeemSavings.setText(R.string.label_meddetail_redeem_offer);
    }

    // Whatever label the button shows, tapping it always opens CouponFragment with the current
    // params and result.
    mButtonRedeemSavings.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mExitMethod = "Redeem Savings";

        sendLocalyticsEvent();

        HostingActivityAccessorFragment couponFragment =
                CouponFragment.newInstance(mFindPharmaciesParams, mFindPharmaciesResult);
        addFragmentOnHostingActivity(couponFragment, "CouponFragment");
      }
    });
    DebugUtils.setDebugContentDescription(mButtonRedeemSavings, "layout_button_green");

    // Runs last, so the logo or name choice wins over the name text set earlier in this method.
    setupDrugNameView();

    return view;
  }

  /**
   * Removes the layout listener registered in setupData; a NullPointerException, such as when
   * getView() returns null, and an IllegalStateException from an observer no longer alive are both
   * ignored.
   */
  @Override
  public void onDestroyView() {
    try {
      // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older platforms only have
      // the removeGlobalOnLayoutListener name.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
      } else {
        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    } catch (NullPointerException e) {
      // do nothing
    } catch (IllegalStateException e) {
    }

    // Clearing every view reference stops the fragment from holding the destroyed hierarchy while
    // it lives on, for example on the back stack.
    mViewMedName = null;
    mImageDrugLogo = null;
    mContainerTitle = null;
    mDividerTitle = null;
    mDividerYouPay = null;
    mLabelRetailPriceTitle = null;
    mLabelRetailPrice = null;
    mLabelDiscountTitle = null;
    mLabelDiscount = null;
    mLabelInsurance = null;
    mLabelCoupon = null;
    mLabelYouPay = null;
    mLabelDisclaimer = null;
    mLabelDeductibleOne = null;
    mLabelDeductibleAmount = null;
    mLabelDeductibleTwo = null;
    mLabelOverpayTitle = null;
    mLabelOverpayBody = null;
    mButtonRedeemSavings = null;
    mContainerRetail = null;
    mContainerDiscount = null;
    mContainerInsurance = null;
    mContainerCoupon = null;
    mContainerYouPay = null;
    mContainerMain = null;
    mLayoutRightContainer = null;
    mContainerDeductible = null;
    mContainerGraph = null;
    mPieGraph = null;
    mContainerOverpay = null;
    mOverpayBubble = null;

    // The superclass runs after the listener is removed and the fields are cleared.
    super.onDestroyView();
  }

  @Override
  public void onGlobalLayout() {
    View viewToVerticallyCenterItinerary = mLayoutRightContainer;
    View viewToVerticallyCenterToIt;
    Results.PricingResult pricingResult = mFindPharmaciesResult.getPricingResult();
    boolean isRetailOverpay = isRetailOverpay(pricingResult);
    boolean isDiscountOverpay = pricingResult != null && pricingResult.getDiscount() != null && pricingResult.getDiscount().overpay_alert != null;

    // The row used depends on the alert: retail row for a retail overpay, you-pay row for a
    // discount overpay, otherwise the insurance row; retail is checked before discount.
    if(isRetailOverpay) {
      viewToVerticallyCenterToIt = mContainerRetail;
    } else if(isDiscountOverpay) {
      viewToVerticallyCenterToIt = mContainerYouPay;
    } else {
      viewToVerticallyCenterToIt = mContainerInsurance;
    }

    // When the graph is shown, the whole main container becomes the target, whatever row was
    // chosen above.
    if(mContainerGraph.getVisibility() == View.VISIBLE) {
      viewToVerticallyCenterToIt = mContainerMain;
    }

    int[] targetLocation = new int[2];
    viewToVerticallyCenterToIt.getLocationOnScreen(targetLocation);
    int targetTop = targetLocation[1];
    int targetHeight = viewToVerticallyCenterToIt.getHeight();
    // Example: a target top of 100 with height 200 gives a centre of 100 + 100 = 200.
    int targetCenterY = targetTop + targetHeight / 2;

    int[] itineraryViewLocation = new int[2];
    viewToVerticallyCenterItinerary.getLocationOnScreen(itineraryViewLocation);
    int itineraryViewTop = itineraryViewLocation[1];
    int itineraryViewHeight = viewToVerticallyCenterItinerary.getHeight();
    int itineraryViewCenterY = itineraryViewTop + itineraryViewHeight / 2;

    // Example: right container top 150 with height 60 gives centre 180, so heightDiff is 200 - 180
    // = 20 and the right container moves down 20; a centre of 250 gives -50 and the main container
    // moves down 50 instead.
    int heightDiff = targetCenterY - itineraryViewCenterY;
    if(heightDiff > 0) {
      viewToVerticallyCenterItinerary.offsetTopAndBottom(heightDiff);
    } else if(heightDiff < 0){
      // A negative difference moves the main container down by its magnitude, so neither view is
      // ever shifted upward.
      mContainerMain.offsetTopAndBottom(-heightDiff);
    }
  }

  /**
   * An insurance deductible or overpay alert.
   */
  private static boolean isInsuranceOverpay(Results.PricingResult pricingResult) {
    // A null pricing result or null insurance gives false, so callers need no null check of their
    // own.
    return pricingResult != null && pricingResult.getInsurance() != null
            && (pricingResult.getInsurance().deductible_alert != null || pricingResult.getInsurance().overpay_alert != null);
  }

  private static boolean isRetailOverpay(Results.PricingResult pricingResult) {
    // True only when a retail section exists and carries an overpay alert; a null pricing result
    // gives false.
    return pricingResult != null && pricingResult.getRetail() != null && pricingResult.getRetail().overpay_alert != null;
  }

  private void setupData(View view) {
    // The status is recorded even when the pricing result is null, so later analytics events still
    // carry it.
    mGetCopayStatus = mFindPharmaciesResult.getStatus();

    mContainerMain.setVisibility(View.VISIBLE);

    // With a null pricing result, nothing below runs: no price text, no graph, no layout listener,
    // and the redeem label is left to onCreateView.
    Results.PricingResult pricingResult = mFindPharmaciesResult.getPricingResult();
    if (pricingResult != null) {
      mLabelRetailPrice.setText(pricingResult.getRetailPrice());

      // youPay is reused for the asterisked you-pay row, the overpay bubble title and the graph's
      // second line of centre text.
      String youPay = FormattingUtils.getFormattedPriceFromFloat(getContext(), pricingResult.getPriceFloat());
      mLabelYouPay.setText(getString(R.string.template_asterisk, youPay));

      boolean isInsuranceOverpay = isInsuranceOverpay(pricingResult);
      boolean isRetailOverpay = isRetailOverpay(pricingResult);
      boolean isDiscountOverpay = pricingResult.getDiscount() != null && pricingResult.getDiscount().overpay_alert != null;

      // The listener is registered only when pricing exists; onDestroyView removes it.
      view.getViewTreeObserver().addOnGlobalLayoutListener(this);

      // Any of the three overpay kinds swaps the graph for the overpay bubble.
      if (isInsuranceOverpay || isRetailOverpay || isDiscountOverpay) {
        mContainerOverpay.setVisibility(View.VISIBLE);
        mContainerGraph.setVisibility(View.GONE);

        int overpayColorRes;
        // Bubble colour priority is insurance, then discount, then retail; the body text below
        // checks retail before discount, so with both a retail and a discount alert the colour
        // comes from the discount and the text from the retail alert.
        if(isInsuranceOverpay) {
          overpayColorRes = pricingResult.getInsurance().getOverpayColor();
        } else if(isDiscountOverpay) {
          overpayColorRes = pricingResult.getDiscount().getOverpayColor();
        } else {
          overpayColorRes = pricingResult.getRetail().getOverpayColor();
        }
        mOverpayBubble.setBackgroundColor(ContextCompat.getColor(getContext(), overpayColorRes));

        mLabelOverpayTitle.setText(youPay);
        // A deductible alert outranks the insurance overpay alert for the body text.
        if (pricingResult.getInsurance() != null && pricingResult.getInsurance().deductible_alert != null) {
          mLabelOverpayBody.setText(pricingResult.getInsurance().deductible_alert);
        } else if (pricingResult.getInsurance() != null && pricingResult.getInsurance().overpay_alert != null) {
          mLabelOverpayBody.setText(pricingResult.getInsurance().overpay_alert);
        } else if (pricingResult.getRetail() != null && pricingResult.getRetail().overpay_alert != null) {
          mLabelOverpayBody.setText(pricingResult.getRetail().overpay_alert);
        } else if (pricingResult.getDiscount() != null && pricingResult.getDiscount().overpay_alert != null) {
          mLabelOverpayBody.setText(pricingResult.getDiscount().overpay_alert);
        }
      }

      if (pricingResult.getDiscount() != null) {
        // A discount overpay hides the retail and discount rows and the you-pay divider; in that
        // case the discount container is not made visible here.
        if (pricingResult.getDiscount().overpay_alert != null) {
          mLabelRetailPrice.setVisibility(View.GONE);
          mLabelRetailPriceTitle.setVisibility(View.GONE);
          mLabelDiscount.setVisibility(View.GONE);
          mLabelDiscountTitle.setVisibility(View.GONE);
          mDividerYouPay.setVisibility(View.GONE);
        } else {
          mContainerDiscount.setVisibility(View.VISIBLE);
          // savings is a price string; the "$" is stripped before parsing, so "$3.50" gives 3.5
          // and "-$2.00" gives -2.0; a string that still is not a number makes Float.parseFloat
          // throw NumberFormatException.
          float discountSavings = Float.parseFloat(pricingResult.getDiscount().savings.replace("$", ""));
          if(discountSavings > 0) {
            mLabelDiscount.setText(getString(R.string.template_subtracted_amount, pricingResult.getDiscount().savings));
            if(!isInsuranceOverpay) {
              // Each savings slice starts at value 1 and is animated to its real amount; the
              // discount slice is skipped during an insurance overpay.
              PieSlice discountSlice = new PieSlice();
              discountSlice.setColor(ContextCompat.getColor(getContext(), R.color.blue_ocean));
              discountSlice.setValue(1);
              discountSlice.setGoalValue(discountSavings);
              mPieGraph.addSlice(discountSlice);
            }
          } else {
            // A zero or negative discount shows the raw string with "-" removed, so "-$2.00"
            // displays as "$2.00".
            mLabelDiscount.setText(pricingResult.getDiscount().savings.replace("-", ""));
          }
        }
      }

      if (pricingResult.getInsurance() != null) {
        mContainerInsurance.setVisibility(View.VISIBLE);
        // Three cases: positive savings use the subtracted template, negative ones the added
        // template with "-" removed (so "-$5.00" shows as added "$5.00"), and zero shows the raw
        // string.
        float insuranceSavings = Float.parseFloat(pricingResult.getInsurance().savings.replace("$", ""));
        if(insuranceSavings > 0) {
          mLabelInsurance.setText(getString(R.string.template_subtracted_amount, pricingResult.getInsurance().savings));
          // Only draw the green section if it is not an overpay
          if(!isInsuranceOverpay) {
            PieSlice insuranceSlice = new PieSlice();
            insuranceSlice.setColor(ContextCompat.getColor(getContext(), R.color.green));
            insuranceSlice.setValue(1);
            insuranceSlice.setGoalValue(insuranceSavings);
            mPieGraph.addSlice(insuranceSlice);
          }
        } else if(insuranceSavings < 0) {
          String savings = pricingResult.getInsurance().savings.replace("-", "");
          mLabelInsurance.setText(getString(R.string.template_added_amount, savings));
        } else {
          mLabelInsurance.setText(pricingResult.getInsurance().savings.replace("-", ""));
        }
      }

      if (pricingResult.getCoupon() != null) {
        mContainerCoupon.setVisibility(View.VISIBLE);
        // Unlike the discount and insurance slices, a positive coupon slice is added even when an
        // overpay is present.
        float couponSavings = Float.parseFloat(pricingResult.getCoupon().savings.replace("$", ""));
        if(couponSavings > 0){
          mLabelCoupon.setText(getString(R.string.template_subtracted_amount, pricingResult.getCoupon().savings));
          PieSlice couponSlice = new PieSlice();
          couponSlice.setColor(ContextCompat.getColor(getContext(), R.color.purple));
          couponSlice.setValue(1);
          couponSlice.setGoalValue(couponSavings);
          mPieGraph.addSlice(couponSlice);
        } else {
          mLabelCoupon.setText(pricingResult.getCoupon().savings.replace("-", ""));
        }
      }

      // Only without any overpay does the graph get the you-pay slice, its centre text and the
      // animation that moves every added slice to its goal value.
      if (!(isInsuranceOverpay || isRetailOverpay || isDiscountOverpay)){
        // Show the 'you pay' slice
        float priceFloat = pricingResult.getPriceFloat();
        PieSlice youPaySlice = new PieSlice();
        youPaySlice.setColor(ContextCompat.getColor(getContext(), R.color.toxic));
        // This slice starts at 3 and the savings slices at 1; all of them animate to their goal
        // values, and only this one is marked to be pointed at.
        youPaySlice.setValue(3);
        youPaySlice.setGoalValue(priceFloat);
        youPaySlice.setNeedsPointing(true);
        mPieGraph.addSlice(youPaySlice);
        mPieGraph.setFirstLineText(getString(R.string.label_you_pay).toUpperCase(Locale.US));
        mPieGraph.setSecondLineText(youPay);

        // Animate the graph entry
        mPieGraph.setDuration(getResources().getInteger(R.integer.graph_animation_duration));
        mPieGraph.setInterpolator(new AccelerateDecelerateInterpolator());
        mPieGraph.animateToGoalValues();
      }

      // The deductible box needs both an amount and a disposition; without either it keeps the
      // visibility the layout gave it.
      if (pricingResult.getInsurance() != null
              && pricingResult.getInsurance().deductible != null
              && pricingResult.getInsurance().deductible_disposition != null) {
        mContainerDeductible.setVisibility(View.VISIBLE);
        mLabelDeductibleAmount.setText(pricingResult.getInsurance().deductible);

        // Only the exact string "accumulated" selects the used wording; any other disposition
        // selects the remaining wording.
        if ("accumulated".equals(pricingResult.getInsurance().deductible_disposition)) {
          mLabelDeductibleOne.setText(R.string.label_deductible_used_part_one);
          mLabelDeductibleTwo.setText(R.string.label_deductible_used_part_two);
        } else {
          mLabelDeductibleOne.setText(R.string.label_deductible_left_part_one);
          mLabelDeductibleTwo.setText(R.string.label_deductible_left_part_two);
        }
      }

      // Without an overpay, the disclaimer depends on whether a retail section exists; with any
      // overpay it is always the price-only text.
      if (!isRetailOverpay && !isInsuranceOverpay && !isDiscountOverpay) {
        if (pricingResult.getRetail() != null) {
          mLabelDisclaimer.setText(R.string.label_estimated_price_only);
        } else {
          mLabelDisclaimer.setText(R.string.label_estimated_savings_only);
        }
      } else {
        mLabelDisclaimer.setText(R.string.label_estimated_price_only);
      }

      // Priority is insurance overpay, then retail overpay, then insurance-only pricing;
      // onCreateView may later replace this label in cases with no insurance or retail overpay.
      if (isInsuranceOverpay) {
        mButtonRedeemSavings.setText(R.string.label_meddetail_use_insurance);
      } else if (isRetailOverpay) {
        mButtonRedeemSavings.setText(R.string.label_meddetail_pay_retail_price);
      } else if(ResultUtils.isInsurancePricingOnly(pricingResult)) {
        mButtonRedeemSavings.setText(R.string.label_meddetail_view_insurance_card);
      } else {
        mButtonRedeemSavings.setText(R.string.label_meddetail_redeem_offer);
      }
    }
  }

  private void setupDrugNameView() {
    // Nothing changes when the drug is missing, so the title keeps its layout defaults.
    if (mFindPharmaciesParams.getDrug() != null) {
      String drugLogoUrl = mFindPharmaciesParams.getDrug().imageUrl;

      if (TextUtils.isEmpty(drugLogoUrl)) { // No logo url, hide image
        // INVISIBLE rather than GONE keeps the logo's space, while the divider is removed and the
        // title gets a grey background.
        mImageDrugLogo.setVisibility(View.INVISIBLE);
        mDividerTitle.setVisibility(View.GONE);
        mViewMedName.setVisibility(View.VISIBLE);
        mContainerTitle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_text));
      } else { // Try to load image, and show name on failure.
        mImageDrugLogo.setVisibility(View.VISIBLE);
        mDividerTitle.setVisibility(View.VISIBLE);
        mViewMedName.setVisibility(View.GONE);

        // The loader receives the title container, logo, name and divider so it can swap them if
        // the image fails; the name stays hidden until then.
        ImageLoaderUtils.loadLogoImageWithTextFallback(getHostingActivity(),
                this,
                mContainerTitle,
                mImageDrugLogo,
                mViewMedName,
                mDividerTitle,
                Uri.parse(drugLogoUrl));
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // The screen is tagged on every resume, including a return from the pharmacies or coupon
    // screens, using the same tag as getAnalyticsTag.
    RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
  }
}
