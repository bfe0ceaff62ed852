/*
 * Fills the security row holder's title label and on/off switch from the row view by id. Each
 * lookup is required, so a missing id fails binding with the field's name. Unbind sets both fields
 * back to null.
 */
package com.ralvebex.android.adapters;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class AppSecurityListAdapter$ViewHolder$$ViewBinder<T extends AppSecurityListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.labelTitle = finder.castView(finder.findRequiredView(source, R.id.label_title, "field 'labelTitle'"), R.id.label_title, "field 'labelTitle'");
    target.enabledSwitch = finder.castView(finder.findRequiredView(source, R.id.switch_enabled, "field 'enabledSwitch'"), R.id.switch_enabled, "field 'enabledSwitch'");
  }

  @Override public void unbind(T target) {
    target.labelTitle = null;
    target.enabledSwitch = null;
  }
}
