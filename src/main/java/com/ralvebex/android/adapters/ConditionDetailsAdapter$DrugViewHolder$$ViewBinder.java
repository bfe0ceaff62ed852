/*
 * Fills the five views of a condition-details drug row into the DrugViewHolder fields by id: the
 * rating view, the brand and generic-name labels, the price label and the info button. Each lookup
 * is required, so a missing id fails binding with the field's name. Unbind sets all five fields
 * back to null so the holder no longer refers to the row's views.
 */
package com.ralvebex.android.adapters;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class ConditionDetailsAdapter$DrugViewHolder$$ViewBinder<T extends ConditionDetailsAdapter.DrugViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.drugRating = finder.castView(finder.findRequiredView(source, R.id.view_drug_rating, "field 'drugRating'"), R.id.view_drug_rating, "field 'drugRating'");
    target.titleLabel = finder.castView(finder.findRequiredView(source, R.id.label_brand, "field 'titleLabel'"), R.id.label_brand, "field 'titleLabel'");
    target.subtitleLabel = finder.castView(finder.findRequiredView(source, R.id.label_generic_name, "field 'subtitleLabel'"), R.id.label_generic_name, "field 'subtitleLabel'");
    target.priceLabel = finder.castView(finder.findRequiredView(source, R.id.label_price, "field 'priceLabel'"), R.id.label_price, "field 'priceLabel'");
    target.infoButton = finder.castView(finder.findRequiredView(source, R.id.button_info, "field 'infoButton'"), R.id.button_info, "field 'infoButton'");
  }

  @Override public void unbind(T target) {
    target.drugRating = null;
    target.titleLabel = null;
    target.subtitleLabel = null;
    target.priceLabel = null;
    target.infoButton = null;
  }
}
