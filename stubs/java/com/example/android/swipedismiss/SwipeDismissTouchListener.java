/*
 * Stand-in for SwipeDismissTouchListener, a class from an Android sample that no registry serves:
 * a working swipe-to-dismiss touch listener, written for DrugSearchDismissableListAdapter's rows.
 */
package com.example.android.swipedismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets one view be swiped sideways off the screen. A swipe past half the view's width, or a fling
 * that way, slides the view out, folds its height to nothing and then calls onDismiss; the view
 * is put back as it was afterwards, so it can be reused. A shorter swipe slides it back. A touch
 * that does not move stays a click.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final long mAnimationTime;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        mSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mAnimationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw (screen) coordinates throughout, so that sliding the view does not move the finger.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mCallbacks.canDismiss(mToken)) {
                    return false;
                }
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mSwiping = false;
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                // Not consumed, so the view still sees a press and a click.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(event.getRawY() - mDownY)) {
                    mSwiping = true;
                    if (mView.getParent() != null) {
                        mView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The press ends here, so no click follows the swipe.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    mView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / Math.max(1, mView.getWidth())));
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float distance = event.getRawX() - mDownX;
                boolean wasSwiping = mSwiping;
                if (mSwiping) {
                    boolean farEnough = Math.abs(distance) > mView.getWidth() / 2f;
                    boolean fling = Math.abs(velocityX) >= mMinFlingVelocity && Math.signum(velocityX) == Math.signum(distance);
                    if (farEnough || fling) {
                        slideOut(distance > 0);
                    } else {
                        slideBack();
                    }
                }
                reset();
                return wasSwiping;

            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    if (mSwiping) {
                        slideBack();
                    }
                    reset();
                }
                return false;

            default:
                return false;
        }
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mSwiping = false;
    }

    private void slideBack() {
        mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
    }

    private void slideOut(boolean toTheRight) {
        float width = mView.getWidth();
        mView.animate().translationX(toTheRight ? width : -width).alpha(0).setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mView.animate().setListener(null);
                        fold();
                    }
                });
    }

    /**
     * Folds the slid-out view's height to nothing, then reports the dismissal and restores the view.
     */
    private void fold() {
        final ViewGroup.LayoutParams params = mView.getLayoutParams();
        final int height = params.height;
        ValueAnimator animator = ValueAnimator.ofInt(mView.getHeight(), 1).setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                mView.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCallbacks.onDismiss(mView, mToken);
                mView.setTranslationX(0);
                mView.setAlpha(1);
                params.height = height;
                mView.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
