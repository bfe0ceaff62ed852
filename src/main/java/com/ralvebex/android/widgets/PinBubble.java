package com.ralvebex.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One of PinEntryView's digit indicators: a circle outline while the digit is empty, a filled
 * circle once it was typed. The mid grey shows on the PIN screen's blue.
 */
public class PinBubble extends View {

    private static final float STROKE_WIDTH_DP = 2;
    private static final int BUBBLE_COLOR = 0xFF9E9E9E;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mFilled;

    public PinBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(BUBBLE_COLOR);
        mPaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    public void setFilled(boolean filled) {
        if (mFilled != filled) {
            mFilled = filled;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mPaint.getStrokeWidth();
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        mPaint.setStyle(mFilled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
