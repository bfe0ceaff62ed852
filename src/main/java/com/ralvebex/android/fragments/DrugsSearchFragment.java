/*
 * Searches drugs and conditions from a text field and lists the results or the recent searches.
 * The field's editor action runs search, which checks the length, asks the server and passes the
 * matches to showItems; emptying the field loads the recent searches into the same list. Both
 * lists go through one adapter chosen by mode in onCreateView, and a tapped row reaches
 * openResult, which opens a screen by the row's type. In add-favorites mode the adapter's favorite
 * button calls toggleFavorite, and conditions are filtered out of both lists.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.AddFavoritesListAdapter;
import com.ralvebex.android.adapters.FavoritesListAdapter;
import com.ralvebex.android.adapters.SearchListAdapter;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.interfaces.SearchableResult;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.KeyboardUtils;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.ArrayList;

/**
 * Drug search: a query of at least three characters asks the server for matching drugs and
 * conditions; while the box is empty the recent searches are listed, with the way into browsing
 * by condition. A drug opens its details, a condition its details. In the add-favorites mode that
 * My Medications opens, only drugs are listed and each row saves or unsaves its drug.
 */
public class DrugsSearchFragment extends GenericSectionFragment {

    /**
     * The minimum that toast_meds_please_enter_at_least_3_characters_to_search_ tells the user.
     */
    private static final int MIN_QUERY_LENGTH = 3;

    /**
     * Set in onCreateView to an AddFavoritesListAdapter in add-favorites mode and a
     * SearchListAdapter otherwise; both take their rows through setData.
     */
    @Nullable
    private SearchListAdapter mListAdapter;
    /**
     * View references that onDestroyView clears; showItems and the recent searches reply check
     * them before use.
     */
    @Nullable
    private FrameLayout mDimmer;
    @Nullable
    private TextView mLabelEmptyMessage;
    @Nullable
    private View mContainerBrowse;
    @Nullable
    private EditText mEditSearch;

    /**
     * @param query A query to run at once (the assistant's search), or null.
     */
    public static DrugsSearchFragment newInstance(@Nullable String query) {
        DrugsSearchFragment fragment = new DrugsSearchFragment();
        Bundle args = new Bundle();
        args.putString("com.ralvebex.android.EXTRA.QUERY", query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The add-favorites list opened from My Medications.
     */
    static DrugsSearchFragment newAddFavoritesInstance() {
        // Builds on newInstance with no query, so the flag goes into the same bundle and no search
        // runs at start.
        DrugsSearchFragment fragment = newInstance(null);
        fragment.getArguments().putBoolean("com.ralvebex.android.EXTRA.ADD_FAVORITES", true);
        return fragment;
    }

    /**
     * Read from the arguments, since the host asks for the account and title before onCreate.
     */
    private boolean isAddFavorites() {
        return getArguments() != null && getArguments().getBoolean("com.ralvebex.android.EXTRA.ADD_FAVORITES");
    }

    @Override
    public String getAnalyticsTag() {
        // The two modes are reported as different screens.
        return isAddFavorites() ? "Add Medications" : "Drug Search";
    }

    @Override
    public int getTitleResId() {
        return isAddFavorites() ? R.string.title_add_medications : R.string.title_drugs_search;
    }

    @Override
    public int getSectionIconRes() {
        return R.drawable.nav_icon_search;
    }

    @Override
    public boolean requiresAccount() {
        // Saving a drug needs an account; searching does not.
        return isAddFavorites();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drugs_search, container, false);
        mDimmer = (FrameLayout) view.findViewById(R.id.dimmer);
        mLabelEmptyMessage = (TextView) view.findViewById(R.id.label_empty_message);
        mContainerBrowse = view.findViewById(R.id.container_browse_by_condition);
        mContainerBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The conditions list opens above this screen.
                addFragmentOnHostingActivity(ConditionsListFragment.newInstance(), ConditionsListFragment.FRAGMENT_TAG);
            }
        });

        // One listener serves both adapters; openResult picks the screen from the row's type.
        SearchListAdapter.OnSearchedItemClickListener clickListener = new SearchListAdapter.OnSearchedItemClickListener() {
            @Override
            public void onSearchedItemClicked(SearchableResult result, String searchString, int index) {
                openResult(result);
            }
        };
        if (isAddFavorites()) {
            AddFavoritesListAdapter adapter = new AddFavoritesListAdapter();
            adapter.setHideNumber(true);
            adapter.setOnSearchItemClickListener(clickListener);
            adapter.setOnFavoriteButtonClickListener(new FavoritesListAdapter.OnFavoriteButtonClickListener() {
                @Override
                public void onFavoriteButtonClicked(SearchableResult item, int position, boolean favorited) {
                    // The cast holds because in this mode both the search results and the recent
                    // searches are filtered down to drugs.
                    toggleFavorite((Results.DrugResult) item, position, favorited);
                }
            });
            mListAdapter = adapter;
        } else {
            mListAdapter = new SearchListAdapter(clickListener);
        }
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.recyclerview);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(mListAdapter);

        // The search box is the shared text field, put into the layout's search section.
        ViewGroup layoutSearch = (ViewGroup) view.findViewById(R.id.layout_search);
        // Inflating with attach true returns the search section itself, so the text field is
        // looked up inside it.
        mEditSearch = (EditText) inflater.inflate(R.layout.layout_edittext, layoutSearch, true).findViewById(R.id.edittext);
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search on the trimmed text and is consumed.
                search(v.getText().toString().trim());
                return true;
            }
        });
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptying the field reloads the recent searches; typing alone sends no
                // search.
                if (s.length() == 0) {
                    loadRecentSearches();
                }
            }
        });

        String query = getArguments() != null ? getArguments().getString("com.ralvebex.android.EXTRA.QUERY") : null;
        if (query != null) {
            // The assistant's query runs once; a recreated view starts from the recent searches.
            getArguments().remove("com.ralvebex.android.EXTRA.QUERY");
            mEditSearch.setText(query);
            search(query.trim());
        } else {
            loadRecentSearches();
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items of the screen below, such as My Medications' ADD, so this screen shows
        // no menu actions.
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDimmer = null;
        mLabelEmptyMessage = null;
        mContainerBrowse = null;
        mEditSearch = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    /**
     * A query shorter than the minimum is refused with a toast and sends nothing.
     */
    private void search(final String query) {
        // For example, "ab " trims to "ab", two characters, and is refused.
        if (query.length() < MIN_QUERY_LENGTH) {
            showToast(R.string.toast_meds_please_enter_at_least_3_characters_to_search_);
            return;
        }
        // The keyboard is hidden and the list dimmed only once a request is really sent.
        KeyboardUtils.hideKeyboard(getActivity());
        dim(mDimmer);
        ApiClient.searchDrugs(query, new ResponseAware<Results.DrugsResult>(this) {
            @Override
            public void onSuccess(Results.DrugsResult result) {
                // A reply after the fragment is detached is dropped.
                if (FragmentUtils.isFragmentAttached(DrugsSearchFragment.this)) {
                    restore(mDimmer);
                    ArrayList<SearchableResult> items = new ArrayList<>();
                    if (result.drugs != null) {
                        items.addAll(result.drugs);
                    }
                    // Conditions cannot be saved as favorites, so this mode lists drugs only.
                    if (result.conditions != null && !isAddFavorites()) {
                        items.addAll(result.conditions);
                    }
                    // Passing the query lets the adapter use it, and marking this as a search
                    // result hides the browse entry.
                    showItems(query, items, true);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                restore(mDimmer);
            }
        });
    }

    private void loadRecentSearches() {
        // No dimming here, and failures go to the base ResponseAware handling.
        ApiClient.getRecentSearches(new ResponseAware<Results.RecentSearchesResult>(this) {
            @Override
            public void onSuccess(Results.RecentSearchesResult result) {
                // A search typed meanwhile keeps its own results.
                if (FragmentUtils.isFragmentAttached(DrugsSearchFragment.this) && mEditSearch != null
                        && mEditSearch.length() == 0) {
                    ArrayList<SearchableResult> items = new ArrayList<>();
                    if (result.recentSearches != null) {
                        for (SearchableResult item : result.recentSearches) {
                            // In add-favorites mode only drugs are kept from the recent searches.
                            if (!isAddFavorites() || item instanceof Results.DrugResult) {
                                items.add(item);
                            }
                        }
                    }
                    // Recent searches are shown without a query and without the no-results
                    // message.
                    showItems(null, items, false);
                }
            }
        });
    }

    /**
     * The browse entry shows only for recent searches outside add-favorites mode, and the empty
     * message only for a search that found nothing; an empty recent list shows neither.
     */
    private void showItems(@Nullable String query, ArrayList<SearchableResult> items, boolean isSearchResult) {
        if (mListAdapter != null) {
            mListAdapter.setData(query, items);
        }
        if (mContainerBrowse != null) {
            mContainerBrowse.setVisibility(isSearchResult || isAddFavorites() ? View.GONE : View.VISIBLE);
        }
        if (mLabelEmptyMessage != null) {
            mLabelEmptyMessage.setText(R.string.label_no_search_results);
            mLabelEmptyMessage.setVisibility(isSearchResult && items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void openResult(SearchableResult result) {
        if (result instanceof Results.ConditionResult) {
            // The condition opens by its id and its display name, with no third value.
            addFragmentOnHostingActivity(ConditionDetailsFragment.newInstance(result.getId(),
                    result.getPrimaryString(getResources()), null), "ConditionDetailsFragment");
        } else if (result instanceof Results.DrugResult) {
            addFragmentOnHostingActivity(DrugDetailsFragment.newInstance((Results.DrugResult) result), "DrugDetailsFragment");
        } else if (result instanceof Results.DrugPharmacyResult) {
            // A pharmacy opens its details as in My pharmacies.
            final Results.DrugPharmacyResult pharmacy = (Results.DrugPharmacyResult) result;
            final RalveBexFindPharmaciesResult wrapper = new RalveBexFindPharmaciesResult();
            // The wrapper is first given an empty result; only once that completes is the single
            // pharmacy set and selected, and the details screen opened with it.
            wrapper.setPharmaciesResult(new Results.PharmaciesResult(), true, new RalveBexFindPharmaciesResult.SetPharmaciesCompleteListener() {
                @Override
                public void onSetPharmaciesComplete() {
                    ArrayList<Results.DrugPharmacyResult> pharmacies = new ArrayList<>();
                    pharmacies.add(pharmacy);
                    wrapper.setPharmacies(pharmacies);
                    wrapper.setSelectedPharmacy(pharmacy);
                    addFragmentOnHostingActivity(PharmacyDetailsFragment.newInstance(null, wrapper), "PharmacyDetailsFragment");
                }
            }, this);
        }
    }

    /**
     * Saves or unsaves a drug of the add-favorites list. A deleted brand cannot be saved: its info
     * icon shows why instead.
     */
    private void toggleFavorite(final Results.DrugResult drug, final int position, final boolean favorited) {
        // A deleted brand sends no request and shows the alert text that came with the drug.
        if (ResultUtils.isDrugDeletedBrand(drug)) {
            addFragmentOnHostingActivity(AlertFragment.newInstance(null, ResultUtils.BRAND_UNAVAILABLE_ADD_FAVORITE,
                    drug.alert_details, drug.alert_header), "AlertFragment");
            return;
        }
        ResponseAware<Results.GenericResult> response = new ResponseAware<Results.GenericResult>(this) {
            @Override
            public void onSuccess(Results.GenericResult result) {
                // The row changes only on a success status; any other reply leaves the saved state
                // as it was.
                if (ResultUtils.isStatusSuccess(result.status)) {
                    // The flag becomes the opposite of the state at the time of the click.
                    drug.is_favorited = !favorited;
                    RalveBexApplication.getRalveBexApplicationContext().tagEvent(
                            drug.is_favorited ? "Drug Favorite Added" : "Drug Favorite Removed",
                            TagEventUtils.getAddRemoveFavoriteDrugMap(drug.drug_name, drug.getIsBrandDrug(), getAnalyticsTag()));
                    if (mListAdapter != null) {
                        // Redraws only the clicked row, at the position captured when the button
                        // was pressed.
                        mListAdapter.notifyItemChanged(position);
                    }
                }
            }
        };
        // A drug already saved is unsaved; otherwise it is saved.
        if (favorited) {
            // Both calls use getIdForFavoriting rather than drug_id.
            RalveBexApplication.getRestApiClient().unfavoriteDrug(drug.getIdForFavoriting(), response);
        } else {
            RalveBexApplication.getRestApiClient().favoriteDrug(drug.getIdForFavoriting(), response);
        }
    }
}
