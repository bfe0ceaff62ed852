/*
 * Finds the description web view by id and stores it in the web view holder, failing binding if
 * the id is absent. Unbind clears that one reference.
 */
package com.ralvebex.android.adapters;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class ConditionDetailsAdapter$WebViewViewHolder$$ViewBinder<T extends ConditionDetailsAdapter.WebViewViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.webViewDescription = finder.castView(finder.findRequiredView(source, R.id.webview_description, "field 'webViewDescription'"), R.id.webview_description, "field 'webViewDescription'");
  }

  @Override public void unbind(T target) {
    target.webViewDescription = null;
  }
}
