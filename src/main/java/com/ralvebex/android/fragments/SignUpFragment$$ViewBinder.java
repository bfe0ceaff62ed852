/*
 * Binds the sign-up screen's email field, password field and show-password button by looking each
 * view up as optional, so a view missing from the layout leaves its field null instead of failing.
 */
package com.ralvebex.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class SignUpFragment$$ViewBinder<T extends SignUpFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.edit_email, null);
    target.mEditEmail = finder.castView(view, R.id.edit_email, "field 'mEditEmail'");
    view = finder.findOptionalView(source, R.id.edit_password, null);
    target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
    view = finder.findOptionalView(source, R.id.button_show_password, null);
    target.mButtonShowPassword = finder.castView(view, R.id.button_show_password, "field 'mButtonShowPassword'");
  }

  /**
   * Dropping all three references lets the fragment let go of its destroyed view.
   */
  @Override public void unbind(T target) {
    target.mEditEmail = null;
    target.mEditPassword = null;
    target.mButtonShowPassword = null;
  }
}
