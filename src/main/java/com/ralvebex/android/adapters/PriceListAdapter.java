/*
 * Backs a RecyclerView that lists pharmacy prices for one drug as a flat sequence of rows. Row 0
 * is the drug logo header and row 1 is the sort and filter toolbar. When there are favorites, a
 * section header and the favorite rows come next, followed by a second header and the nearby
 * pharmacies. setFindParmaciesParamsAndResult splits the result into favorite, nearby and combined
 * lists, and getItemCount, getItemViewType and onBindViewHolder derive every row index from the
 * two list sizes. Tapping a pharmacy row or its price sends an analytics event and opens a detail
 * or coupon screen through the hosting fragment.
 */
package com.ralvebex.android.adapters;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.fragments.CouponFragment;
import com.ralvebex.android.fragments.PharmaciesListFragment;
import com.ralvebex.android.fragments.PharmacyAndSavingDetailsFragment;
import com.ralvebex.android.interfaces.OnItemClickListener;
import com.ralvebex.android.interfaces.PharmaciesListUpdater;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.FormattingUtils;
import com.ralvebex.android.utils.ImageLoaderUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class PriceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so each code must stay distinct.
     */
    private static final int HEADER_ITEM = 0;
    private static final int PHARMACY_ITEM = 1;
    private static final int SECTION_HEADER_ITEM = 2;
    private static final int SORT_FILTER_HEADER = 3;

    /**
     * Fixed indices of the two top rows. The section-header and pharmacy-row arithmetic adds
     * offsets to these values, so changing them moves every derived index.
     */
    private static final int DRUG_HEADER_POSITION = 0;
    private static final int SORT_HEADER_POSITION = 1;

    private final PharmaciesListFragment mFragment;
    /**
     * Non-favorited pharmacies, shown under the nearby header in the order the result gave them.
     */
    private ArrayList<Results.DrugPharmacyResult> mPharmacies;
    /**
     * Favorited pharmacies, shown under the first section header. Whether this list is empty
     * decides between the two row layouts.
     */
    private ArrayList<Results.DrugPharmacyResult> mFavoritePharmacies;
    /**
     * Holds every pharmacy in the rows' order: the favorites, then the nearby ones. Pharmacy rows
     * are looked up here by index.
     */
    private ArrayList<Results.DrugPharmacyResult> mAllPharmacies;
    /**
     * Both fields are replaced together by setFindParmaciesParamsAndResult. The click listeners
     * read them when tapped, not when bound, so they see the latest pair.
     */
    private RalveBexFindDrugPharmaciesParams mFindPharmaciesParams;
    private RalveBexFindPharmaciesResult mFindPharmaciesResult;
    @Nullable
    private OnItemClickListener mOnItemClickListener;

    /**
     * A WeakReference does not keep the updater reachable, so get() can return null.
     */
    @Nullable
    public WeakReference<PharmaciesListUpdater> mUpdater;

    /**
     * All lists start empty, so before any data arrives getItemCount is 3: the logo row, the
     * toolbar row and the nearby header.
     */
    public PriceListAdapter(PharmaciesListFragment fragment) {
        mFragment = fragment;
        mPharmacies = new ArrayList<>();
        mFavoritePharmacies = new ArrayList<>();
        mAllPharmacies = new ArrayList<>();
    }

    /**
     * Builds the exit-event map from the search params and the chosen pharmacy, using empty
     * strings for a missing drug or pharmacy name. It then tags the map on the application under a
     * single event name. selectedMenuOption records which tap led away from the list.
     */
    private static void sendAnalytics(RalveBexFindDrugPharmaciesParams findPharmaciesParams,
                                      Results.DrugPharmacyResult selectedPharmacy,
                                      int pharmacyListPosition, String selectedMenuOption) {

        final Map<String, String> state = TagEventUtils.getComparePharmaciesExitMap(
                findPharmaciesParams.getDrug() != null ? findPharmaciesParams.getDrug().name : "",
                pharmacyListPosition,
                selectedPharmacy.location.name != null ?
                        selectedPharmacy.location.name : "",
                "List",
                selectedPharmacy.location.is_favorited, selectedMenuOption,
                findPharmaciesParams.useInsurance,
                findPharmaciesParams.getCurrentSortMode(), findPharmaciesParams.getFilterOptions());

        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Compare Pharmacies Exit", state);
    }

    /**
     * Example: 2 favorites and 3 nearby pharmacies give 2 + 3 + 4 = 9 rows; 0 favorites and 3
     * nearby give 6. The nearby header is counted even when mPharmacies is empty.
     */
    @Override
    public int getItemCount() {
        if (!mFavoritePharmacies.isEmpty()) {
            //We include 1 section header for drug image and info
            //We include 1 section header for sort filter
            //We include 2 section headers for the favorite and the nearby pharmacies
            return mFavoritePharmacies.size() + mPharmacies.size() + 1 + 1 + 2;
        } else {
            //We include 1 section header for drug image and info
            //We include 1 section header for sort filter
            //We include 1 section header for the nearby pharmacies
            return mPharmacies.size() + 1 + 1 + 1;
        }
    }

    /**
     * Row 2 is always a section header. When favorites exist, row favorites.size() + 3 is the
     * nearby header too: with 2 favorites, rows 2 and 5 are headers, rows 3–4 and 6 onward are
     * pharmacies.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == DRUG_HEADER_POSITION) {
            type = HEADER_ITEM;
        } else if (position == SORT_HEADER_POSITION) {
            type = SORT_FILTER_HEADER;
        } else if (position == SORT_HEADER_POSITION + 1 ||
                (!mFavoritePharmacies.isEmpty() &&
                        position == mFavoritePharmacies.size() + SORT_HEADER_POSITION + 2)) {
            type = SECTION_HEADER_ITEM;
        } else {
            type = PHARMACY_ITEM;
        }
        return type;
    }

    /**
     * Dispatches on the holder's own view type, which onCreateViewHolder fixed from
     * getItemViewType, and fills each kind of row from the adapter's current lists and params.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_ITEM:
                DrugLogoViewHolder drugLogoViewHolder = (DrugLogoViewHolder) holder;
                // Without params (not set yet, or set as null) or without a drug, the URL stays
                // null and the row falls to the text-only branch.
                String logoImageUrl = null;
                if (mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null) {
                    drugLogoViewHolder.mViewMedName.setText
                            (mFindPharmaciesParams.getDrug().name);
                    logoImageUrl = mFindPharmaciesParams.getDrug().imageUrl;
                }
                // TextUtils.isEmpty treats null and "" alike, so a drug without a usable image URL
                // gets the name on a gray background.
                if (TextUtils.isEmpty(logoImageUrl)) {
                    drugLogoViewHolder.mImageDrugLogo.setVisibility(View.INVISIBLE);
                    drugLogoViewHolder.mViewMedName.setVisibility(View.VISIBLE);
                    drugLogoViewHolder.mContainerTitle.setBackgroundColor(drugLogoViewHolder.mGrayColor);
                } else {
                    drugLogoViewHolder.mImageDrugLogo.setVisibility(View.VISIBLE);
                    drugLogoViewHolder.mViewMedName.setVisibility(View.GONE);
                    // The name label was hidden just above; the loader is given the container, the
                    // logo view and the name label along with the parsed URL.
                    ImageLoaderUtils.loadLogoImageWithTextFallback(
                            drugLogoViewHolder.mRoot.getContext(), mFragment,
                            drugLogoViewHolder.mContainerTitle, drugLogoViewHolder.mImageDrugLogo,
                            drugLogoViewHolder.mViewMedName,
                            Uri.parse(logoImageUrl));
                }
                DebugUtils.setDebugContentDescription(drugLogoViewHolder.mViewMedName,
                        "label_med_name");
                DebugUtils.setDebugContentDescription(drugLogoViewHolder.mImageDrugLogo,
                        "image_drug_logo");
                break;
            case PHARMACY_ITEM:
                PharmacyViewHolder pharmacyViewHolder = (PharmacyViewHolder) holder;
                DebugUtils.setDebugContentDescription(pharmacyViewHolder.root,
                        "list_item_pharmacy");
                // Subtracts the rows in front of this pharmacy in the combined list. Before the
                // nearby header that is 3 rows (logo, toolbar, first header); from the nearby
                // header onward, with favorites, it is 4. Example with 2 favorites: row 3 → 0, row
                // 4 → 1, row 6 → 2, row 8 → 4.
                final int pharmacyListPosition = position
                        - (!mFavoritePharmacies.isEmpty() && position >=
                            mFavoritePharmacies.size() + DRUG_HEADER_POSITION + SORT_HEADER_POSITION + 2 ?
                            DRUG_HEADER_POSITION + SORT_HEADER_POSITION + 3 :
                            DRUG_HEADER_POSITION + SORT_HEADER_POSITION + 2);
                // The index is valid because mAllPharmacies holds favorites first and nearby
                // after, matching the row order above.
                final Results.DrugPharmacyResult pharmacy = mAllPharmacies.get(pharmacyListPosition);
                pharmacyViewHolder.labelName.setText(pharmacy.location.name);
                DebugUtils.setDebugContentDescription(pharmacyViewHolder.labelName,
                        "label_name");
                String distance = pharmacy.location.distance;
                String address = pharmacy.location.address_line_1;
                // With a null address the label shows only the distance; otherwise it shows the
                // distance, then " | ", then the address.
                if (address != null) {
                    distance += " | " + address;
                }
                pharmacyViewHolder.labelDistance.setText(distance);
                DebugUtils.setDebugContentDescription(pharmacyViewHolder.labelDistance,
                        "label_distance");
                // Numbering runs on across both sections: with 2 favorites, the first nearby row
                // shows "3.".
                pharmacyViewHolder.labelItemNumber.setText(pharmacyListPosition + 1 + ".");
                DebugUtils.setDebugContentDescription(pharmacyViewHolder.labelItemNumber,
                        "label_item_number");
                // INVISIBLE still takes layout space, so the star slot does not shift the row
                // between favorite and other pharmacies.
                if (pharmacy.shouldShowFavoriteImage()) {
                    pharmacyViewHolder.imageFavoriteSmall.setVisibility(View.VISIBLE);
                    pharmacyViewHolder.labelItemNumber.setTextColor
                            (ContextCompat.getColor(pharmacyViewHolder.labelItemNumber.getContext(),
                                    R.color.toxic));
                } else {
                    pharmacyViewHolder.imageFavoriteSmall.setVisibility(View.INVISIBLE);
                    pharmacyViewHolder.labelItemNumber.setTextColor
                            (ContextCompat.getColor(pharmacyViewHolder.labelItemNumber.getContext(),
                                    R.color.action_bar_blue));
                }
                DebugUtils.setDebugContentDescription(pharmacyViewHolder.imageFavoriteSmall,
                        "image_favorite_small");
                // Formatting the price needs the hosting activity. When it is null, the price text
                // and the colors further down are not set in this pass.
                if (mFragment.getHostingActivity() != null) {
                    String price = FormattingUtils.getFormattedPriceFromFloat
                            (mFragment.getHostingActivity(), pharmacy.getPriceFloat());
                    pharmacyViewHolder.labelPrice.setText(price);
                }
                DebugUtils.setDebugContentDescription(pharmacyViewHolder.labelPrice,
                        "label_price");
                pharmacyViewHolder.labelPriceDetail.setText
                        (pharmacy.getPriceDetailText(pharmacyViewHolder.labelPriceDetail.getContext()));
                DebugUtils.setDebugContentDescription(pharmacyViewHolder.labelPriceDetail,
                        "label_price_detail");
                if (mFragment.getHostingActivity() != null) {
                    pharmacyViewHolder.labelPrice.setTextColor
                            (ContextCompat.getColor(mFragment.getHostingActivity(),
                                    pharmacy.getPriceAndPriceDetailColor()));
                    pharmacyViewHolder.labelPriceDetail.setTextColor
                            (ContextCompat.getColor(mFragment.getHostingActivity(),
                                    pharmacy.getPriceAndPriceDetailColor()));
                }

                // Each bind installs new listeners that capture this row's pharmacy and list
                // index, replacing those from the holder's previous row.
                pharmacyViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendAnalytics(mFindPharmaciesParams, pharmacy, pharmacyListPosition,
                                "Pharmacy Details");
                        // The chosen pharmacy is stored on the shared result object before that
                        // object is handed to the new screen.
                        mFindPharmaciesResult.setSelectedPharmacy(pharmacy);
                        mFragment.addFragmentOnHostingActivity(
                                PharmacyAndSavingDetailsFragment.newInstance(mFindPharmaciesParams,
                                        mFindPharmaciesResult),
                                "PharmacyAndSavingDetailsFragment");
                    }
                });

                // The price container has its own listener, so a tap there opens the coupon screen
                // and the row-level listener does not get that tap.
                pharmacyViewHolder.labelContainerPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendAnalytics(mFindPharmaciesParams, pharmacy, pharmacyListPosition,
                                "Redeem Savings");
                        mFindPharmaciesResult.setSelectedPharmacy(pharmacy);
                        mFragment.addFragmentOnHostingActivity(
                                CouponFragment.newInstance(mFindPharmaciesParams, mFindPharmaciesResult),
                                "CouponFragment");
                    }
                });
                break;
            case SECTION_HEADER_ITEM:
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                // Row 2 is titled as the favorites header only when favorites exist. Otherwise row
                // 2, like the later header at favorites.size() + 3, gets the nearby title.
                if (position == SORT_HEADER_POSITION + 1 && !mFavoritePharmacies.isEmpty()) {
                    sectionHeaderViewHolder.mLabelSectionTitle.setText(R.string.title_section_header_my_pharmacies);
                } else {
                    sectionHeaderViewHolder.mLabelSectionTitle.setText(R.string.title_section_header_nearby_pharmacies);
                }
                DebugUtils.setDebugContentDescription(sectionHeaderViewHolder.mLabelSectionTitle,
                        "label_section_title");
                break;
            case SORT_FILTER_HEADER:
                // The toolbar row reuses ConditionDetailsAdapter's ToolbarViewHolder, created for
                // the same type in onCreateViewHolder.
                ConditionDetailsAdapter.ToolbarViewHolder toolbarViewHolder =
                        (ConditionDetailsAdapter.ToolbarViewHolder) holder;
                toolbarViewHolder.labelSort.setText(R.string.label_sort_prices_title);
                DebugUtils.setDebugContentDescription(toolbarViewHolder.labelSort,
                        "label_sort");
                toolbarViewHolder.imageShowSort.setImageResource(R.drawable.icon_sort_filter);
                toolbarViewHolder.imageInfo.setImageResource(R.drawable.icon_down_arrow);
                DebugUtils.setDebugContentDescription(toolbarViewHolder.imageInfo,
                        "icon_down_arrow");
                // The extra sort button appears only when params are set and report at least one
                // selected filter option; it is hidden when params are null.
                toolbarViewHolder.buttonShowSort.setVisibility(mFindPharmaciesParams != null
                        && mFindPharmaciesParams.getAnyFilterOptionsSelected() ? View.VISIBLE : View.GONE);
                toolbarViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // Passes the sort header's own position. The listener is optional, so
                            // a tap does nothing when none is set.
                            mOnItemClickListener.onItemClick(SORT_HEADER_POSITION);
                        }
                    }
                });
                break;
            default:
        }
    }

    /**
     * Inflates the layout for the given type with attachToRoot false, since RecyclerView attaches
     * rows itself. For an unknown type it returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HEADER_ITEM:
                View selectedDrugLogo = LayoutInflater.
                        from(parent.getContext()).inflate(R.layout.view_drug_logo, parent, false);
                holder = new DrugLogoViewHolder(selectedDrugLogo);
                break;
            case PHARMACY_ITEM:
                View pharmacyListItemView = LayoutInflater.
                        from(parent.getContext()).inflate(R.layout.view_list_item_pharmacy, parent, false);
                // Pharmacy rows get the selector background in code, on top of what the inflated
                // layout sets.
                pharmacyListItemView.setBackgroundResource(R.drawable.selector_list_item_pharmacy);
                holder = new PharmacyViewHolder(pharmacyListItemView);
                break;
            case SECTION_HEADER_ITEM:
                View itemView = LayoutInflater.
                        from(parent.getContext()).inflate(R.layout.view_list_section_header,
                        parent, false);
                holder = new SectionHeaderViewHolder(itemView);
                break;
            case SORT_FILTER_HEADER:
                View toolbarView = LayoutInflater.
                        from(parent.getContext()).inflate(R.layout.layout_sort_toolbar,
                        parent, false);
                holder = new ConditionDetailsAdapter.ToolbarViewHolder(toolbarView);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Clears all three lists even when the new params or result are null, so a null pair leaves
     * only the three fixed rows. notifyDataSetChanged then rebinds every row, because both the row
     * count and the type positions may have changed.
     */
    public void setFindParmaciesParamsAndResult(RalveBexFindDrugPharmaciesParams findPharmaciesParams,
                                                RalveBexFindPharmaciesResult findPharmaciesResult) {
        mFindPharmaciesParams = findPharmaciesParams;
        mFindPharmaciesResult = findPharmaciesResult;
        mPharmacies.clear();
        mFavoritePharmacies.clear();
        mAllPharmacies.clear();
        // Pharmacies are split only when params, result and its pharmacy list are all present. An
        // empty list adds nothing, leaving the three fixed rows.
        if (mFindPharmaciesParams != null && mFindPharmaciesResult != null && mFindPharmaciesResult.getPharmacies() != null) {
            if (!mFindPharmaciesResult.getPharmacies().isEmpty()) {
                // Favorited pharmacies go to the first section and the rest to the nearby section.
                // Each one also goes into mAllPharmacies: a favorite after the favorites before it,
                // a nearby one at the end, so that it keeps the order of the rows.
                for (Results.DrugPharmacyResult pharmacy : mFindPharmaciesResult.getPharmacies()) {
                    if (pharmacy.isFavorited()) {
                        mFavoritePharmacies.add(pharmacy);
                    } else {
                        mPharmacies.add(pharmacy);
                    }
                    // Example: input N1, F1, N2, F2 gives [N1], then F1 at 0 → [F1, N1], then N2
                    // appended → [F1, N1, N2], then F2 at 1 → [F1, F2, N1, N2].
                    mAllPharmacies.add(pharmacy.isFavorited() ? mFavoritePharmacies.size() - 1
                            : mAllPharmacies.size(), pharmacy);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null listener is accepted; the toolbar tap handler checks for it before calling.
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public static class PharmacyViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.label_name)
        public TextView labelName;
        @Bind(R.id.label_distance)
        public TextView labelDistance;
        @Bind(R.id.container_price)
        public LinearLayout labelContainerPrice;
        @Bind(R.id.label_price)
        public TextView labelPrice;
        @Bind(R.id.label_price_detail)
        public TextView labelPriceDetail;
        @Bind(R.id.image_favorite_small)
        public ImageView imageFavoriteSmall;
        @Bind(R.id.label_item_number)
        public TextView labelItemNumber;
        public final View root;

        public PharmacyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            root = itemView;
        }
    }

    /**
     * Holds the title label of a section-header row; the label text is chosen per position in
     * onBindViewHolder.
     */
    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.label_title)
        public TextView mLabelSectionTitle;
        public final View mRoot;


        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mRoot = itemView;
        }
    }

    /**
     * Views of the drug logo header. The grey_text color is resolved once per holder here and used
     * as the title background when there is no logo URL.
     */
    public static class DrugLogoViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.label_drug_name)
        public TextView mViewMedName;
        @Bind(R.id.image_drug_logo)
        public ImageView mImageDrugLogo;
        @Bind(R.id.container_title)
        public View mContainerTitle;
        public final View mRoot;
        public final int mGrayColor;

        public DrugLogoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mRoot = itemView;
            mGrayColor = ContextCompat.getColor(mRoot.getContext(),
                    R.color.grey_text);
        }
    }
}
