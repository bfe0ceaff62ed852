/*
 * Fills and clears the two view fields of SortOptionViewHolder. bind finds the label and checkmark
 * by their ids as required views, and casts the label to its field's type. unbind sets both fields
 * back to null.
 */
package com.ralvebex.android.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class DrugSortOrderAdapter$SortOptionViewHolder$$ViewBinder<T extends DrugSortOrderAdapter.SortOptionViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.label_sort_order, "field 'labelSortOrder'");
        target.labelSortOrder = finder.castView(view, R.id.label_sort_order, "field 'labelSortOrder'");
        view = finder.findRequiredView(source, R.id.image_checkmark, "field 'imageCheckmark'");
        target.imageCheckmark = view;
    }

    @Override
    public void unbind(T target) {
        target.labelSortOrder = null;
        target.imageCheckmark = null;
    }
}
