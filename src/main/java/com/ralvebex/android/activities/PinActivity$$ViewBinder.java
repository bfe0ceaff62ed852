/*
 * Binds PinActivity's four annotated view fields to views found by id in the given source. bind
 * looks up each view as required and casts it where the field is typed, and ButterKnife fails with
 * the given field description when a view is missing. unbind sets all four fields back to null.
 */
package com.ralvebex.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class PinActivity$$ViewBinder<T extends PinActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_view, "field 'mContentView'");
    target.mContentView = view;
    view = finder.findRequiredView(source, R.id.pin_entry_view, "field 'mPinView'");
    target.mPinView = finder.castView(view, R.id.pin_entry_view, "field 'mPinView'");
    view = finder.findRequiredView(source, R.id.label_title, "field 'mTitleLabel'");
    target.mTitleLabel = finder.castView(view, R.id.label_title, "field 'mTitleLabel'");
    view = finder.findRequiredView(source, R.id.label_error_message, "field 'mErrorLabel'");
    target.mErrorLabel = finder.castView(view, R.id.label_error_message, "field 'mErrorLabel'");
  }

  @Override public void unbind(T target) {
    target.mContentView = null;
    target.mPinView = null;
    target.mTitleLabel = null;
    target.mErrorLabel = null;
  }
}
