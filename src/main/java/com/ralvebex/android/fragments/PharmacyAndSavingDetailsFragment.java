/*
 * Shows two tabs for the selected pharmacy, using a TabHost only for its indicators and a
 * ViewPager for the real pages. Both pages are built from the same params and result read from the
 * arguments: a PharmacyDetailsFragment and a DrugPriceDetailsFragment. Tab and page selection are
 * kept in step both ways: a tab change moves the pager and logs a tab-toggle event, and a swipe
 * moves the tab. onCreateView finds both views and sets up the pager before the tabs, and
 * onDestroyView clears both fields. The drug getters feed the inherited contextual menu from the
 * cached params.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.TabsSectionsPagerAdapter;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.ArrayList;

/**
 * Fragment that contains information about the currently-selected pharmacy,
 * in two tabs:
 * <p/>
 * 1) The pharmacy details.
 * 2) The saving chart with the drug price details.
 */
public class PharmacyAndSavingDetailsFragment extends ContextualMenuHandlingFragment implements TabHost.OnTabChangeListener, TabHost.TabContentFactory
{

	/**
	 * Index 0 is the pharmacy details tab, the first entry of TITLES.
	 */
	private static final int DEFAULT_TAB_INDEX = 0;

	/**
	 * TITLES and IMAGES are indexed in parallel by tab position and must keep the same length and
	 * order as the two pages added in onFragmentsFilled.
	 */
	private static final int[] TITLES = { R.string.label_tab_pharmacy_details, R.string.label_tab_saving_chart};
	private static final int[] IMAGES = { R.drawable.context_icon_location_view, R.drawable.context_icon_chart_view};

	public static final String FRAGMENT_TAG = "PharmacyAndSavingDetailsFragment";

	private TabHost mTabHost;
	private ViewPager mViewPager;

	/**
	 * Created once in onCreate and added to each new pager in initViewPager.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	@Nullable
	private RalveBexFindDrugPharmaciesParams mFindPharmaciesParams;

	@Nullable
	private RalveBexFindPharmaciesResult mFindPharmaciesResult;

	/**
	 * Reads the params from the arguments on first use and caches them, returning null when the
	 * argument is absent.
	 */
	@Nullable
	private RalveBexFindDrugPharmaciesParams getFindPharmaciesParams() {
		if (mFindPharmaciesParams == null) {
			mFindPharmaciesParams = getArguments().getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS");
		}

		return mFindPharmaciesParams;
	}

	private void initViewPager() {
		// The child fragment manager makes both pages children of this fragment; they are added in
		// the same order as TITLES.
		TabsSectionsPagerAdapter tabsSectionsPagerAdapter = new TabsSectionsPagerAdapter(getActivity(), getChildFragmentManager(), TITLES)
		{
			@Override
			public void onFragmentsFilled(ArrayList<Fragment> fragments) {
				fragments.add(PharmacyDetailsFragment.newInstance(getFindPharmaciesParams(), mFindPharmaciesResult));
				fragments.add(DrugPriceDetailsFragment.newInstance(getFindPharmaciesParams(), mFindPharmaciesResult, false));
			}
		};

		mViewPager.setAdapter(tabsSectionsPagerAdapter);
		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
	}

	/**
	 * Inflated with no parent because the TabHost attaches the indicator view itself; position 1,
	 * for example, gives the saving-chart title and the chart icon.
	 */
	private View makeIndicator(int position) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.tab_indicator, null);

		final TextView textView = (TextView) view.findViewById(R.id.tab_indicator_title);
		textView.setText(TITLES[position]);

		final ImageView imageView = (ImageView) view.findViewById(R.id.tab_indicator_image);
		imageView.setImageResource(IMAGES[position]);

		return view;
	}

	public static PharmacyAndSavingDetailsFragment newInstance(RalveBexFindDrugPharmaciesParams findPharmaciesParams, RalveBexFindPharmaciesResult findPharmaciesResult) {
		final PharmacyAndSavingDetailsFragment fragment = new PharmacyAndSavingDetailsFragment();
		final Bundle args = new Bundle();
		args.putParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS", findPharmaciesParams);
		args.putSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT", findPharmaciesResult);
		fragment.setArguments(args);
		return fragment;
	}

	private void setupTabs() {

		// setup() is required before addTab when the TabHost is found with findViewById rather
		// than through a TabActivity.
		mTabHost.setup();

		int position = 0;

		// The position is counted by hand because the for-each loop gives no index; each tab's tag
		// is its title string.
		for (int title : TITLES) {
			View indicator = makeIndicator(position);
			mTabHost.addTab(mTabHost.newTabSpec(getString(title)).setIndicator(indicator).setContent(this));
			position++;
		}

		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(DEFAULT_TAB_INDEX);
	}

	@Override
	public View createTabContent(String tag) {
		// Each tab gets an empty placeholder view, because the visible content lives in the
		// ViewPager.
		return new View(getActivity());
	}

	@Override
	public String getAnalyticsTag() {
		return "Location Details";
	}

	@Nullable
	@Override
	protected String getDrugId() {
		// These three getters read the cached field and fall back to null, or to false for
		// isBrandDrug, when the params or their drug are missing.
		return mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().id : null;
	}

	@Nullable
	@Override
	protected String getDrugName() {
		return mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().name : null;
	}

	@Override
	protected boolean getIsBrandDrug() {
		return mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().isBrandDrug : false;
	}

	@Override
	public int getTitleResId() {
		return R.string.label_tab_pharmacy_details;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which asks for the drug id.
		mFindPharmaciesParams = getFindPharmaciesParams();
		mFindPharmaciesResult = (RalveBexFindPharmaciesResult) getArguments().getSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT");
		super.onCreate(savedInstanceState);

		// Moves the tab only when it differs from the swiped page, so this listener and
		// onTabChanged do not keep calling each other.
		mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position) {
				if (mTabHost.getCurrentTab() != position) {
					mTabHost.setCurrentTab(position);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_pharmacy_and_saving_details, container, false);

		// find the tab host
		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);

		// Get the view pager that will allow the user to swipe between fragments
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

		// Set up the page view.
		initViewPager();

		setupTabs();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// see if we need to show App Guide
		if (!PreferencesHelper.getUserHasSeenAppGuide(AppGuideFragment.APP_GUIDE_INSTANCE_CONTEXT_MENU)
			  && getHostingActivity() != null && !hasSavedInstanceState) {

			// Skipped when hasSavedInstanceState is true or no hosting activity is present.
			AppGuideFragment appGuide = AppGuideFragment.newInstance(AppGuideFragment.APP_GUIDE_INSTANCE_CONTEXT_MENU);
			appGuide.show(getHostingActivity().getSupportFragmentManager(), AppGuideFragment.FRAGMENT_TAG);

			// Marked as seen as soon as it is shown, so later resumes skip it even if the user
			// never interacts with it.
			PreferencesHelper.setUserHasSeenAppGuide(AppGuideFragment.APP_GUIDE_INSTANCE_CONTEXT_MENU, true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulled because the view hierarchy is gone; onCreateView finds both again for the next
		// view.
		mTabHost = null;
		mViewPager = null;
	}

	@Override
	public void onTabChanged(String tabId) {

		// Acts only when pager and tab disagree, so only tab taps are logged: a swipe to page 1
		// already set the tab to 1 through onPageSelected, so both read 1 here. Index 0 logs
		// "Location Details", any other index "Price Details".
		if (mViewPager.getCurrentItem() != mTabHost.getCurrentTab()) {
			mViewPager.setCurrentItem(mTabHost.getCurrentTab());

			if (mViewPager.getCurrentItem() == 0) {
				RalveBexApplication.getRalveBexApplicationContext().tagEvent(
					"Tab Toggle", TagEventUtils.getTabToggleMap("Location Details", "Location Details"));
			}
			else {
				RalveBexApplication.getRalveBexApplicationContext().tagEvent(
					"Tab Toggle", TagEventUtils.getTabToggleMap("Location Details", "Price Details"));
			}
		}
	}
}
