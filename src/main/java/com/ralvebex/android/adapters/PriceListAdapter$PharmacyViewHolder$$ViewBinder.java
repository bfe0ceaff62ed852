/*
 * Connects the seven view fields of a PharmacyViewHolder to views found by resource id under the
 * given source, and drops all seven references in unbind. bind repeats one pattern per field: find
 * the required view, then cast it to the field's declared type. findRequiredView fails with the
 * quoted field description when a view is absent, so the row layout must contain every id listed
 * here.
 */
package com.ralvebex.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class PriceListAdapter$PharmacyViewHolder$$ViewBinder<T extends PriceListAdapter.PharmacyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label_name, "field 'labelName'");
    target.labelName = finder.castView(view, R.id.label_name, "field 'labelName'");
    view = finder.findRequiredView(source, R.id.label_distance, "field 'labelDistance'");
    target.labelDistance = finder.castView(view, R.id.label_distance, "field 'labelDistance'");
    // The container_price id maps to labelContainerPrice, a LinearLayout, so this cast yields a
    // layout rather than a text view.
    view = finder.findRequiredView(source, R.id.container_price, "field 'labelContainerPrice'");
    target.labelContainerPrice = finder.castView(view, R.id.container_price, "field 'labelContainerPrice'");
    view = finder.findRequiredView(source, R.id.label_price, "field 'labelPrice'");
    target.labelPrice = finder.castView(view, R.id.label_price, "field 'labelPrice'");
    view = finder.findRequiredView(source, R.id.label_price_detail, "field 'labelPriceDetail'");
    target.labelPriceDetail = finder.castView(view, R.id.label_price_detail, "field 'labelPriceDetail'");
    view = finder.findRequiredView(source, R.id.image_favorite_small, "field 'imageFavoriteSmall'");
    target.imageFavoriteSmall = finder.castView(view, R.id.image_favorite_small, "field 'imageFavoriteSmall'");
    view = finder.findRequiredView(source, R.id.label_item_number, "field 'labelItemNumber'");
    target.labelItemNumber = finder.castView(view, R.id.label_item_number, "field 'labelItemNumber'");
  }

  @Override
  public void unbind(T target) {
    // Fields are nulled in the same order they were bound, so the holder no longer refers to the
    // unbound views.
    target.labelName = null;
    target.labelDistance = null;
    target.labelContainerPrice = null;
    target.labelPrice = null;
    target.labelPriceDetail = null;
    target.imageFavoriteSmall = null;
    target.labelItemNumber = null;
  }
}
