/*
 * Binds the one section-title field of a SectionHeaderViewHolder to the view with id label_title,
 * cast to its declared type, and clears that field to null in unbind.
 */
package com.ralvebex.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class PriceListAdapter$SectionHeaderViewHolder$$ViewBinder<T extends PriceListAdapter.SectionHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label_title, "field 'mLabelSectionTitle'");
    target.mLabelSectionTitle = finder.castView(view, R.id.label_title, "field 'mLabelSectionTitle'");
  }

  @Override
  public void unbind(T target) {
    target.mLabelSectionTitle = null;
  }
}
