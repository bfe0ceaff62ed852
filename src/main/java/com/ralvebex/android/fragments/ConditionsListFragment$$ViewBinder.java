package com.ralvebex.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class ConditionsListFragment$$ViewBinder<T extends com.ralvebex.android.fragments.ConditionsListFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        ((T) target).conditionsList = finder.castView((View) finder.findRequiredView(source, R.id.list_conditions,
                "field 'conditionsList'"), R.id.list_conditions, "field 'conditionsList'");
        ((T) target).mDimmer = finder.castView((View) finder.findRequiredView(source, R.id.dimmer, "field 'mDimmer'"),
                R.id.dimmer, "field 'mDimmer'");
    }

    @Override
    public void unbind(final T target) {
        ((T) target).conditionsList = null;
        ((T) target).mDimmer = null;
    }
}
