/*
 * Fills a PinEntryView's view fields from a source: bind looks up the edit_pin view and the four
 * bubble views by id, each as a required view, and unbind sets both fields back to null.
 */
package com.ralvebex.android.widgets;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class PinEntryView$$ViewBinder<T extends PinEntryView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_pin, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_pin, "field 'mEditText'");
    // The list keeps the ids in order one to four, and PinEntryView fills bubbles by list index.
    target.mBubbles = finder.listOf(
        finder.<PinBubble>findRequiredView(source, R.id.pin_one, "field 'mBubbles'"), 
        finder.<PinBubble>findRequiredView(source, R.id.pin_two, "field 'mBubbles'"), 
        finder.<PinBubble>findRequiredView(source, R.id.pin_three, "field 'mBubbles'"), 
        finder.<PinBubble>findRequiredView(source, R.id.pin_four, "field 'mBubbles'"));
  }

  @Override
  public void unbind(T target) {
    target.mEditText = null;
    target.mBubbles = null;
  }
}
