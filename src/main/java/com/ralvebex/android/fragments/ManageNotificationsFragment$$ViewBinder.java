/*
 * Binds the optional dimmer frame to the notifications fragment's field after inflation and clears
 * it on unbind. A missing view leaves the field null.
 */
package com.ralvebex.android.fragments;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class ManageNotificationsFragment$$ViewBinder<T extends ManageNotificationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mDimmer = finder.castView(finder.findOptionalView(source, R.id.dimmer, null), R.id.dimmer, "field 'mDimmer'");
  }

  @Override public void unbind(T target) {
    target.mDimmer = null;
  }
}
