/*
 * Wires the five view fields of the list dialog fragment to views inside its inflated layout, and
 * clears them again. The fragment runs bind on its root view in onCreateView and unbind in
 * onDestroyView.
 */
package com.ralvebex.android.fragments;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class ListDialogFragment$$ViewBinder<T extends ListDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up with findOptionalView, so a missing view leaves its field null instead of
   * failing. castView converts the found view to the field's type, and the quoted field name
   * labels any error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mRecyclerView = finder.castView(finder.findOptionalView(source, R.id.recyclerview_questions_list, null), R.id.recyclerview_questions_list, "field 'mRecyclerView'");
    target.mRecyclerViewBottomPadding = finder.findOptionalView(source, R.id.recyclerview_bottom_padding, null);
    target.mTitlesContainer = finder.castView(finder.findOptionalView(source, R.id.container_title, null), R.id.container_title, "field 'mTitlesContainer'");
    target.mTopButtonContainer = finder.castView(finder.findOptionalView(source, R.id.container_buttons_top, null), R.id.container_buttons_top, "field 'mTopButtonContainer'");
    target.mContentContainer = finder.findOptionalView(source, R.id.container_primary_content, null);
  }

  /**
   * Clears all five fields, so the fragment holds no views after its view is destroyed.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mRecyclerViewBottomPadding = null;
    target.mTitlesContainer = null;
    target.mTopButtonContainer = null;
    target.mContentContainer = null;
  }
}
