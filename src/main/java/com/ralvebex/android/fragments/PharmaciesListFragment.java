/*
 * Shows the pharmacy results for one search in a RecyclerView backed by PriceListAdapter, starting
 * from the params and result passed in through the arguments. On attach it finds the
 * PharmaciesFragment in the activity and holds it only through a weak reference. It passes that
 * same parent to the adapter and to the sort dialog opened on item click. The watcher callbacks
 * form a load cycle: onPharmaciesRequested sets mIsLoadingPharmacies, and
 * onPharmaciesListRetrieved or onPharmaciesListError clears it, with the retrieved result
 * replacing the stored one and reloading. The flag lets a fragment that was hidden when loading
 * began dim itself once it becomes visible.
 */
package com.ralvebex.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.PriceListAdapter;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.interfaces.OnItemClickListener;
import com.ralvebex.android.interfaces.PharmaciesListUpdater;
import com.ralvebex.android.interfaces.PharmaciesListWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the pharmacy price list and reacts to the load callbacks from the parent PharmaciesFragment
 * by dimming, undimming and showing or hiding the "no pharmacies" message.
 */
public class PharmaciesListFragment extends HostingActivityAccessorFragment implements PharmaciesListWatcher
{

	public static final String FRAGMENT_TAG = "PharmaciesListFragment";

	/**
	 * Nullable because the dimmer is bound as an optional view, so a layout without R.id.dimmer
	 * leaves it null; unbinding in onDestroyView also resets it to null.
	 */
	@Nullable
	@Bind(R.id.dimmer)
	FrameLayout mDimmer;

	private RalveBexFindDrugPharmaciesParams mFindPharmaciesParams;
	private RalveBexFindPharmaciesResult mFindPharmaciesResult;

	/**
	 * True from onPharmaciesRequested until onPharmaciesListRetrieved or onPharmaciesListError;
	 * setUserVisibleHint reads it to dim the screen late.
	 */
	private boolean mIsLoadingPharmacies;
	/**
	 * Copy of the current result's pharmacies, used here only to decide whether the empty-results
	 * message is shown.
	 */
	private ArrayList<Results.DrugPharmacyResult> mResultsList;
	private PriceListAdapter mListAdapter;

	/**
	 * Readers check both the reference and get() for null, since the parent can be gone.
	 */
	@Nullable
	public WeakReference<PharmaciesListUpdater> mUpdater;

	/**
	 * Takes the first PharmaciesFragment found; if none is attached, mUpdater keeps its previous
	 * value. Because this runs on each attach, a recreated list fragment puts itself into the
	 * parent's mListFragment again.
	 */
	private void handleAttach() {
		for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PharmaciesFragment) {
				mUpdater = new WeakReference<PharmaciesListUpdater>((PharmaciesFragment) fragment);
				// The adapter only exists after onCreateView, so on first attach this is skipped
				// and onCreateView copies the updater instead.
				if (mListAdapter != null) {
					mListAdapter.mUpdater = new WeakReference<PharmaciesListUpdater>((PharmaciesFragment) fragment);
				}
				((PharmaciesFragment) fragment).mListFragment = this;
				break;
			}
		}
	}

	/**
	 * The bundle keys must match the ones read in onCreate.
	 */
	public static PharmaciesListFragment newInstance(RalveBexFindDrugPharmaciesParams drugPharmaciesParams, RalveBexFindPharmaciesResult findPharmaciesResult) {
		final PharmaciesListFragment fragment = new PharmaciesListFragment();
		final Bundle args = new Bundle();
		args.putParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS", drugPharmaciesParams);
		args.putSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT", findPharmaciesResult);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A null result, or a result with a null pharmacies list, becomes an empty list and shows the
	 * no-pharmacies message; a result holding three pharmacies gives a list of size three and
	 * hides it. The adapter is updated only once the view has been created.
	 */
	private void reloadData() {
		restore(mDimmer);

		if (mFindPharmaciesResult != null && mFindPharmaciesResult.getPharmacies() != null) {
			mResultsList = new ArrayList<>(mFindPharmaciesResult.getPharmacies());
		}
		else {
			mResultsList = new ArrayList<>();
		}

		if (mListAdapter != null) {
			mListAdapter.setFindParmaciesParamsAndResult(mFindPharmaciesParams, mFindPharmaciesResult);
		}

		if (mResultsList == null || mResultsList.size() == 0) {
			setNoPharmaciesErrorVisible(true);
		}
		else {
			setNoPharmaciesErrorVisible(false);
		}
	}

	/**
	 * Does nothing while there is no view or when the layout lacks the message view; hiding uses
	 * GONE so the message takes no space.
	 */
	private void setNoPharmaciesErrorVisible(boolean isVisible) {
		if (getView() != null) {
			View pharmknowPharmaciesInRegionErrorView = getView().findViewById(R.id.text_no_pharmacies_this_map_location);
			if (pharmknowPharmaciesInRegionErrorView != null) {
				if (isVisible) {
					pharmknowPharmaciesInRegionErrorView.setVisibility(View.VISIBLE);
				}
				else {
					pharmknowPharmaciesInRegionErrorView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public String getAnalyticsTag() {
		return "Drug Prices";
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		handleAttach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the arguments set by newInstance; without them getArguments() returns null and
		// this throws.
		mFindPharmaciesParams =
			  getArguments().getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS");

		mFindPharmaciesResult =
			  (RalveBexFindPharmaciesResult) getArguments().getSerializable(
					"com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_pharmacies_list, container, false);
		ButterKnife.bind(this, view);

		final RecyclerView recyclerView = ButterKnife.findById(view, R.id.recyclerview);

		// A fresh view starts from an empty list; reloadData fills it after the next retrieved
		// result.
		mResultsList = new ArrayList<>();

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mListAdapter = new PriceListAdapter(this);
		mListAdapter.setFindParmaciesParamsAndResult(mFindPharmaciesParams, mFindPharmaciesResult);

		// link the adapter to the parent fragment listener
		if(mUpdater != null && mUpdater.get() != null) {
			// A new weak reference to the same parent; if the parent is gone, the adapter gets
			// null rather than an empty reference.
			mListAdapter.mUpdater = new WeakReference<PharmaciesListUpdater>(mUpdater.get());
		}
		else {
			mListAdapter.mUpdater = null;
		}

		mListAdapter.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(int position) {

				SortPharmaciesFragment sort = SortPharmaciesFragment.newInstance();
				// The sort dialog is shown only while a hosting activity with a fragment manager
				// is available, and it gets the same parent updater as the adapter.
				if (getHostingActivity() != null && getHostingActivity().getSupportFragmentManager() != null) {

					if(mUpdater != null && mUpdater.get() != null) {
						sort.mUpdater = new WeakReference<PharmaciesListUpdater>(mUpdater.get());
					}
					else {
						sort.mUpdater = null;
					}

					sort.show(getHostingActivity().getSupportFragmentManager(), "sort_pharmacies");
				}
			}
		});

		recyclerView.setAdapter(mListAdapter);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding sets mDimmer to null, so dim and restore calls after this point receive null.
		ButterKnife.unbind(this);
	}

	@Override
	public void onPharmaciesListError(@Nullable List<String> errors, @Nullable Map<String, List<String>> fieldErrors, @Nullable Map<String, String> fieldErrorsMessages) {
		// The last result and the message state are kept; only the loading flag and the dimmer are
		// reset.
		mIsLoadingPharmacies = false;
		restore(mDimmer);
	}

	@Override
	public void onPharmaciesListRetrieved(RalveBexFindPharmaciesResult result) {
		mIsLoadingPharmacies = false;
		// Replaces the stored result, which a newly built adapter in onCreateView also receives;
		// the arguments themselves are not changed.
		mFindPharmaciesResult = result;
		reloadData();
	}

	@Override
	public void onPharmaciesRequested() {
		mIsLoadingPharmacies = true;

		// If this fragment is the visible one, lock down the UI - otherwise, we'll display all correct
		// data as soon as it is visible, and only if we're still loading the pharmacy data will we dim screen
		if(getUserVisibleHint()) {
			dim(mDimmer);
		}
		// The message is hidden during loading even when this fragment is not visible, and
		// reloadData decides it again when the result arrives.
		setNoPharmaciesErrorVisible(false);
	}

	@Override
	public void onPharmaciesWait(@NonNull String message) {
		updateProgressDialogText(message);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen to analytics under getAnalyticsTag() each time the fragment resumes.
		RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
	}

	@Override
	public void onSortOrFiltersChanged() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if(isVisibleToUser) {
			// Ensure that the UI reflects whether or not we're still loading pharmacy data now that this
			// fragment is in focus
			if(mIsLoadingPharmacies) {
				dim(mDimmer);
			}
		}
	}
}
