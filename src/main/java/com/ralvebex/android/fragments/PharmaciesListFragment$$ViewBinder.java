/*
 * Copies the dimmer view from the inflated layout into the fragment's mDimmer on bind, leaving it
 * null when the layout has none, and sets it back to null on unbind.
 */
package com.ralvebex.android.fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class PharmaciesListFragment$$ViewBinder<T extends PharmaciesListFragment> implements ButterKnife.ViewBinder<T>
{

	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {

		target.mDimmer = finder.castView(finder.<View>findOptionalView(source, R.id.dimmer, null), R.id.dimmer,
			  "field 'mDimmer'");
	}

	@Override
	public void unbind(T target) {
		target.mDimmer = null;
	}
}
