/*
 * Binds the contact screen's two labels, two buttons and dimmer from the inflated layout into the
 * fragment and wires each button to a fragment method. Every lookup uses findRequiredView, so a
 * missing id fails with a message naming the field, and for buttons also the method, that needed
 * it. Clicks go through DebouncingOnClickListener, which drops a repeat click arriving before the
 * previous one has been handled, so a double tap does not dial or open the message screen twice.
 */
package com.ralvebex.android.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvebex.android.R;

public class ContactFragment$$ViewBinder<T extends ContactFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mLabelTitle = finder.castView(finder.findRequiredView(source, R.id.label_contact_us_title,
                "field 'mLabelTitle'"), R.id.label_contact_us_title, "field 'mLabelTitle'");
        target.mLabelSendUsFeedback = finder.castView(finder.findRequiredView(source, R.id.label_contact_send_us_feedback,
                "field 'mLabelSendUsFeedback'"), R.id.label_contact_send_us_feedback, "field 'mLabelSendUsFeedback'");

        View view;
        // The view is looked up once and serves both as the field value and as the click target.
        view = finder.findRequiredView(source, R.id.button_contact_call_us,
                "field 'mButtonCall' and method 'callSupport'");
        target.mButtonCall = finder.castView(view, R.id.button_contact_call_us, "field 'mButtonCall'");
        // target is final so the anonymous listener can call back into the fragment when the
        // button is pressed.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(final View view) {
                target.callSupport();
            }
        });

        view = finder.findRequiredView(source, R.id.button_contact_send_message,
                "field 'mButtonSendMessage' and method 'showSendMessage'");
        target.mButtonSendMessage = finder.castView(view, R.id.button_contact_send_message, "field 'mButtonSendMessage'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(final View view) {
                target.showSendMessage();
            }
        });

        target.mDimmer = finder.castView(finder.findRequiredView(source, R.id.dimmer, "field 'mDimmer'"),
                R.id.dimmer, "field 'mDimmer'");
    }

    /**
     * Only the fields are cleared; the click listeners set in bind stay on the old views.
     */
    @Override
    public void unbind(final T target) {
        target.mLabelTitle = null;
        target.mLabelSendUsFeedback = null;
        target.mButtonCall = null;
        target.mButtonSendMessage = null;
        target.mDimmer = null;
    }
}
