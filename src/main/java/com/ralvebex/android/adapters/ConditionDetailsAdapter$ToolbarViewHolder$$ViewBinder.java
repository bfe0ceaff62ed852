/*
 * Fills the sort toolbar holder from its row view by id: the sort label, the show-sort and info
 * containers, and their two icons. Each view is required, so a missing id fails binding with the
 * field named in the message. Unbind sets all five fields back to null so the holder keeps no
 * references to the toolbar's views.
 */
package com.ralvebex.android.adapters;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class ConditionDetailsAdapter$ToolbarViewHolder$$ViewBinder<T extends ConditionDetailsAdapter.ToolbarViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.labelSort = finder.castView(finder.findRequiredView(source, R.id.label_sort, "field 'labelSort'"), R.id.label_sort, "field 'labelSort'");
    target.buttonShowSort = finder.castView(finder.findRequiredView(source, R.id.button_show_sort, "field 'buttonShowSort'"), R.id.button_show_sort, "field 'buttonShowSort'");
    target.buttonInfo = finder.castView(finder.findRequiredView(source, R.id.button_info, "field 'buttonInfo'"), R.id.button_info, "field 'buttonInfo'");
    target.imageShowSort = finder.castView(finder.findRequiredView(source, R.id.image_show_sort, "field 'imageShowSort'"), R.id.image_show_sort, "field 'imageShowSort'");
    target.imageInfo = finder.castView(finder.findRequiredView(source, R.id.image_info, "field 'imageInfo'"), R.id.image_info, "field 'imageInfo'");
  }

  @Override public void unbind(T target) {
    target.labelSort = null;
    target.buttonShowSort = null;
    target.buttonInfo = null;
    target.imageShowSort = null;
    target.imageInfo = null;
  }
}
