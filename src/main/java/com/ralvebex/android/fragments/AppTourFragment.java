/*
 * Presents a swipeable app tour with a row of circle indicators that tracks the selected page. On
 * first run it also shows buttons to leave for the main screen or start sign up. The first-run
 * flag is read from the arguments in onCreate and must be set before onCreateView, because it
 * decides the page count (5 or 4), each page's content and whether the buttons appear. The
 * page-change listener keeps the furthest page reached, and onDestroy reports it with the page
 * total as an analytics event.
 */
package com.ralvebex.android.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.TagEventUtils;

/**
 * Fragment presenting a view pager to navigate through application tour screens
 */
public class AppTourFragment extends HostingActivityAccessorFragment {

    /**
     * Fragment tag
     */
    public static final String FRAGMENT_TAG = "AppTourFragment";

    /**
     * Argument key for the first run flag
     */
    private static final String EXTRA_FIRST_RUN = "com.ralvebex.android.EXTRA.FIRST_RUN";

    /**
     * Number of Application Tour screens
     */
    private static final int SCREENS_TOTAL_COUNT = 4;

    /**
     * Number of Application Tour screens at the first run
     */
    private static final int SCREENS_TOTAL_COUNT_FIRST_RUN = 5;

    /**
     * Indicates if it's the first run
     */
    private boolean mFirstRun;

    /**
     * Container for page indicators
     */
    private LinearLayout mContainerProgress;

    /**
     * Pager adapter that provides the pages to the view pager
     */
    private ScreenSlidePagerAdapter mPagerAdapter;

    /**
     * Max reached slide, count from 0
     */
    private int mMaxReachedSlide = 0;

    /**
     * Constructor
     */
    public AppTourFragment() {
        // Fragments need a public no-argument constructor so the framework can re-create them;
        // callers should use newInstance so the arguments are set.
        super();
    }

    /**
     * Create a new instance of AppTourFragment
     *
     * @param firstRun denotes the first application tour run
     * @return A new instance of AppTourFragment
     */
    public static AppTourFragment newInstance(boolean firstRun) {
        // The flag travels in the arguments bundle so it survives fragment re-creation; onCreate
        // reads it back.
        final AppTourFragment fragment = new AppTourFragment();
        final Bundle args = new Bundle();
        args.putBoolean(EXTRA_FIRST_RUN, firstRun);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getAnalyticsTag() {
        return "Application Tour";
    }

    @Override
    public int getTitleResId() {
        return R.string.app_name;
    }

    /**
     * @see android.support.v4.view.ViewPager.OnPageChangeListener
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The indicator follows the current page, but the high-water mark only rises: visiting
            // pages 0, 1, 2, then back to 1 leaves mMaxReachedSlide at 2.
            setProgress(position);
            if (position > mMaxReachedSlide) {
                mMaxReachedSlide = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Sets the selecting item in top pagination view
     *
     * @param position Item location
     */
    private void setProgress(int position) {
        // Repaints every circle so only the one at position is white; needs mContainerProgress,
        // which is null between onDestroyView and the next onCreateView.
        for (int i = 0; i < mContainerProgress.getChildCount(); i++) {
            // Set background based on position
            mContainerProgress.getChildAt(i).setBackgroundResource(((i == position) ?
                    R.drawable.background_circle_white :
                    R.drawable.background_circle_blue_progress));
        }
    }

    /**
     * Sets progress bar circle views
     */
    private void setupProgressBar() {
        // getDimension returns pixels as a float; the cast truncates any fraction.
        final int circleSize = (int) getResources().getDimension(R.dimen.app_tour_progress_circle_size);
        final int margin = (int) getResources().getDimension(R.dimen.app_tour_progress_circle_margin);

        // One LayoutParams instance is shared by all circles; the margin on both sides puts 2 *
        // margin between neighbours.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circleSize, circleSize);
        params.setMargins(margin, 0, margin, 0);

        // Add views to progress bar
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // One circle per adapter page, so there are 5 on first run and 4 otherwise; the first
            // is white because the pager starts on page 0.
            final View v = new View(getHostingActivity());

            v.setMinimumHeight(circleSize);
            v.setMinimumWidth(circleSize);
            v.setLayoutParams(params);

            // Set background based on position
            if (i == 0) {
                v.setBackgroundResource(R.drawable.background_circle_white);
            } else {
                v.setBackgroundResource(R.drawable.background_circle_blue_progress);
            }

            mContainerProgress.addView(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Requires the arguments set by newInstance; a bundle without the key yields false, i.e.
        // the four-page tour.
        mFirstRun = args.getBoolean(EXTRA_FIRST_RUN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_app_tour, container, false);

        final ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // Keeping up to 3 pages on each side alive means that with 4 pages all stay built, and
        // with 5 only the last waits until the user moves off page 0.
        viewPager.setOffscreenPageLimit(3);
        mPagerAdapter = new ScreenSlidePagerAdapter();
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(mOnPageChangeListener);

        mContainerProgress = (LinearLayout) v.findViewById(R.id.container_progress);
        LinearLayout containerButtons = (LinearLayout) v.findViewById(R.id.container_buttons);

        // Only the first run makes the button row visible; otherwise it keeps the visibility given
        // in the layout.
        if (mFirstRun) {
            containerButtons.setVisibility(View.VISIBLE);

            Button buttonClose = (Button) v.findViewById(R.id.button_close);
            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finishing the host after starting the main screen keeps Back from returning
                    // to the tour.
                    Interaction.startMainActivity(getActivity());
                    getActivity().finish();
                }
            });

            Button buttonRegister = (Button) v.findViewById(R.id.button_register);
            buttonRegister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DebugUtils.log_i(FRAGMENT_TAG, "Signing up...");

                    // The sign-up prompt opens on top without finishing the host, so the tour
                    // stays underneath; this fragment's analytics tag is passed along.
                    Interaction.startActionPromptActivity(getActivity(), ActionPromptActivity.CONTENT_TYPE_SIGN_UP, true, getAnalyticsTag());
                }
            });

            DebugUtils.setDebugContentDescription(buttonClose, "button_close");
            DebugUtils.setDebugContentDescription(buttonRegister, "button_register");
        }

        // Must run after mPagerAdapter is assigned, because the number of circles comes from
        // getCount.
        setupProgressBar();

        DebugUtils.setDebugContentDescription(mContainerProgress, "container_progress");

        return v;
    }

    /**
     * Adds one to the zero-based index to count screens seen: reaching index 2 on first run
     * reports 3 of 5. The total uses the same constants as getCount.
     */
    @Override
    public void onDestroy() {
        // Tag maximum reached slide
        RalveBexApplication.getRalveBexApplicationContext()
                .tagEvent("App Tour Views", TagEventUtils.getAppTourViewMap(mFirstRun, mMaxReachedSlide + 1,
                        mFirstRun ? SCREENS_TOTAL_COUNT_FIRST_RUN : SCREENS_TOTAL_COUNT));

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        mContainerProgress = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the tour from another screen is counted again.
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    /**
     * A simple pager adapter that provides the application tour screens.
     */
    private class ScreenSlidePagerAdapter extends PagerAdapter {
        /**
         * Page indices as given by the pager; FIFTH_SCREEN is matched only in the first-run
         * switch.
         */
        private static final int FIRST_SCREEN = 0;
        private static final int SECOND_SCREEN = 1;
        private static final int THIRD_SCREEN = 2;
        private static final int FOURTH_SCREEN = 3;
        private static final int FIFTH_SCREEN = 4;

        /**
         * Returns item at <code>position</code> within the <code>container</code>
         */
        private View getContainerItem(ViewGroup container, int position) {
            // Each call inflates a fresh page. On first run, page 0 shows only tour_0 with its
            // text hidden, and every later page n shows the image and label that page n - 1 shows
            // on other runs.
            final FragmentsStackHostingActivity activity = getHostingActivity();
            assert activity != null : "AppTourFragment: hosting activity unexpectedly null";

            // Create newly inflated view
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.view_app_tour_content, container, false);

            final TextView tv = (TextView) layout.findViewById(R.id.text);
            final ImageView iv = (ImageView) layout.findViewById(R.id.image);
            DebugUtils.setDebugContentDescription(tv, "label_tour_screen");
            DebugUtils.setDebugContentDescription(iv, "image_tour_screen");

            // Recycle the bitmap of any drawable already set on the image view
            if ((iv.getDrawable() != null) && (((BitmapDrawable) iv.getDrawable()).getBitmap() != null)) {
                ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
                System.gc();
            }

            // A position without a case returns the page as inflated, with no text or image set
            // here.
            if (mFirstRun) {
                switch (position) {
                    case FIRST_SCREEN:
                        tv.setVisibility(View.GONE);
                        iv.setImageResource(R.drawable.tour_0);
                        break;
                    case SECOND_SCREEN:
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(R.string.label_app_tour_screen_1);
                        iv.setImageResource(R.drawable.tour_1);
                        break;
                    case THIRD_SCREEN:
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(R.string.label_app_tour_screen_2);
                        iv.setImageResource(R.drawable.tour_2);
                        break;
                    case FOURTH_SCREEN:
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(R.string.label_app_tour_screen_3);
                        iv.setImageResource(R.drawable.tour_3);
                        break;
                    case FIFTH_SCREEN:
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(R.string.label_app_tour_screen_4);
                        iv.setImageResource(R.drawable.tour_4);
                        break;
                }

            } else {
                // Positions 0 to 3 map to screens 1 to 4; getCount returns 4 here, so no fifth
                // case is needed.
                switch (position) {
                    case FIRST_SCREEN:
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(R.string.label_app_tour_screen_1);
                        iv.setImageResource(R.drawable.tour_1);
                        break;
                    case SECOND_SCREEN:
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(R.string.label_app_tour_screen_2);
                        iv.setImageResource(R.drawable.tour_2);
                        break;
                    case THIRD_SCREEN:
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(R.string.label_app_tour_screen_3);
                        iv.setImageResource(R.drawable.tour_3);
                        break;
                    case FOURTH_SCREEN:
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(R.string.label_app_tour_screen_4);
                        iv.setImageResource(R.drawable.tour_4);
                        break;
                }
            }

            // Tags the page with its index, e.g. "tour_screen_position_2", so the debug helper can
            // tell pages apart.
            DebugUtils.setDebugContentDescription(layout, "tour_screen_position_" + Integer.toString(position));
            return layout;
        }

        @Override
        public int getCount() {
            // This count drives both the pager and the number of indicator circles built in
            // setupProgressBar.
            return (mFirstRun) ? SCREENS_TOTAL_COUNT_FIRST_RUN : SCREENS_TOTAL_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is the key object, which is why isViewFromObject can compare by
            // identity.
            final View v = getContainerItem(container, position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view returned by instantiateItem; the cast expects
            // view_app_tour_content's root to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity holds because instantiateItem returns the added view as its own key.
            return view == object;
        }
    }
}
