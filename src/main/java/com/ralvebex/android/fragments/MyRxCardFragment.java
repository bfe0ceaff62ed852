/*
 * Shows two cards on one screen: the signed-in user's insurance card and a discount card, each
 * filled from its own server request. onCreateView binds every view field from two containers that
 * reuse the same child ids, colours both cards, starts both requests and sets the insurance
 * overlay; onBackOnTop repeats the requests when the screen comes back to the top of the stack.
 * The insurance request stores the returned status through PreferencesHelper, and
 * updateInsuranceOverlayVisibility reads that stored status to fade the card and label it as
 * pending or tap-to-add. Responses can arrive after onDestroyView has cleared the view fields, so
 * each view access in the callbacks is null-checked. A tap on the insurance card leads to a
 * sign-in prompt or to the insurance edit screen, depending on sign-in state and stored status.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.constants.HelpUrls;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.utils.TagEventUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * my RxCard Fragment. Shows the user's insurance card (if available) and their RalveBex Card.
 */
public class MyRxCardFragment
        extends GenericSectionFragment {

    public static final String FRAGMENT_TAG = "MyRxCardFragment";

    /**
     * Outer container of the discount card. It is made visible only when a discount response
     * contains a card, and it is the parent in which every discount-card field below is looked up.
     */
    @Nullable
    private RelativeLayout mContainerViewRalvebexCard;

    /**
     * Issuer logo on the discount card. Picasso loads it from the response's logo address, and it
     * is hidden when the response carries no logo.
     */
    @Nullable
    private ImageView mImageViewProviderLogoRxCard;

    /**
     * Secondary logo on the discount card, shown together with the issuer logo only when the
     * discount response has a logo.
     */
    @Nullable
    private ImageView mImageViewRalveBexLogoRxCard;

    /**
     * Inner card view of the insurance container. Its alpha drops to 0.3 while the stored
     * insurance status is incomplete and returns to 1.0 once it is complete.
     */
    @Nullable
    private RelativeLayout mInsuranceCard;

    /**
     * Text laid over the insurance card that carries the pending or tap-to-add message; it is
     * hidden once the stored status is complete.
     */
    @Nullable
    private TextView mViewInsuranceOverlay;

    /**
     * Logo on the insurance card, made visible and loaded only for a complete status whose
     * response includes a logo address.
     */
    @Nullable
    private ImageView mImageViewProviderLogoInsuranceCard;

    @Nullable
    private ImageView mImageRxCardTriangle;
    @Nullable
    private ImageView mImageInsuranceTriangle;
    /**
     * Info and edit buttons of the insurance card; onCreateView wires the first to a help page and
     * the second to the insurance edit screen.
     */
    @Nullable
    private ImageView mImageInsuranceCardInfo;
    @Nullable
    private ImageView mImageInsuranceCardEdit;
    @Nullable
    private ImageView mImageRxCardInfo;
    /**
     * Inner card view of the discount container; setRxCardColor gives it its background drawable.
     */
    @Nullable
    private RelativeLayout mRalveBexCard;
    @Nullable
    private TextView mLabelInsuranceCardTitle;
    @Nullable
    private TextView mLabelInsuranceCardShowToPharmacist;
    @Nullable
    private TextView mLabelInsuranceCardRxBin;
    @Nullable
    private TextView mLabelInsuranceCardRxGrp;
    @Nullable
    private TextView mLabelInsuranceCardRxPcn;
    @Nullable
    private TextView mLabelInsuranceCardId;
    @Nullable
    private TextView mLabelInsuranceCardInfo;
    @Nullable
    private TextView mLabelInsuranceCardEdit;
    @Nullable
    private TextView mLabelInsuranceCardYourInsurance;
    /**
     * Insurance value fields hold either the returned card numbers or underscore blanks, depending
     * on whether the returned status is complete.
     */
    @Nullable
    private TextView mValueInsuranceCardRxBin;
    @Nullable
    private TextView mValueInsuranceCardRxGrp;
    @Nullable
    private TextView mValueInsuranceCardRxPcn;
    @Nullable
    private TextView mValueInsuranceCardId;
    /**
     * Bound to the label_savings view inside the insurance container, where it shows the user's
     * name rather than a savings label.
     */
    @Nullable
    private TextView mValueInsuranceInfo;

    /**
     * Discount-card counterparts of the insurance fields, looked up under the same ids but inside
     * the discount container.
     */
    @Nullable
    private TextView mLabelRxCardTitle;
    @Nullable
    private TextView mLabelRxCardShowToPharmacist;
    @Nullable
    private TextView mLabelRxCardRxBin;
    @Nullable
    private TextView mLabelRxCardRxGrp;
    @Nullable
    private TextView mLabelRxCardRxPcn;
    @Nullable
    private TextView mLabelRxCardId;
    @Nullable
    private TextView mValueRxCardRxBin;
    @Nullable
    private TextView mValueRxCardRxGrp;
    @Nullable
    private TextView mValueRxCardRxPcn;
    @Nullable
    private TextView mValueRxCardId;
    /**
     * Shares the label_savings id with mValueInsuranceInfo, but onCreateView fills it with the
     * fixed drug-savings label.
     */
    @Nullable
    private TextView mValueRxCardInfo;
    @Nullable
    private TextView mLabelRxCardInfo;

    /**
     * Shown whenever a discount response contains a card, whether or not it has a logo.
     */
    @Nullable
    private TextView mLabelNotInsurance;
    /**
     * Resolves the same id in the same container as mLabelRxCardTitle, so it is the same view:
     * hiding it also hides the logo-drawable title.
     */
    @Nullable
    private TextView mLabelRxCardType;

    /**
     * Overlay passed to dim and restore around each request; both requests share this one view.
     */
    @Nullable
    private FrameLayout mDimmer;

    public MyRxCardFragment() {
        // Required empty public constructor
    }
    /**
     * Attaches an empty argument bundle, so getArguments returns a bundle rather than null.
     */
    public static MyRxCardFragment newInstance() {
        MyRxCardFragment fragment = new MyRxCardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when signed out, leaving the card in its layout state; the overlay then depends
     * only on the stored status. Otherwise it dims the screen and requests the insurance settings.
     * On error or failure, the base ResponseAware handling runs first and the dimmer is then
     * restored.
     */
    private void populateInsuranceCard() {
        if(!PreferencesHelper.isSignedIn()) {
            return;
        }
        dim(mDimmer);
        ApiClient.getInsuranceSettings(new ResponseAware<Results.InsuranceSettingsResult>(this) {

            @Override
            public void onError(List<String> error, Map<String, List<String>> errorsMap, Map<String, String> map) {
                super.onError(error, errorsMap, map);
                restore(mDimmer);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                restore(mDimmer);
            }

            @Override
            public void onSuccess(Results.InsuranceSettingsResult insurance_settings) {
                // When a response is received from the server, Save the Preferences
                PreferencesHelper.setInsuranceStatus(insurance_settings);
                // Builds the name from whichever parts are present. First name F with an empty
                // last name gives "F " with a trailing space. An empty first name with last name L
                // gives "L". Both empty gives an empty string.
                StringBuilder name = new StringBuilder("");
                if(!TextUtils.isEmpty(insurance_settings.first_name)) name.append(insurance_settings.first_name).append(" ");
                if(!TextUtils.isEmpty(insurance_settings.last_name)) name.append(insurance_settings.last_name);
                String fullName = name.toString();
                // A complete status writes the real card numbers and name; any other status falls
                // through to the blanks below.
                if(ResultUtils.isInsuranceStatusComplete(insurance_settings.insurance_status)) {
                    // Show the insurance information
                    if (mValueInsuranceCardRxBin != null) {
                        mValueInsuranceCardRxBin.setText(insurance_settings.bin);
                    }
                    if (mValueInsuranceCardRxGrp != null) {
                        mValueInsuranceCardRxGrp.setText(insurance_settings.group_id);
                    }
                    if (mValueInsuranceCardRxPcn != null) {
                        mValueInsuranceCardRxPcn.setText(insurance_settings.pcn);
                    }
                    if (mValueInsuranceCardId != null) {
                        mValueInsuranceCardId.setText(insurance_settings.member_id);
                    }
                    if (mValueInsuranceInfo != null) {
                        mValueInsuranceInfo.setText(fullName);
                    }
                    // A null logo address leaves the title visible and the logo view untouched.
                    String logoImageURL = insurance_settings.logo;
                    if (logoImageURL != null) {
                        if(mLabelInsuranceCardYourInsurance != null) {
                            mLabelInsuranceCardYourInsurance.setVisibility(View.VISIBLE);
                        }
                        // The insurance logo takes the place of the insurance card's title only;
                        // the discount card's title follows the discount response.
                        if(mLabelInsuranceCardTitle != null) {
                            mLabelInsuranceCardTitle.setVisibility(View.GONE);
                        }
                        if(mImageViewProviderLogoInsuranceCard != null) {
                            mImageViewProviderLogoInsuranceCard.setVisibility(View.VISIBLE);
                        }
                        if(mImageViewProviderLogoInsuranceCard != null) {
                            // Picasso fetches the image in the background and sets it on the view
                            // when it is ready, so the view may briefly stay empty.
                            Picasso.with(getContext()).load(logoImageURL).into(mImageViewProviderLogoInsuranceCard);
                        }
                    }
                } else {
                    // The same views are reused on every refresh, so the blanks overwrite any
                    // numbers left by an earlier complete response.
                    if (mValueInsuranceCardRxBin != null) {
                        mValueInsuranceCardRxBin.setText("_______");
                    }
                    if (mValueInsuranceCardRxGrp != null) {
                        mValueInsuranceCardRxGrp.setText("______");
                    }
                    if (mValueInsuranceCardRxPcn != null) {
                        mValueInsuranceCardRxPcn.setText("_______");
                    }
                    if (mValueInsuranceCardId != null) {
                        mValueInsuranceCardId.setText("_______");
                    }
                    if (mValueInsuranceInfo != null ) {
                        // Falls back to the empty-name string resource when both name parts were
                        // empty. The complete branch above writes the name as it is.
                        if (fullName.length()>0) {
                            mValueInsuranceInfo.setText(fullName);
                        } else {
                            mValueInsuranceInfo.setText(R.string.rx_card_empty_name_string);
                        }
                    }
                }
                // Runs after setInsuranceStatus, so the overlay reflects this response's status
                // rather than the one stored before it.
                updateInsuranceOverlayVisibility();
            }
        });
    }

    /**
     * Requests the discount card info whether or not the user is signed in, and restores the
     * shared dimmer on every outcome, success included. A response without a card changes no
     * views, so the container keeps whatever visibility it already had.
     */
    private void populateRalveBexCard() {
        dim(mDimmer);
        ApiClient.getDiscountInfo(new ResponseAware<Results.InsuranceSettingsResult>(this) {
            @Override
            public void onError(List<String> error, Map<String, List<String>> errorsMap, Map<String, String> map) {
                super.onError(error, errorsMap, map);
                restore(mDimmer);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                restore(mDimmer);
            }

            @Override
            public void onSuccess(final Results.InsuranceSettingsResult insurance_settings) {
                // The dimmer is restored before any view checks, so it comes down even when the
                // card views have already been cleared.
                restore(mDimmer);
                // Everything below depends on ResultUtils.hasRxCard. When it returns false, this
                // success callback does nothing further.
                if (ResultUtils.hasRxCard(insurance_settings)) {
                    if(mContainerViewRalvebexCard != null) {
                        mContainerViewRalvebexCard.setVisibility(View.VISIBLE);
                    }
                    if (mValueRxCardRxBin != null) {
                        mValueRxCardRxBin.setText(insurance_settings.bin);
                    }
                    if (mValueRxCardRxGrp != null) {
                        mValueRxCardRxGrp.setText(insurance_settings.group_id);
                    }
                    if (mValueRxCardRxPcn != null) {
                        mValueRxCardRxPcn.setText(insurance_settings.pcn);
                    }
                    if (mValueRxCardId != null) {
                        mValueRxCardId.setText(insurance_settings.member_id);
                    }

                    if (mLabelNotInsurance != null) {
                        mLabelNotInsurance.setVisibility(View.VISIBLE);
                    }

                    // With a logo, the text title is hidden and both logos are shown; without one,
                    // the title is shown and both logos are hidden. mValueRxCardInfo becomes
                    // visible in either case.
                    String logoImageURL = insurance_settings.logo;
                    if (logoImageURL != null) {
                        if(mLabelRxCardType != null) {
                            mLabelRxCardType.setVisibility(View.GONE);
                        }
                        if(mValueRxCardInfo != null) {
                            mValueRxCardInfo.setVisibility(View.VISIBLE);
                        }
                        if(mImageViewRalveBexLogoRxCard != null) {
                            mImageViewRalveBexLogoRxCard.setVisibility(View.VISIBLE);
                        }
                        if(mImageViewProviderLogoRxCard != null) {
                            mImageViewProviderLogoRxCard.setVisibility(View.VISIBLE);
                            // Loads the issuer logo from the response's address into the view that
                            // was just made visible.
                            Picasso.with(getContext()).load(logoImageURL).into(mImageViewProviderLogoRxCard);
                        }
                    }
                    else {
                        if(mLabelRxCardType != null) {
                            mLabelRxCardType.setVisibility(View.VISIBLE);
                        }
                        if(mValueRxCardInfo != null) {
                            mValueRxCardInfo.setVisibility(View.VISIBLE);
                        }
                        if(mImageViewRalveBexLogoRxCard != null) {
                            mImageViewRalveBexLogoRxCard.setVisibility(View.GONE);
                        }
                        if(mImageViewProviderLogoRxCard != null) {
                            mImageViewProviderLogoRxCard.setVisibility(View.GONE);
                        }
                    }

                    // The listener is attached in the success path so that it captures this
                    // response's bin. Each successful response with a card replaces the previous
                    // listener, and before one arrives this method leaves the button without a
                    // listener.
                    if(mImageRxCardInfo != null) {
                        mImageRxCardInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Records an info-button analytics event for the discount card
                                // before opening the page.
                                Map<String, String> data = TagEventUtils.getInfoButtonPressedMap("My RxCard (Discount)");
                                RalveBexApplication.getRalveBexApplicationContext().tagEvent("Info Button", data);
                                // Opens a web view on the discount details page built from the
                                // captured bin, and passes the bin again as the last argument.
                                Interaction.startWebViewActivity(
                                        getHostingActivity(),
                                        HelpUrls.getDiscountCardDetailsUrl(insurance_settings.bin, false),
                                        "Discount Info",
                                        null,
                                        insurance_settings.bin
                                        );
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Refreshes both cards each time this fragment comes back to the top of the hosting stack.
     */
    @Override
    public void onBackOnTop(Bundle arguments) {
        populateInsuranceCard();
        // Applies the stored status at once, because the insurance request is asynchronous and
        // does not run at all when the user is signed out.
        updateInsuranceOverlayVisibility();
        populateRalveBexCard();
    }
    @Override
    public int getTitleResId() {
        return R.string.button_main_my_rx_card;
    }

    /**
     * The section opens without an account; the insurance card handles signed-out users itself by
     * prompting for sign-in on tap.
     */
    @Override
    public boolean requiresAccount() {
        return false;
    }


    @Override
    public String getAnalyticsTag() { return "My RxCard"; }


    @Override
    public int getSectionIconRes() {
        return R.drawable.nav_icon_dashboard;
    }

    /**
     * The same image is passed to the sign-in and sign-up prompts opened from promptForSignIn.
     */
    @Override
    public int getAccountRequiredImageRes() {
        return R.drawable.signin_icon_rxcard;
    }

    /**
     * Shows the sign-in-or-register guide dialog and does nothing when there is no hosting
     * activity. Button one opens the sign-in prompt and button two the sign-up prompt, both with
     * this section's image and analytics tag; dismissing does nothing extra.
     */
    private void promptForSignIn() {
        final FragmentsStackHostingActivity hostingActivity = getHostingActivity();
        if (hostingActivity != null) {
            AppGuideFragment appGuideFragment = AppGuideFragment.newInstance(AppGuideFragment.APP_GUIDE_INSTANCE_SIGN_IN_OR_REGISTER);

            appGuideFragment.setAppGuideOnClickListener(new AppGuideFragment.AppGuideOnClickListener() {
                @Override
                public void onDismissButtonClick() {}

                @Override
                public void onOptionalButtonOneClick() {
                    // getHostingActivity is read again at click time rather than reusing the
                    // activity captured when the dialog was built.
                    Interaction.startActionPromptActivity(
                            getHostingActivity(),
                            ActionPromptActivity.CONTENT_TYPE_SIGN_IN,
                            getAccountRequiredImageRes(),
                            R.drawable.action_bar_logo,
                            R.string.title_activity_main,
                            getAnalyticsTag());
                }

                @Override
                public void onOptionalButtonTwoClick() {
                    Interaction.startActionPromptActivity(
                            getHostingActivity(),
                            ActionPromptActivity.CONTENT_TYPE_SIGN_UP,
                            getAccountRequiredImageRes(),
                            R.drawable.action_bar_logo,
                            R.string.title_activity_main,
                            getAnalyticsTag());
                }
            });
            // Shows the guide as a dialog through the hosting activity's support fragment manager,
            // under the tag "AppGuideFragment".
            appGuideFragment.show(hostingActivity.getSupportFragmentManager(), "AppGuideFragment");
        }
    }

    /**
     * On create the options menu, inflate the security menu
     * @param menu options menu that is created
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, so only the security menu's items
        // remain.
        menu.clear();
        inflater.inflate(R.menu.menu_security, menu);
    }

    /**
     * All-or-nothing: if any listed insurance view is missing, it returns without styling any of
     * them, so the card is never left half-coloured. The colour argument affects only text; the
     * icons, badge, card background and triangle always get the fixed insurance drawables.
     */
    private void setInsuranceCardColor(int color) {
        if (mValueInsuranceInfo == null
                || mLabelInsuranceCardTitle == null
                || mLabelInsuranceCardRxBin == null
                || mLabelInsuranceCardRxGrp == null
                || mLabelInsuranceCardRxPcn == null
                || mLabelInsuranceCardId == null
                || mLabelInsuranceCardInfo == null
                || mLabelInsuranceCardEdit == null
                || mLabelInsuranceCardYourInsurance == null
                || mValueInsuranceCardRxBin == null
                || mValueInsuranceCardRxGrp == null
                || mValueInsuranceCardRxPcn == null
                || mValueInsuranceCardId == null
                || mImageInsuranceCardInfo == null
                || mImageInsuranceCardEdit == null
                || mLabelInsuranceCardShowToPharmacist == null
                || mInsuranceCard == null
                || mImageInsuranceTriangle == null
                ) {
            return;
        }
        mValueInsuranceInfo.setTextColor(color);
        mLabelInsuranceCardTitle.setTextColor(color);
        mLabelInsuranceCardRxBin.setTextColor(color);
        mLabelInsuranceCardRxGrp.setTextColor(color);
        mLabelInsuranceCardRxPcn.setTextColor(color);
        mLabelInsuranceCardId.setTextColor(color);
        mLabelInsuranceCardInfo.setTextColor(color);
        mLabelInsuranceCardEdit.setTextColor(color);
        mLabelInsuranceCardYourInsurance.setTextColor(color);
        mValueInsuranceCardRxBin.setTextColor(color);
        mValueInsuranceCardRxGrp.setTextColor(color);
        mValueInsuranceCardRxPcn.setTextColor(color);
        mValueInsuranceCardId.setTextColor(color);
        mImageInsuranceCardInfo.setImageResource(R.drawable.context_icon_info_insurance);
        mImageInsuranceCardEdit.setImageResource(R.drawable.context_icon_edit_insurance);
        mLabelInsuranceCardShowToPharmacist.setBackgroundResource(R.drawable.rounded_edge_green);
        mInsuranceCard.setBackgroundResource(R.drawable.card_insurance_background);
        mImageInsuranceTriangle.setImageResource(R.drawable.card_insurance_triangle);
    }

    /**
     * Same all-or-nothing pattern for the discount card: the colour goes to the text views, and
     * fixed discount drawables go to the info icon, badge, background and triangle.
     */
    private void setRxCardColor(int color) {
        if (mValueRxCardInfo == null
                || mLabelRxCardTitle == null
                || mLabelRxCardRxBin == null
                || mLabelRxCardRxGrp == null
                || mLabelRxCardRxPcn == null
                || mLabelRxCardId == null
                || mLabelRxCardInfo == null
                || mImageRxCardInfo == null
                || mLabelRxCardShowToPharmacist == null
                || mRalveBexCard == null
                || mImageRxCardTriangle == null
                ) {
            return;
        }
        mValueRxCardInfo.setTextColor(color);
        mLabelRxCardTitle.setTextColor(color);
        mLabelRxCardRxBin.setTextColor(color);
        mLabelRxCardRxGrp.setTextColor(color);
        mLabelRxCardRxPcn.setTextColor(color);
        mLabelRxCardId.setTextColor(color);
        mLabelRxCardInfo.setTextColor(color);
        mImageRxCardInfo.setImageResource(R.drawable.context_icon_info_discount);
        mLabelRxCardShowToPharmacist.setBackgroundResource(R.drawable.rounded_edge_blue_ocean);
        mRalveBexCard.setBackgroundResource(R.drawable.card_ralvebex_background);
        mImageRxCardTriangle.setImageResource(R.drawable.card_discount_triangle);
    }

    /**
     * Opens the insurance edit screen once account setup finishes; the coupon-eligibility flag is
     * not used.
     */
    @Override
    public void onAccountSetupDone(boolean skippedCouponEligibility) {
        showEditInsuranceCard();
    }

    @Override
    public @Nullable
    View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentRxCard = inflater.inflate(R.layout.fragment_my_rx_card, container, false);

        // The dimmer is bound before the requests at the end of this method, which dim and restore
        // it.
        mDimmer = (FrameLayout) fragmentRxCard.findViewById(R.id.dimmer);

        RelativeLayout insuranceCardContainer = (RelativeLayout) fragmentRxCard.findViewById(R.id.container_insurance_card);
        // A signed-out tap prompts for sign-in, and a signed-in tap with an incomplete stored
        // status opens the edit screen. A tap with a complete status does nothing.
        insuranceCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!PreferencesHelper.isSignedIn()) {
                    // If the user is not signed in, prompt them to sign in
                    promptForSignIn();
                }
                else
                if(!ResultUtils.isInsuranceStatusComplete(PreferencesHelper.getInsuranceStatus())){
                    // If the user is signed in, but the insurance is not complete, display the edit screen
                    showEditInsuranceCard();
                }
            }
        });

        // Found by the discount_card id but scoped to the insurance container; the discount
        // container has its own view with the same id, and the scoped lookups keep the two apart.
        mInsuranceCard = (RelativeLayout) insuranceCardContainer.findViewById(R.id.discount_card);
        mViewInsuranceOverlay = (TextView) fragmentRxCard.findViewById(R.id.overlay_insurance_card);

        // The edit button and its separator are kept as locals; they are only made visible further
        // down.
        final LinearLayout layoutEditButton = (LinearLayout) insuranceCardContainer.findViewById(R.id.container_button_edit);
        final LinearLayout layoutEditButtonSeparator = (LinearLayout) insuranceCardContainer.findViewById(R.id.layout_rx_card_edit_separator);

        // Every lookup from here to the discount container is scoped to insuranceCardContainer,
        // because the discount container repeats these ids.
        mLabelInsuranceCardTitle = (TextView) insuranceCardContainer.findViewById(R.id.label_rx_card_type);
        mLabelInsuranceCardShowToPharmacist = (TextView) insuranceCardContainer.findViewById(R.id.label_rx_card_info_pharmacist);
        mValueInsuranceInfo = (TextView) insuranceCardContainer.findViewById(R.id.label_savings);
        mValueInsuranceCardRxBin = (TextView) insuranceCardContainer.findViewById(R.id.rxbin);
        mValueInsuranceCardRxGrp = (TextView) insuranceCardContainer.findViewById(R.id.rxgroup);
        mValueInsuranceCardRxPcn = (TextView) insuranceCardContainer.findViewById(R.id.rxpcn);
        mValueInsuranceCardId = (TextView) insuranceCardContainer.findViewById(R.id.rxid);
        mLabelInsuranceCardRxBin = (TextView) insuranceCardContainer.findViewById(R.id.label_rx_bin);
        mLabelInsuranceCardRxGrp = (TextView) insuranceCardContainer.findViewById(R.id.label_rx_grp);
        mLabelInsuranceCardRxPcn = (TextView) insuranceCardContainer.findViewById(R.id.label_rx_pcn);
        mLabelInsuranceCardId = (TextView) insuranceCardContainer.findViewById(R.id.label_id);
        mImageInsuranceCardInfo = (ImageView) insuranceCardContainer.findViewById(R.id.button_rx_card_info);
        mLabelInsuranceCardInfo = (TextView) insuranceCardContainer.findViewById(R.id.label_rx_card_info);
        mImageInsuranceCardEdit = (ImageView) insuranceCardContainer.findViewById(R.id.button_rx_card_edit);
        mLabelInsuranceCardEdit = (TextView) insuranceCardContainer.findViewById(R.id.label_rx_card_edit);
        mImageInsuranceTriangle = (ImageView) insuranceCardContainer.findViewById(R.id.image_triangle);
        mLabelInsuranceCardYourInsurance = (TextView) insuranceCardContainer.findViewById(R.id.label_insurance_your_name);
        mImageViewProviderLogoInsuranceCard = (ImageView) insuranceCardContainer.findViewById(R.id.image_primary_logo);

        // The discount container is looked up from the fragment root and then dereferenced for
        // every lookup that follows.
        mContainerViewRalvebexCard = (RelativeLayout) fragmentRxCard.findViewById(R.id.container_discount_card);

        mRalveBexCard = (RelativeLayout) mContainerViewRalvebexCard.findViewById(R.id.discount_card);
        mLabelRxCardTitle = (TextView) mContainerViewRalvebexCard.findViewById(R.id.label_rx_card_type);
        mLabelRxCardShowToPharmacist = (TextView) mContainerViewRalvebexCard.findViewById(R.id.label_rx_card_info_pharmacist);
        mValueRxCardInfo = (TextView) mContainerViewRalvebexCard.findViewById(R.id.label_savings);
        // The shared label_savings view shows a name on the insurance card but this fixed savings
        // label on the discount card.
        mValueRxCardInfo.setText(R.string.label_drug_savings_card);
        mValueRxCardRxBin = (TextView) mContainerViewRalvebexCard.findViewById(R.id.rxbin);
        mValueRxCardRxGrp = (TextView) mContainerViewRalvebexCard.findViewById(R.id.rxgroup);
        mValueRxCardRxPcn = (TextView) mContainerViewRalvebexCard.findViewById(R.id.rxpcn);
        mValueRxCardId = (TextView) mContainerViewRalvebexCard.findViewById(R.id.rxid);
        mLabelRxCardRxBin = (TextView) mContainerViewRalvebexCard.findViewById(R.id.label_rx_bin);
        mLabelRxCardRxGrp = (TextView) mContainerViewRalvebexCard.findViewById(R.id.label_rx_grp);
        mLabelRxCardRxPcn = (TextView) mContainerViewRalvebexCard.findViewById(R.id.label_rx_pcn);
        mLabelRxCardId = (TextView) mContainerViewRalvebexCard.findViewById(R.id.label_id);
        mImageRxCardInfo = (ImageView) mContainerViewRalvebexCard.findViewById(R.id.button_rx_card_info);
        mLabelRxCardInfo = (TextView) mContainerViewRalvebexCard.findViewById(R.id.label_rx_card_info);
        mImageRxCardTriangle = (ImageView) mContainerViewRalvebexCard.findViewById(R.id.image_triangle);
        mLabelNotInsurance = (TextView) mContainerViewRalvebexCard.findViewById(R.id.label_not_insurance);
        // Same lookup as mLabelRxCardTitle above, so both fields refer to one view.
        mLabelRxCardType = (TextView) mContainerViewRalvebexCard.findViewById(R.id.label_rx_card_type);
        mImageViewRalveBexLogoRxCard = (ImageView) mContainerViewRalvebexCard.findViewById(R.id.image_secondary_logo);
        mImageViewProviderLogoRxCard = (ImageView) mContainerViewRalvebexCard.findViewById(R.id.image_primary_logo);

        // Assertions run only when they are enabled. They record that the four views dereferenced
        // below must exist in the layout.
        assert mImageInsuranceCardInfo != null : "mImageInsuranceCardInfo unexpectedly null in MyRxCardFragment createView";
        assert mImageInsuranceCardEdit != null : "mImageInsuranceCardEdit unexpectedly null in MyRxCardFragment createView";
        assert mLabelInsuranceCardTitle != null : "mLabelInsuranceCardTitle unexpectedly null in MyRxCardFragment createView";
        assert mLabelRxCardTitle != null : "mLabelRxCardTitle unexpectedly null in MyRxCardFragment createView";

        mImageInsuranceCardInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records an info-button analytics event for the insurance card.
                Map<String, String> data = TagEventUtils.getInfoButtonPressedMap("My RxCard (Insurance)");
                RalveBexApplication.getRalveBexApplicationContext().tagEvent("Info Button", data);
                // The bin is read from the view, not from a response, so an incomplete status
                // passes the underscore blank shown there.
                String rxBin = "";
                if(mValueInsuranceCardRxBin != null) {
                    rxBin = mValueInsuranceCardRxBin.getText().toString();
                }
                // Opens a web view on a fixed help page address, with the bin as the last
                // argument.
                Interaction.startWebViewActivity(
                        getHostingActivity(),
                        "https://api.cardservice.example/v0/web/info/insurance_card",
                        TagEventUtils.SOURCE_SCREEN_INSURANCE_INFO,
                        null,
                        rxBin
                        );
            }
        });

        mImageInsuranceCardEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditInsuranceCard();
            }
        });

        // The insurance title gets text. The discount title's text is cleared and the discount
        // logo is drawn at its start instead.
        mLabelInsuranceCardTitle.setText(R.string.label_insurance_card);
        mLabelRxCardTitle.setText("");
        mLabelRxCardTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_ralvebex_discount, 0, 0, 0);
        // Only the insurance card gets visible edit controls.
        layoutEditButton.setVisibility(View.VISIBLE);
        layoutEditButtonSeparator.setVisibility(View.VISIBLE);

        // Set the colors for the Insurance Card labels
        setInsuranceCardColor(ContextCompat.getColor(getContext(), R.color.green));
        // Set the colors for the Drug Discount Card labels
        setRxCardColor(ContextCompat.getColor(getContext(), R.color.blue_ocean));

        // The requests start only after every field is bound, because their callbacks read these
        // fields. The overlay update that follows uses the stored status until the insurance
        // response arrives.
        populateInsuranceCard();
        populateRalveBexCard();
        updateInsuranceOverlayVisibility();

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return fragmentRxCard;
    }

    /**
     * Logs an edit-insurance-viewed event tagged with the currently stored status, then pushes
     * InsuranceEditFragment onto the hosting activity with this section's analytics tag. It is
     * reached from the card tap, the edit button and onAccountSetupDone.
     */
    private void showEditInsuranceCard() {
        Map<String, String> data = TagEventUtils.getEditInsuranceViewedMap("Rx Cards", PreferencesHelper.getInsuranceStatus());
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Edit Insurance Viewed", data);
        addFragmentOnHostingActivity(
                InsuranceEditFragment.newInstance(
                        false,
                        true,
                        true,
                        false,
                        getAnalyticsTag()),
                "InsuranceEditFragment");
    }

    /**
     * Every view field is cleared before the base call. Request callbacks that arrive later then
     * find null fields and skip their guarded view updates.
     */
    @Override
    public void onDestroyView() {
        // Clean up references to the big objects to make sure the garbage collector can free them
        mInsuranceCard = null;
        mViewInsuranceOverlay = null;
        mImageInsuranceCardInfo = null;
        mLabelInsuranceCardInfo = null;
        mImageInsuranceCardEdit = null;
        mLabelInsuranceCardEdit = null;
        mLabelInsuranceCardYourInsurance = null;
        mImageViewProviderLogoInsuranceCard = null;

        mLabelInsuranceCardTitle = null;
        mLabelInsuranceCardShowToPharmacist = null;
        mLabelInsuranceCardRxBin = null;
        mLabelInsuranceCardRxGrp = null;
        mLabelInsuranceCardRxPcn = null;
        mLabelInsuranceCardId = null;
        mValueInsuranceCardRxBin = null;
        mValueInsuranceCardRxGrp = null;
        mValueInsuranceCardRxPcn = null;
        mValueInsuranceCardId = null;
        mValueInsuranceInfo = null;
        mImageInsuranceTriangle = null;

        mContainerViewRalvebexCard = null;
        mRalveBexCard = null;
        mLabelRxCardTitle = null;
        mLabelRxCardShowToPharmacist = null;
        mLabelRxCardRxBin = null;
        mLabelRxCardRxGrp = null;
        mLabelRxCardRxPcn = null;
        mLabelRxCardId = null;
        mValueRxCardRxBin = null;
        mValueRxCardRxGrp = null;
        mValueRxCardRxPcn = null;
        mValueRxCardId = null;
        mValueRxCardInfo = null;
        mImageRxCardInfo = null;
        mLabelRxCardInfo = null;
        mImageRxCardTriangle = null;

        mLabelNotInsurance = null;
        mImageViewRalveBexLogoRxCard = null;
        mImageViewProviderLogoRxCard = null;
        mLabelRxCardType = null;
        mDimmer = null;
        super.onDestroyView();
    }

    /**
     * When a menu option is selected in the actionbar, check all the possible actions in the hosting activity
     * before handling the action in the parent.
     * @param item Menu item that was selected
     * @return True if the menu item was handled, false if it was not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the options menu handler try first; if it does not handle the item, pass it up to our parent.
        return mOptionsMenuHandler.onOptionsItemSelected(item, this) || super.onOptionsItemSelected(item);
    }

    /**
     * Tag this screen for analytics every time the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    /**
     * Reads the status from PreferencesHelper rather than from a response, so its result depends
     * on what populateInsuranceCard last stored. It returns early once the views have been
     * cleared. A pending status shows the pending label; any other incomplete status shows the
     * tap-to-add label.
     */
    private void updateInsuranceOverlayVisibility() {
        if ((mViewInsuranceOverlay == null) ||
                (mInsuranceCard == null)) {
            return;
        }
        String insuranceStatus = PreferencesHelper.getInsuranceStatus();
        boolean insuranceIncomplete = !ResultUtils.isInsuranceStatusComplete(insuranceStatus);
        if (insuranceIncomplete) {
            if (ResultUtils.isInsuranceStatusPending(insuranceStatus)) {
                mViewInsuranceOverlay.setText(R.string.label_insurance_pending);
            } else {
                mViewInsuranceOverlay.setText(R.string.label_tap_to_add_insurance);
            }
            mViewInsuranceOverlay.setVisibility(View.VISIBLE);
            // The card is faded to 0.3 behind the overlay. The complete branch must set it back to
            // 1.0 because the same view persists across refreshes.
            mInsuranceCard.setAlpha(0.3f);
        } else {
            mViewInsuranceOverlay.setVisibility(View.GONE);
            mInsuranceCard.setAlpha(1.0f);
        }
    }
}
