/*
 * Binds the send-message fragment's views: for each layout id it finds a required view in source,
 * casts it to the field's type where needed and stores it on target. The phone, email and back
 * views also get click listeners that call the matching handler on target. unbind nulls the same
 * eleven fields, so it must follow bind, and afterwards target holds no view references. Each
 * description string names the field, and the method where one is wired, so a missing id can be
 * reported against them.
 */
package com.ralvebex.android.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvebex.android.R;

public class SendMessageFragment$$ViewBinder<T extends SendMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label_send_message_title, "field 'mLabelSendMessageTitle'");
    target.mLabelSendMessageTitle = finder.castView(view, R.id.label_send_message_title, "field 'mLabelSendMessageTitle'");
    view = finder.findRequiredView(source, R.id.body, "field 'mEditBody'");
    target.mEditBody = finder.castView(view, R.id.body, "field 'mEditBody'");
    view = finder.findRequiredView(source, R.id.container_body, "field 'mContainerBody'");
    // The container field is typed as a plain View, so the found view is stored without a cast.
    target.mContainerBody = view;
    view = finder.findRequiredView(source, R.id.dimmer, "field 'mDimmer'");
    target.mDimmer = finder.castView(view, R.id.dimmer, "field 'mDimmer'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollview, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.view_switcher, "field 'mViewSwitcher'");
    target.mViewSwitcher = finder.castView(view, R.id.view_switcher, "field 'mViewSwitcher'");
    view = finder.findRequiredView(source, R.id.button_contact_phone, "field 'mButtonContactPhone' and method 'phoneButtonPressed'");
    target.mButtonContactPhone = finder.castView(view, R.id.button_contact_phone, "field 'mButtonContactPhone'");
    // ButterKnife's DebouncingOnClickListener passes a click to doClick but drops further clicks
    // that arrive in quick succession, so a double tap runs the handler only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.phoneButtonPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.button_contact_email, "field 'mButtonContactEmail' and method 'emailButtonPressed'");
    target.mButtonContactEmail = finder.castView(view, R.id.button_contact_email, "field 'mButtonContactEmail'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.emailButtonPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.button_back, "field 'mButtonBack' and method 'backButtonPressed'");
    target.mButtonBack = finder.castView(view, R.id.button_back, "field 'mButtonBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backButtonPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.label_contact_type, "field 'mLabelEnterInfo'");
    target.mLabelEnterInfo = finder.castView(view, R.id.label_contact_type, "field 'mLabelEnterInfo'");
    view = finder.findRequiredView(source, R.id.edit_enter_contact_info, "field 'mEditTextEnterContactInfo'");
    target.mEditTextEnterContactInfo = finder.castView(view, R.id.edit_enter_contact_info, "field 'mEditTextEnterContactInfo'");
  }

  /**
   * Clears every field bind set, in the same order, so a fragment whose view is destroyed no
   * longer keeps those views reachable.
   */
  @Override public void unbind(T target) {
    target.mLabelSendMessageTitle = null;
    target.mEditBody = null;
    target.mContainerBody = null;
    target.mDimmer = null;
    target.mScrollView = null;
    target.mViewSwitcher = null;
    target.mButtonContactPhone = null;
    target.mButtonContactEmail = null;
    target.mButtonBack = null;
    target.mLabelEnterInfo = null;
    target.mEditTextEnterContactInfo = null;
  }
}
