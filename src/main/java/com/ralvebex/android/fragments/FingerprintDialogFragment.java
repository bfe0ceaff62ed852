/*
 * Runs one fingerprint session per resume, and the CancellationSignal field doubles as that
 * session's token. Each callback compares the signal it captured with the current field and
 * returns early when they differ, so callbacks from a session that was stopped or finished are
 * ignored. Success and error clear the field before dismissing, and stopListening clears it before
 * cancelling. The use-passcode button and onCancel both stop the session before reporting failure.
 */
package com.ralvebex.android.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvebex.android.R;
import com.ralvebex.android.utils.SecurityUtils;

/**
 * Asks for a fingerprint while the PIN screen is open. It listens through FingerprintManager
 * from onResume to onPause and reports to the listener: success once a finger is recognised,
 * failure for an unrecognised finger, a sensor error or a cancel. Success, an error and a cancel
 * close the dialog; after an unrecognised finger it keeps listening.
 */
public class FingerprintDialogFragment extends DialogFragment {

    /**
     * onFingerprintFailure can arrive several times in one showing: once per unrecognised finger,
     * and again when the dialog closes without success.
     */
    public interface OnFingerprintResultListener {
        void onFingerprintFailure();

        void onFingerprintSuccess();
    }

    @Nullable
    private OnFingerprintResultListener mListener;

    /**
     * Non-null only while a session is live; its identity, not its state, tells current callbacks
     * from stale ones.
     */
    @Nullable
    private CancellationSignal mCancellationSignal;

    /**
     * Null before onCreateView and after onDestroyView, so callbacks must check it before writing.
     */
    @Nullable
    private TextView mStatusLabel;

    public static FingerprintDialogFragment newInstance() {
        return new FingerprintDialogFragment();
    }

    public void setOnFingerprintResultListener(@Nullable OnFingerprintResultListener listener) {
        mListener = listener;
    }

    private void reportFailure() {
        if (mListener != null) {
            mListener.onFingerprintFailure();
        }
    }

    /**
     * Stops listening; the cancel callback that follows is ignored because the signal is cleared
     * first.
     */
    private void stopListening() {
        CancellationSignal signal = mCancellationSignal;
        // If cancel ran first, the error callback it causes would still match, report a failure
        // and dismiss, so a plain onPause would close the dialog.
        mCancellationSignal = null;
        if (signal != null) {
            signal.cancel();
        }
    }

    /**
     * Without fingerprint hardware or enrolled fingers the dialog reports a failure and closes,
     * leaving the PIN entry.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void startListening() {
        // Checked on every resume, so removing the enrolled fingers while paused closes the dialog
        // on return.
        if (!SecurityUtils.getIsFingerprintSupported(getContext()) || !SecurityUtils.getAreFingerprintsEnrolled(getContext())) {
            reportFailure();
            dismissAllowingStateLoss();
            return;
        }

        FingerprintManager manager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        mCancellationSignal = new CancellationSignal();
        // The final local copy is what the callbacks compare against; once onPause sets the field
        // to null, the old session's callbacks see null != signal and do nothing.
        final CancellationSignal signal = mCancellationSignal;
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (signal != mCancellationSignal) {
                    return;
                }
                // Cleared before dismissing, so the onPause that follows finds no session to
                // cancel.
                mCancellationSignal = null;
                if (mListener != null) {
                    mListener.onFingerprintSuccess();
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onAuthenticationFailed() {
                if (signal != mCancellationSignal) {
                    return;
                }
                // The field is left set here, so the session keeps listening for another finger.
                if (mStatusLabel != null) {
                    mStatusLabel.setText(R.string.fingerprint_not_recognized);
                }
                reportFailure();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (signal != mCancellationSignal) {
                    return;
                }
                // Clearing ends the session; a later stopListening then has nothing to cancel.
                mCancellationSignal = null;
                reportFailure();
                dismissAllowingStateLoss();
            }
        }, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint_dialog, container, false);
        mStatusLabel = ButterKnife.findById(view, R.id.label_fingerprint_status);
        ButterKnife.findById(view, R.id.button_use_passcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first keeps the cancel's error callback from reporting a second
                // failure; dismiss() is not a cancel, so onCancel adds none.
                stopListening();
                reportFailure();
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs on Back or a touch outside the dialog.
        stopListening();
        reportFailure();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new session per resume, so coming back from the background listens again.
        startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mStatusLabel = null;
    }
}
