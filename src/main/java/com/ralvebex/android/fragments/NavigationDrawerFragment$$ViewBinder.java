/*
 * Binds the sign-in/out button and the user name and email labels of a NavigationDrawerFragment to
 * views in source by resource id, and unbind sets them back to null. Each lookup is optional, so a
 * layout without one of these ids leaves that field null instead of failing.
 */
package com.ralvebex.android.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class NavigationDrawerFragment$$ViewBinder<T extends NavigationDrawerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.button_sign_in_out, null);
    target.mButtonSignInOut = finder.castView(view, R.id.button_sign_in_out, "field 'mButtonSignInOut'");
    view = finder.findOptionalView(source, R.id.label_user_name, null);
    target.mLabelUserName = finder.castView(view, R.id.label_user_name, "field 'mLabelUserName'");
    view = finder.findOptionalView(source, R.id.label_user_email, null);
    target.mLabelUserEmail = finder.castView(view, R.id.label_user_email, "field 'mLabelUserEmail'");
  }

  @Override public void unbind(T target) {
    target.mButtonSignInOut = null;
    target.mLabelUserName = null;
    target.mLabelUserEmail = null;
  }
}
