/*
 * Copies the conditions list view and the dimmer overlay from the inflated layout into the
 * fragment's fields, failing with the quoted field name if either id is absent; unbind nulls both
 * again.
 */
package com.ralvebex.android.fragments;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class ConditionsListFragment$$ViewBinder<T extends ConditionsListFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.conditionsList = finder.castView(finder.findRequiredView(source, R.id.list_conditions,
                "field 'conditionsList'"), R.id.list_conditions, "field 'conditionsList'");
        target.mDimmer = finder.castView(finder.findRequiredView(source, R.id.dimmer, "field 'mDimmer'"),
                R.id.dimmer, "field 'mDimmer'");
    }

    @Override
    public void unbind(final T target) {
        // Dropping both references keeps the fragment from holding on to a view hierarchy that has
        // been torn down.
        target.conditionsList = null;
        target.mDimmer = null;
    }
}
