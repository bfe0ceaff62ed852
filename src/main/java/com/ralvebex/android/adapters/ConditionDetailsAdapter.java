/*
 * Lays out a condition's details as one list: position 0 is a web view with the condition
 * description, position 1 is a sort toolbar, and every later position is a drug row. The value 2
 * serves as the drug view type, as the count of header rows and as the position of the first drug.
 * Callers feed the three parts separately through setWebViewData, setLabelSort and setData. All
 * taps, and the web view's page-finished event, go to the single ConditionDetailsClickListener.
 */
package com.ralvebex.android.adapters;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.interfaces.ConditionDetailsClickListener;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.widgets.RatingView;

import java.util.ArrayList;

public class ConditionDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // region Constants
    private static final String TAG = "ConditionDetailsAdapterTag";

    /**
     * Each value is both a view type and a fixed position: the web view sits at 0, the toolbar at
     * 1, and drugs start at 2, which is also the number of header rows.
     */
    private static final int WEBVIEW_ITEM = 0;
    private static final int TOOLBAR_ITEM = 1;
    private static final int DRUG_ITEM = 2;
    // endregion

    // region ViewHolder Classes
    public static class ToolbarViewHolder extends RecyclerView.ViewHolder {
        public final View root;

        @Bind(R.id.label_sort)
        TextView labelSort;

        @Bind(R.id.button_show_sort)
        LinearLayout buttonShowSort;

        @Bind(R.id.button_info)
        LinearLayout buttonInfo;

        @Bind(R.id.image_show_sort)
        ImageView imageShowSort;

        @Bind(R.id.image_info)
        ImageView imageInfo;

        public ToolbarViewHolder(View v) {
            super(v);
            root = v;

            ButterKnife.bind(this, root);
        }
    }

    public static class WebViewViewHolder extends RecyclerView.ViewHolder {
        public final View root;

        @Bind(R.id.webview_description)
        WebView webViewDescription;

        public WebViewViewHolder(View v) {
            super(v);
            root = v;

            ButterKnife.bind(this, root);
        }
    }

    public static class DrugViewHolder extends RecyclerView.ViewHolder {
        public final View root;

        @Bind(R.id.view_drug_rating)
        RatingView drugRating;

        @Bind(R.id.label_brand)
        TextView titleLabel;

        @Bind(R.id.label_generic_name)
        TextView subtitleLabel;

        @Bind(R.id.label_price)
        TextView priceLabel;

        @Bind(R.id.button_info)
        ImageView infoButton;

        public DrugViewHolder(View v) {
            super(v);
            root = v;

            ButterKnife.bind(this, root);

            // Sets the base text color once per holder. Binding later changes only the title
            // color, by deleted-brand state.
            int blueDanubeColor = ContextCompat.getColor(root.getContext(), R.color.blue_danube);
            titleLabel.setTextColor(blueDanubeColor);
            subtitleLabel.setTextColor(blueDanubeColor);
            priceLabel.setTextColor(blueDanubeColor);
        }
    }
    // endregion

    // region Member Variables
    @NonNull
    private final ConditionDetailsClickListener mOnClickListener;
    // endregion

    // region Member Variables
    @NonNull
    private final ArrayList<Results.ConditionDrugResult> mDrugs = new ArrayList<>();

    /**
     * Both stay null until their setters run. Binding then skips the description load or the sort
     * label, but the two header rows still occupy positions 0 and 1.
     */
    private Results.ConditionDetailsResult mWebViewData = null;
    private Spannable mLabelSort = null;
    // endregion

    // region Constructors
    public ConditionDetailsAdapter(@NonNull ConditionDetailsClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
    // endregion

    // region Public Methods
    public @NonNull ArrayList<Results.ConditionDrugResult> getData() {
        // Returns the live list, not a copy, so editing it directly bypasses the notifications
        // that setData sends.
        return mDrugs;
    }

    /**
     * The toolbar is always at position 1, whatever the data.
     */
    public int getToolbarPosition() {
        return TOOLBAR_ITEM;
    }

    /**
     * Replaces the drug rows in two notified steps, each sent right after the list change it
     * describes. For example, going from 3 drugs to 5 reports positions 2 to 4 removed, then
     * positions 2 to 6 inserted. An empty old list or an empty new list skips its step.
     */
    public void setData(@NonNull ArrayList<Results.ConditionDrugResult> newData) {
        if (!mDrugs.isEmpty()) {
            int size = mDrugs.size();
            mDrugs.clear();
            notifyItemRangeRemoved(DRUG_ITEM, size);
        }
        if (!newData.isEmpty()) {
            mDrugs.addAll(newData);
            notifyItemRangeInserted(DRUG_ITEM, mDrugs.size());
        }
    }

    /**
     * Refreshes the whole list even though only row 1 shows the label.
     */
    public void setLabelSort(@NonNull Spannable labelSort) {
        mLabelSort = labelSort;
        notifyDataSetChanged();
    }

    public void setWebViewData(@NonNull Results.ConditionDetailsResult conditionDetailsResult) {
        mWebViewData = conditionDetailsResult;
        notifyDataSetChanged();
    }
    // endregion

    // region Parent Overrides
    @Override
    public int getItemCount() {
        // Two header rows plus one row per drug: with 3 drugs the count is 5, and positions 2 to 4
        // are drugs.
        return mDrugs.size() + DRUG_ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == WEBVIEW_ITEM) {
            return WEBVIEW_ITEM;
        } else if (position == TOOLBAR_ITEM) {
            return TOOLBAR_ITEM;
        }

        return DRUG_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case WEBVIEW_ITEM:
                WebViewViewHolder webViewHolder = (WebViewViewHolder) holder;

                if (mWebViewData != null) {
                    // Each bind installs a fresh client. Every rebind that reloads the description
                    // therefore calls onFinishedLoadingWebView again.
                    webViewHolder.webViewDescription.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            mOnClickListener.onFinishedLoadingWebView();
                        }
                    });
                    // Loads the description HTML from a string; relative links in it resolve
                    // against the fixed base URL.
                    webViewHolder.webViewDescription.loadDataWithBaseURL("https://api.pharmacy-app.example/v0", mWebViewData.condition_description, "text/html", null, null);
                }
                break;
            case TOOLBAR_ITEM:
                final ToolbarViewHolder toolbarHolder = (ToolbarViewHolder) holder;

                // Until setLabelSort runs, the label keeps whatever text the layout or an earlier
                // bind left.
                if (mLabelSort != null) {
                    toolbarHolder.labelSort.setText(mLabelSort);
                    toolbarHolder.labelSort.setTypeface(RalveBexApplication.OPEN_SANS_REGULAR);
                    DebugUtils.setDebugContentDescription(toolbarHolder.labelSort, "label_sort");
                }
                // A tap anywhere on the toolbar asks for sorting, while the info container has its
                // own listener.
                toolbarHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnClickListener.sortClicked();
                    }
                });

                toolbarHolder.buttonInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnClickListener.infoClicked();
                    }
                });
                break;
            case DRUG_ITEM:
                // Maps adapter position to list index: position 2 is drug 0, and position 4 is
                // drug 2.
                final int drugIndex = position - DRUG_ITEM;
                final DrugViewHolder vh = (DrugViewHolder) holder;
                // A position past the end of the list gets a blank row with a zero rating instead
                // of an index error.
                if (mDrugs.size() > drugIndex) {
                    Results.ConditionDrugResult drug = mDrugs.get(drugIndex);

                    vh.titleLabel.setText(drug.drug_name);
                    vh.subtitleLabel.setText(drug.getSecondaryString(vh.subtitleLabel.getResources()));
                    vh.priceLabel.setText(drug.price);
                    vh.drugRating.setDetails(drug.popularity_score, drug.is_favorite);
                    vh.infoButton.setVisibility(View.GONE);

                    // Set on every bind because recycled holders keep the color from their
                    // previous drug.
                    int textColorId = ResultUtils.isDrugDeletedBrand(drug) ? R.color.disabled_text : R.color.blue_danube;
                    vh.titleLabel.setTextColor(ContextCompat.getColor(vh.titleLabel.getContext(), textColorId));
                } else {
                    vh.titleLabel.setText("");
                    vh.subtitleLabel.setText("");
                    vh.priceLabel.setText("");
                    vh.drugRating.setDetails(0, false);
                }

                vh.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the adapter position at tap time, which counts the two header
                        // rows; the matching getData index is that position minus 2.
                        mOnClickListener.onItemClick(vh.getAdapterPosition());
                    }
                });

                DebugUtils.setDebugContentDescription(vh.root, "list_item_condition_details_drug");
                DebugUtils.setDebugContentDescription(vh.titleLabel, "label_title");
                DebugUtils.setDebugContentDescription(vh.subtitleLabel, "label_subtitle");
                DebugUtils.setDebugContentDescription(vh.priceLabel, "label_price");
                DebugUtils.setDebugContentDescription(vh.drugRating, "rating_drug");
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case WEBVIEW_ITEM:
                viewHolder = new WebViewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_webview, parent, false));
                break;
            case TOOLBAR_ITEM:
                viewHolder = new ToolbarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sort_toolbar, parent, false));
                break;
            case DRUG_ITEM:
                viewHolder = new DrugViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_condition_details_drug, parent, false));
                break;
        }
        return viewHolder;
    }
    // endregion
}
