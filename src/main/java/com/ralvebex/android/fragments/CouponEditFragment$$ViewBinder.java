/*
 * Binds the optional dimmer view from the inflated layout into the fragment's mDimmer field, and
 * sets that field back to null on unbind.
 */
package com.ralvebex.android.fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

// Generated code from Butter Knife. Do not modify!
public class CouponEditFragment$$ViewBinder<T extends CouponEditFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This is an optional lookup, so a layout with no dimmer leaves mDimmer null instead of
    // failing.
    view = finder.findOptionalView(source, R.id.dimmer, null);
    target.mDimmer = finder.castView(view, R.id.dimmer, "field 'mDimmer'");
  }

  @Override public void unbind(T target) {
    target.mDimmer = null;
  }
}
