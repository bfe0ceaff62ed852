package com.ralvebex.android.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Can be used for generic tabs whose fragments are supplied by a subclass through
 * onFragmentsFilled.
 */
public abstract class TabsSectionsPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final Context mContext;
    /**
     * String resource ids, one per tab; there must be at least as many as fragments.
     */
    private final int[] mTitles;

    public TabsSectionsPagerAdapter(Context context, FragmentManager fm, int[] titles) {
        super(fm);
        mTitles = titles;
        mContext = context;
        // This calls onFragmentsFilled before the subclass constructor body runs, so subclass
        // fields are still unset then.
        refill();
    }

    /**
     * Clears the current list of fragments and refills it with onFragmentsFilled
     */
    private void refill() {
        mFragments.clear();
        onFragmentsFilled(mFragments);
        notifyDataSetChanged();
    }

    public void clear() {
        mFragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments no longer in the list are reported as POSITION_NONE
        int index = mFragments.indexOf(object);
        // POSITION_NONE makes the pager drop the page, for example after clear().
        return -1 == index ? POSITION_NONE : index;
    }

    /**
     * Called when a subclass should fill the given fragments list.
     */
    public abstract void onFragmentsFilled(ArrayList<Fragment> fragments);

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTitles[position]);
    }
}
