/*
 * PIN entry screen run as a small state machine, returning its outcome through result codes. The
 * intent picks create or validate mode and may carry the existing PIN and a lock-screen flag.
 * Create mode validates any existing PIN, then asks for a new one and a confirmation. Validate
 * mode may also offer a fingerprint dialog. Wrong entries raise a persisted failure count; at 10
 * the screen returns RESULT_CODE_PIN_FAILURE. Success returns RESULT_CODE_PIN_SUCCESS with the
 * entered PIN, and back returns RESULT_CODE_PIN_CANCEL.
 */
package com.ralvebex.android.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.fragments.FingerprintDialogFragment;
import com.ralvebex.android.interfaces.PinEntryViewListener;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.SecurityUtils;
import com.ralvebex.android.utils.TagEventUtils;
import com.ralvebex.android.utils.VersionUtils;
import com.ralvebex.android.widgets.PinEntryView;

public class PinActivity extends AppCompatActivity implements PinEntryViewListener {

    /**
     * The two public constants are modes passed in the PIN_MODE extra. The private ones below are
     * internal states held in mPinCreateState.
     */
    public static final int PIN_MODE_CREATE = 0;
    public static final int PIN_MODE_VALIDATE = 1;
    private static final int PIN_CREATE_VALIDATE = 2;
    private static final int PIN_CREATE_SET = 3;
    private static final int PIN_CREATE_CONFIRM = 4;
    private static final int PIN_VALIDATE = 5;

    private static final int PIN_DELAY_ANIMATION_DURATION = 200; // The duration in ms of the 'success' animation.

    /**
     * Marker annotation with no members or target restriction. It labels mPinCreateState as
     * holding one of the state constants, but enforces nothing.
     */
    public @interface PinCreateMode {
    }

    @PinCreateMode
    private int mPinCreateState;

    @Nullable
    private String mCurrentPin;

    @Nullable
    private String mPendingPin;

    private static final int mMaxInvalidEntryCount = 10;

    @Bind(R.id.content_view)
    View mContentView;

    @Bind(R.id.pin_entry_view)
    PinEntryView mPinView;

    @Bind(R.id.label_title)
    TextView mTitleLabel;

    @Bind(R.id.label_error_message)
    TextView mErrorLabel;

    private boolean mIsLockScreen = false;

    private final Handler mHandler = new Handler();

    /**
     * A confirm mismatch goes back to the set state without counting a failure. In the validate
     * states the count has already been raised in onPinEntered. For example, with 9 earlier
     * failures, a wrong entry makes it 10, which resets the count and returns the failure result.
     * The set state never gets here because isPinValid accepts any entry there.
     */
    private void evaluateFail() {
        switch (mPinCreateState) {
            case PIN_CREATE_CONFIRM:
                mPinCreateState = PIN_CREATE_SET;
                updateText(mTitleLabel, getString(R.string.label_create_passcode));
                updateText(mErrorLabel, getString(R.string.label_passcodes_do_not_match));
                mPinView.reset();
                break;
            case PIN_CREATE_VALIDATE:
            case PIN_VALIDATE:
                RalveBexApplication.getRalveBexApplicationContext().tagEvent("App Security", TagEventUtils.getAppSecurityActionMap("Validate Passcode Failure",
                        SecurityUtils.getIsFingerprintSupported(this)));
                int failCount = SecurityUtils.getFailureCount();
                if (failCount >= mMaxInvalidEntryCount) {
                    SecurityUtils.resetFailureCount();
                    setResult(Interaction.RESULT_CODE_PIN_FAILURE);
                    finish();
                } else {
                    showFailCount(failCount);
                }
        }
    }

    /**
     * The set state accepts any PIN. If mCurrentPin is null in a validate state, every entry
     * fails.
     */
    private boolean isPinValid(String pin) {
        boolean isValid;
        switch (mPinCreateState) {
            case PIN_CREATE_CONFIRM:
                isValid = pin.equals(mPendingPin);
                break;
            case PIN_CREATE_VALIDATE:
            case PIN_VALIDATE:
                isValid = pin.equals(mCurrentPin);
                break;
            case PIN_CREATE_SET:
                isValid = true;
                break;
            default:
                isValid = false;
                break;
        }
        return isValid;
    }

    private void showFailCount(int count) {
        // A count of 1 uses the singular format, and 3 uses the plural format with 3. Zero or less
        // clears the label.
        int format = count == 1 ? R.string.fail_count_format : R.string.fail_count_format_plural;
        if (count > 0) {
            updateText(mErrorLabel, String.format(getString(format), count));
        } else {
            updateText(mErrorLabel, "");
        }
    }

    private void showFingerprintDialog() {
        FingerprintDialogFragment fragment = FingerprintDialogFragment.newInstance();
        // A fingerprint failure changes nothing, so PIN entry stays available. Success resets the
        // failure count and returns an empty intent, without the PIN extra that the PIN path adds.
        fragment.setOnFingerprintResultListener(new FingerprintDialogFragment.OnFingerprintResultListener() {
            @Override
            public void onFingerprintFailure() {

            }

            @Override
            public void onFingerprintSuccess() {
                SecurityUtils.resetFailureCount();
                setResult(Interaction.RESULT_CODE_PIN_SUCCESS, new Intent());
                finish();
            }
        });
        fragment.show(getSupportFragmentManager(), "fingerprint");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateText(final TextView view, final String newText) {
        if (TextUtils.isEmpty(view.getText()) && !TextUtils.isEmpty(newText)) {
            view.setAlpha(0);
            view.setText(newText);
            view.animate().alpha(1).setDuration(250);
        } else {
            if (VersionUtils.isLowerThanJellyBean()) {
                view.setText(newText);
            } else {
                view.animate().alpha(0).setDuration(250).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setText(newText);
                        view.animate().alpha(1);
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity finishes when it receives this result from the lock screen.
        setResult(Interaction.RESULT_CODE_PIN_CANCEL);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        mCurrentPin = intent.getStringExtra("com.ralvebex.android.EXTRA.PIN");
        // With no mode extra, the screen validates.
        int pinMode = intent.getIntExtra("com.ralvebex.android.EXTRA.PIN_MODE", PIN_MODE_VALIDATE);
        mIsLockScreen = intent.getBooleanExtra("com.ralvebex.android.EXTRA.PIN_MODE_LOCK", false);
        if (mIsLockScreen) {
            // The lock-screen flag only changes the background color here.
            // pausingRequiresLockCheck also reads it.
            mContentView.setBackgroundColor(ContextCompat.getColor(mContentView.getContext(), R.color.styleguide_ralvebex_blue_100));
        }
        if (pinMode == PIN_MODE_CREATE) {
            // Changing an existing PIN requires validating it first. With no PIN, entry goes
            // straight to setting one.
            if (mCurrentPin == null) {
                mPinCreateState = PIN_CREATE_SET;
                mTitleLabel.setText(R.string.label_create_passcode);
            } else {
                mTitleLabel.setText(R.string.label_validate_passcode);
                mPinCreateState = PIN_CREATE_VALIDATE;
                showFailCount(SecurityUtils.getFailureCount());
            }
        } else {
            mTitleLabel.setText(R.string.label_validate_passcode);
            mPinCreateState = PIN_VALIDATE;
            showFailCount(SecurityUtils.getFailureCount());
            // The fingerprint dialog is offered only in validate mode, never while creating a PIN.
            if (SecurityUtils.getTouchIdEnabled()) {
                showFingerprintDialog();
            }
        }
        // The listener is attached last, once the state and labels are set up.
        mPinView.setListener(this);
    }

    @Override
    public void onPinEntered(final String pin) {
        if (isPinValid(pin)) {
            switch (mPinCreateState) {
                // Set and validate-before-create change state after the delay, so the entry stays
                // on screen briefly before the view resets. Confirm and validate finish at once
                // with the PIN in the result. Validate-before-create moves to the set state and
                // clears the failure count.
                case PIN_CREATE_SET:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPinCreateState = PIN_CREATE_CONFIRM;
                            mPendingPin = pin;
                            updateText(mTitleLabel, getString(R.string.label_confirm_passcode));
                            updateText(mErrorLabel, "");
                            mPinView.reset();
                        }
                    }, PIN_DELAY_ANIMATION_DURATION);
                    break;
                case PIN_CREATE_CONFIRM:
                case PIN_VALIDATE:
                    SecurityUtils.resetFailureCount();
                    Intent intent = new Intent();
                    intent.putExtra("com.ralvebex.android.EXTRA.PIN", pin);
                    setResult(Interaction.RESULT_CODE_PIN_SUCCESS, intent);
                    finish();
                    break;
                case PIN_CREATE_VALIDATE:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPinCreateState = PIN_CREATE_SET;
                            updateText(mTitleLabel, getString(R.string.label_create_passcode));
                            updateText(mErrorLabel, "");
                            mPinView.reset();
                            SecurityUtils.resetFailureCount();
                        }
                    }, PIN_DELAY_ANIMATION_DURATION);
                    break;
                default:
                    break;
            }
        } else {
            // Counted before the shake, except a confirm mismatch. evaluateFail reads the updated
            // count when the animation ends.
            if (mPinCreateState != PIN_CREATE_CONFIRM) {
                SecurityUtils.incrementFailureCount();
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPinView.reset();
                    evaluateFail();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mPinView.startAnimation(animation);
        }
    }

    public boolean pausingRequiresLockCheck() {
        // True for the lock screen or whenever the activity is finishing.
        return mIsLockScreen || isFinishing();
    }
}
