/*
 * Fills the three view fields of a DrugLogoViewHolder from a view tree and clears them again. bind
 * looks up each view by resource id through the ButterKnife finder and casts the name and logo
 * views to their field types. unbind sets all three fields to null.
 */
package com.ralvebex.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class PriceListAdapter$DrugLogoViewHolder$$ViewBinder<T extends PriceListAdapter.DrugLogoViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label_drug_name, "field 'mViewMedName'");
    target.mViewMedName = finder.castView(view, R.id.label_drug_name, "field 'mViewMedName'");
    view = finder.findRequiredView(source, R.id.image_drug_logo, "field 'mImageDrugLogo'");
    target.mImageDrugLogo = finder.castView(view, R.id.image_drug_logo, "field 'mImageDrugLogo'");
    // mContainerTitle is declared as a plain View, so the found view is assigned as is, with no
    // cast.
    view = finder.findRequiredView(source, R.id.container_title, "field 'mContainerTitle'");
    target.mContainerTitle = view;
  }

  @Override
  public void unbind(T target) {
    target.mViewMedName = null;
    target.mImageDrugLogo = null;
    target.mContainerTitle = null;
  }
}
