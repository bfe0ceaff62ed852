/*
 * Stand-in for HoloGraphLibrary's PieGraph, which no registry here serves: a small view that draws
 * its slices as a ring, in their colours and in proportion to their values, with two lines of text
 * in the middle and a pointer at the marked slice.
 */
package com.echo.holographlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class PieGraph extends View {

    /** The ring starts at the top and runs clockwise. */
    private static final float START_ANGLE = -90;

    private final List<PieSlice> mSlices = new ArrayList<>();
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final Path mPointer = new Path();
    /** 0 draws a full pie, 255 a ring of no width. */
    private int mInnerCircleRatio;
    private String mFirstLineText;
    private String mSecondLineText;
    private long mDuration = 300;
    private Interpolator mInterpolator;
    private ValueAnimator mAnimator;

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlicePaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.DKGRAY);
    }

    public void setInnerCircleRatio(int ratio) {
        mInnerCircleRatio = Math.max(0, Math.min(255, ratio));
        invalidate();
    }

    public void addSlice(PieSlice slice) {
        mSlices.add(slice);
        invalidate();
    }

    public void setFirstLineText(String text) {
        mFirstLineText = text;
        invalidate();
    }

    public void setSecondLineText(String text) {
        mSecondLineText = text;
        invalidate();
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * Moves every slice from its value to its goal value over the duration.
     */
    public void animateToGoalValues() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final float[] from = new float[mSlices.size()];
        for (int i = 0; i < from.length; i++) {
            from[i] = mSlices.get(i).getValue();
        }
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(mDuration);
        if (mInterpolator != null) {
            mAnimator.setInterpolator(mInterpolator);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < from.length && i < mSlices.size(); i++) {
                    PieSlice slice = mSlices.get(i);
                    slice.setValue(from[i] + (slice.getGoalValue() - from[i]) * fraction);
                }
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieSlice slice : mSlices) {
            total += Math.max(0, slice.getValue());
        }

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;
        // A margin outside the ring holds the pointer.
        float pointerSize = Math.min(width, height) / 16;
        float outer = Math.min(width, height) / 2 - pointerSize;
        float inner = outer * mInnerCircleRatio / 255f;

        if (total > 0 && outer > 0) {
            // A stroke along the middle of the ring covers it from the inner to the outer circle.
            float middle = (outer + inner) / 2;
            mArcBounds.set(centerX - middle, centerY - middle, centerX + middle, centerY + middle);
            mSlicePaint.setStrokeWidth(outer - inner);
            float angle = START_ANGLE;
            for (PieSlice slice : mSlices) {
                float sweep = 360 * Math.max(0, slice.getValue()) / total;
                mSlicePaint.setColor(slice.getColor());
                mSlicePaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(mArcBounds, angle, sweep, false, mSlicePaint);
                if (slice.getNeedsPointing()) {
                    drawPointer(canvas, centerX, centerY, outer, pointerSize, angle + sweep / 2, slice.getColor());
                }
                angle += sweep;
            }
        }

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        if (mFirstLineText != null) {
            mTextPaint.setTextSize(textSize);
            canvas.drawText(mFirstLineText, centerX, centerY - textSize / 4, mTextPaint);
        }
        if (mSecondLineText != null) {
            mTextPaint.setTextSize(textSize * 1.5f);
            canvas.drawText(mSecondLineText, centerX, centerY + textSize * 1.5f, mTextPaint);
        }
    }

    /**
     * A small triangle outside the ring, pointing at the middle of a slice.
     */
    private void drawPointer(Canvas canvas, float centerX, float centerY, float outer, float size, float angle, int color) {
        double radians = Math.toRadians(angle);
        double side = Math.toRadians(angle + 90);
        float tipX = centerX + (float) Math.cos(radians) * outer;
        float tipY = centerY + (float) Math.sin(radians) * outer;
        float baseX = centerX + (float) Math.cos(radians) * (outer + size);
        float baseY = centerY + (float) Math.sin(radians) * (outer + size);
        float halfX = (float) Math.cos(side) * size / 2;
        float halfY = (float) Math.sin(side) * size / 2;
        mPointer.reset();
        mPointer.moveTo(tipX, tipY);
        mPointer.lineTo(baseX + halfX, baseY + halfY);
        mPointer.lineTo(baseX - halfX, baseY - halfY);
        mPointer.close();
        mSlicePaint.setColor(color);
        mSlicePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mPointer, mSlicePaint);
    }
}
