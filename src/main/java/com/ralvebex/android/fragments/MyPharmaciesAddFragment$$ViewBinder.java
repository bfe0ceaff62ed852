/*
 * Connects the fragment's annotated view fields to views in an inflated layout, and clears them
 * again. bind looks up each id as an optional view, so a missing id leaves the field null instead
 * of failing, and casts the view to the field's type. unbind nulls the same five fields, so the
 * fragment holds no views after its view is torn down.
 */
package com.ralvebex.android.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TabHost;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class MyPharmaciesAddFragment$$ViewBinder<T extends MyPharmaciesAddFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.edit_search, null);
    target.mEditSearch = finder.castView(view, R.id.edit_search, "field 'mEditSearch'");
    view = finder.findOptionalView(source, R.id.dimmer, null);
    target.mDimmer = finder.castView(view, R.id.dimmer, "field 'mDimmer'");
    // The clear button field is a plain View, so the found view is assigned without a cast.
    target.mButtonClear = finder.findOptionalView(source, R.id.image_clear, null);
    view = finder.findOptionalView(source, android.R.id.tabhost, null);
    target.mTabHost = finder.castView(view, android.R.id.tabhost, "field 'mTabHost'");
    view = finder.findOptionalView(source, R.id.viewpager, null);
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
  }

  @Override
  public void unbind(T target) {
    target.mEditSearch = null;
    target.mDimmer = null;
    target.mButtonClear = null;
    target.mTabHost = null;
    target.mViewPager = null;
  }
}
