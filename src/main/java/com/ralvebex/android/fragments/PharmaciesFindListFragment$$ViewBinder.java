/*
 * Looks up the dimmer, empty-message label and results list of a PharmaciesFindListFragment in a
 * given view and assigns them to its fields, and unbind later clears the same fields. Each lookup
 * is optional, so a missing id leaves its field null.
 */
package com.ralvebex.android.fragments;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

/**
 * Generated {@link ButterKnife.ViewBinder} implementation for {@link PharmaciesFindListFragment}.
 *
 * @see ButterKnife.ViewBinder
 */
public class PharmaciesFindListFragment$$ViewBinder<T extends PharmaciesFindListFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Main fragment layout interface
        target.mLabelEmptyMessage = finder.castView(
                finder.findOptionalView(source, R.id.label_empty_message, null),
                R.id.label_empty_message,
                "field 'mLabelEmptyMessage'");
        target.mDimmer = finder.castView(
                finder.findOptionalView(source, R.id.dimmer, null),
                R.id.dimmer, "field 'mDimmer'");
        // The fragment asserts this field is non-null in onCreateView before it sets the layout
        // manager and adapter.
        target.mListSearchResults = finder.castView(
                        finder.findOptionalView(source, R.id.recyclerview, null),
                        R.id.recyclerview,
                        "field 'mListSearchResults'");
    }

    /**
     * The fragment reaches this through ButterKnife.unbind in onDestroyView, so it does not hold
     * the old views.
     */
    @Override
    public void unbind(T target) {

        // Null out any references hooked for garbage collection
        target.mLabelEmptyMessage = null;
        target.mDimmer = null;
        target.mListSearchResults = null;
    }
}
