/*
 * Binds the list view, coordinator layout and empty-message label of a NotificationsFragment by
 * resource id, and unbind sets them back to null. Lookups are optional, so a missing view leaves
 * its field null, which is why the fragment null-checks these fields before using them.
 */
package com.ralvebex.android.fragments;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class NotificationsFragment$$ViewBinder<T extends NotificationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.notifications, null);
    target.mListView = finder.castView(view, R.id.notifications, "field 'mListView'");
    view = finder.findOptionalView(source, R.id.coordinator, null);
    target.mCoordinator = finder.castView(view, R.id.coordinator, "field 'mCoordinator'");
    view = finder.findOptionalView(source, R.id.label_empty_message, null);
    target.mLabelEmptyMessage = finder.castView(view, R.id.label_empty_message, "field 'mLabelEmptyMessage'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mCoordinator = null;
    target.mLabelEmptyMessage = null;
  }
}
