/*
 * Base fragment that dims a FrameLayout with a translucent black foreground and can show an
 * indeterminate, non-cancellable progress dialog; restore clears the foreground and dismisses that
 * dialog. Callers dim before a long request, call updateProgressDialogText while waiting and
 * restore when done. Text updates are posted through one Handler, and onDestroy drops any still
 * queued and dismisses the dialog. onStart and onStop also report to the New Relic
 * ApplicationStateMonitor, and _nr_setTrace stores the trace it is given.
 */
package com.ralvebex.android.fragments;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.ralvebex.android.R;
import com.ralvebex.android.utils.DrawableUtils;
import com.ralvebex.android.utils.FragmentUtils;

@Instrumented
public class DimmerFragment extends Fragment
        implements TraceFieldInterface {

    /**
     * Holds the dialog opened by dim; restore and onDestroy null it, so the next dim opens a fresh
     * one.
     */
    private ProgressDialog mDialog;
    /**
     * Bound to the looper of the thread that created the fragment; used only to post dialog text
     * changes.
     */
    private final Handler mHandler = new Handler();
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    protected void dim(@Nullable FrameLayout view) {
        dim(view, true);
    }

    protected void dim(@Nullable FrameLayout view, boolean showProgressDialog) {
        // Nothing happens for a null view or a detached fragment, since getContext and getActivity
        // are needed below.
        if (view == null || !FragmentUtils.isFragmentAttached(this)) {
            return;
        }

        view.setForeground(DrawableUtils.createDrawableFromColor(ContextCompat.getColor(getContext(), R.color.black_transparent)));

        // A dialog opens only when none exists or the existing one is not showing, so repeated dim
        // calls reuse the one on screen instead of stacking dialogs.
        if (showProgressDialog && (mDialog != null && !mDialog.isShowing() || mDialog == null)) {
            mDialog = ProgressDialog.show(getActivity(),
                                          null,           // Do not display a title
                                          getString(R.string.label_loading_),
                                          true,           // indeterminate
                                          false);         // not cancellable
        }

    }

    @Override
    public void onDestroy() {
        // Pending text updates are dropped before the dialog is dismissed, so none runs after
        // teardown.
        mHandler.removeCallbacksAndMessages(null);

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    public void restore(@Nullable FrameLayout view) {
        if (view == null || !FragmentUtils.isFragmentAttached(this)) {
            return;
        }

        // A transparent foreground undoes the dim without removing the foreground itself.
        view.setForeground(DrawableUtils.createDrawableFromColor(ContextCompat.getColor(getContext(), R.color.transparent)));

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    protected void updateProgressDialogText(final String text) {
        // Removes every update still queued first. Of several texts posted before the handler
        // runs, only this latest one is shown.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A posted text is dropped if restore has already dismissed the dialog.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.setMessage(text);
                }
            }
        });
    }
}
