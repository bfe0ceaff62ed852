package com.ralvebex.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A linear layout that draws an arrow pointing up out of its top edge, towards the action item
 * near the right end of the toolbar that opened the context menu. The arrow fills the view's
 * height and is painted in the background colour, which the context menu's binding sets to the
 * colour of the first row below it.
 */
public class LinearLayoutWithTopArrow extends LinearLayout {

    /**
     * The distance of the arrow's tip from the right edge, in dp: the middle of a toolbar action.
     */
    private static final float ARROW_TIP_FROM_RIGHT_DP = 24;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mBackgroundColor = Color.WHITE;

    public LinearLayoutWithTopArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Sets the arrow's colour (a colour value, not a resource) and repaints.
     */
    public void setBackground_color(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        float tipX = getWidth() - ARROW_TIP_FROM_RIGHT_DP * getResources().getDisplayMetrics().density;
        mPath.reset();
        mPath.moveTo(tipX, 0);
        mPath.lineTo(tipX + height, height);
        mPath.lineTo(tipX - height, height);
        mPath.close();
        mPaint.setColor(mBackgroundColor);
        canvas.drawPath(mPath, mPaint);
    }
}
