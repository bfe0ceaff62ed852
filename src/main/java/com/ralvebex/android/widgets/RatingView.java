/*
 * Draws a rating as five stacked bars, filled from the bottom up to the rating and white above it,
 * with an optional star in the top-right corner. init loads the star drawable and both paints
 * once. setDetails clamps and stores the rating and the favourite flag and then invalidates, so
 * onDraw repaints from those fields.
 */
package com.ralvebex.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ralvebex.android.R;

public class RatingView extends View {
    private static final int maxRating = 5;

    private final Paint mFilledRatingPaint = new Paint();
    private final Paint mEmptyRatingPaint = new Paint();
    private int mRating = 0;
    private boolean mIsFavorite;
    Drawable mStarImage;

    public RatingView(Context context) {
        super(context);
        init();
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        mStarImage = ContextCompat.getDrawable(getContext(), R.drawable.context_icon_saved_star_alt);

        mFilledRatingPaint.setColor (ContextCompat.getColor(getContext(), R.color.blue_rating));
        mFilledRatingPaint.setStyle(Paint.Style.FILL);

        mEmptyRatingPaint.setColor(Color.WHITE);
        mEmptyRatingPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two thirds of the height go to the five bars and one third to the four gaps between
        // them: on a 150px canvas each bar is 20px and each gap 12px, which leaves 2px at the top.
        final int spaceBetweenBars = (int) (canvas.getHeight() * (1f / 3) / (maxRating-1));
        final int barHeight = (int) (canvas.getHeight() * (2f / 3) / maxRating);

        // The first bar sits on the bottom edge, and each pass moves up by one bar plus one gap,
        // so bar i is filled when the rating is at least i.
        int top = canvas.getHeight() - barHeight;
        int bottom = canvas.getHeight();
        // Bars end half the star's intrinsic width short of the right edge, while the star is
        // drawn flush right at its intrinsic size.
        final int rightEdge = canvas.getWidth() - mStarImage.getIntrinsicWidth()/2;

        for (int i = 1; i <= maxRating; i++) {
            canvas.drawRect(0, top, rightEdge, bottom, (mRating >= i)
                    ? mFilledRatingPaint
                    : mEmptyRatingPaint);

            bottom -= barHeight + spaceBetweenBars;
            top -= barHeight + spaceBetweenBars;
        }

        if (mIsFavorite) {
            mStarImage.setBounds(canvas.getWidth() - mStarImage.getIntrinsicWidth(),
                                 0,
                                 canvas.getWidth(),
                                 mStarImage.getIntrinsicHeight());
            mStarImage.draw(canvas);
        }
    }

    /**
     * Set details for the RatingView.  If star not desired, call setDetails(rating, false)
     *
     * @param rating Rating value from 0 to 5
     * @param isFavorite
     */
    public void setDetails(int rating, boolean isFavorite) {
        // Clamps to 0..5, and redraws with the new values.
        mRating = Math.min(rating, maxRating);
        mRating = Math.max(mRating, 0);

        mIsFavorite = isFavorite;
        invalidate();
    }
}
