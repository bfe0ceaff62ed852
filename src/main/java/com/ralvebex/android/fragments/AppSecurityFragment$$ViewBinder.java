/*
 * Binds the view with id notificationsOptions to the target's mRecyclerView, which must be present
 * in the layout, and sets the field back to null on unbind; AppSecurityFragment calls
 * ButterKnife.bind in onCreateView and ButterKnife.unbind in onDestroyView.
 */
package com.ralvebex.android.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class AppSecurityFragment$$ViewBinder<T extends AppSecurityFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.notificationsOptions, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.notificationsOptions, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(final T target)
    {
        target.mRecyclerView = null;
    }
}
