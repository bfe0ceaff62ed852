/*
 * Copies views from a layout into the sign-in fragment's fields, looked up by resource id, and
 * clears them again. findOptionalView is used for every id, so a missing view leaves its field
 * null instead of failing, which matches the @Nullable fields. unbind resets all five fields to
 * null.
 */
package com.ralvebex.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class SignInFragment$$ViewBinder<T extends SignInFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.edit_email, null);
    target.mEditEmail = finder.castView(view, R.id.edit_email, "field 'mEditEmail'");
    view = finder.findOptionalView(source, R.id.edit_password, null);
    target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
    view = finder.findOptionalView(source, R.id.image_clear, null);
    // The clear control is stored as a plain View, so no cast is needed here.
    target.mButtonClear = view;
    view = finder.findOptionalView(source, R.id.button_show_password, null);
    target.mButtonShowPassword = finder.castView(view, R.id.button_show_password, "field 'mButtonShowPassword'");
    view = finder.findOptionalView(source, R.id.dimmer, null);
    target.mDimmer = finder.castView(view, R.id.dimmer, "field 'mDimmer'");
  }

  @Override public void unbind(T target) {
    target.mEditEmail = null;
    target.mEditPassword = null;
    target.mButtonClear = null;
    target.mButtonShowPassword = null;
    target.mDimmer = null;
  }
}
