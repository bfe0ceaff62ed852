package com.ralvebex.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvebex.android.R;
import com.ralvebex.android.utils.VersionUtils;

/**
 * A rounded corner relative layout with an arrow pointing out of its left side.
 */
public class RoundedCornerRelativeLayoutWithArrow extends RelativeLayout  {
    /**
     * Tag for logging.
     */
    private static final String TAG = "LayoutWithArrow";

    /**
     * The default value for arrow height whether given or not.
     */
    private static final float DEFAULT_ARROW_HEIGHT = 30;

    /**
     * The default value for arrow width, whether given or not.
     */
    private static final float DEFAULT_ARROW_WIDTH = 20;

    /**
     * The default value for radius of the corners of this view.
     */
    private static final float DEFAULT_RADIUS = 18;


    /**
     * The radius of the corners.
     */
    private float mRadius = DEFAULT_RADIUS;


    /**
     * The arrow width of this view.
     */
    private float mArrowWidth = DEFAULT_ARROW_WIDTH;


    /**
     * The arrow height of this view.
     */
    private float mArrowHeight = DEFAULT_ARROW_HEIGHT;

    /**
     * The clipping path for rounded corners.
     */
    private final Path mPath = new Path();

    public RoundedCornerRelativeLayoutWithArrow(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, so this keeps the clip running. Without attributes
        // the radius and arrow size keep their defaults.
        setWillNotDraw(false);
    }

    public RoundedCornerRelativeLayoutWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setRadius(context, attrs);
        setArrowWidth(context, attrs);
        setArrowHeight(context, attrs);
    }

    public RoundedCornerRelativeLayoutWithArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        // Each setter obtains and recycles its own TypedArray.
        setRadius(context, attrs);
        setArrowWidth(context, attrs);
        setArrowHeight(context, attrs);
    }

    /**
     * Sets the height of the arrow
     *
     * @param context
     * @param attributeSet
     */
    private void setArrowHeight(Context context, AttributeSet attributeSet) {
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.RoundedCornerRelativeLayoutWithArrow,
                0,
                0);

        try {
            // On failure the exception is dropped and the default stays.
            mArrowHeight = styledAttrs.getDimension(R.styleable.RoundedCornerRelativeLayoutWithArrow_arrowHeight,
                    DEFAULT_ARROW_HEIGHT);
        } catch (Exception ignored) {

        } finally {
            styledAttrs.recycle();
        }
    }

    /**
     * Sets width of the arrow for the view.
     *
     * @param context
     * @param attributeSet
     */
    private void setArrowWidth(Context context, AttributeSet attributeSet) {
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.RoundedCornerRelativeLayoutWithArrow,
                0,
                0);

        try {
            mArrowWidth = styledAttrs.getDimension(R.styleable.RoundedCornerRelativeLayoutWithArrow_arrowWidth,
                    DEFAULT_ARROW_WIDTH);
        } catch (Exception ignored) {

        } finally {
            styledAttrs.recycle();
        }
    }

    /**
     * Sets the radius for all the corners to the value given in the xml, or defaults to
     * DEFAULT_RADIUS if no value for the corner is given.
     *
     * @param context
     * @param attrs
     */
    private void setRadius(Context context, AttributeSet attrs) {
        // The radius is read from the RoundedCornerRelativeLayout styleable, not from this class's
        // own.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RoundedCornerRelativeLayout,
                0,
                0);

        try {
            mRadius = styledAttrs.getDimension(R.styleable.RoundedCornerRelativeLayout_rxCornerRadius,
                    DEFAULT_RADIUS);
        } catch (Exception ignored) {

        } finally {
            styledAttrs.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Parsed as (not higher than Jelly Bean MR1 and hardware accelerated) or lower than Jelly
        // Bean. These cases switch to a software layer so clipPath works.
        if ((!VersionUtils.isHigherThanJellyBeanMR1()) && (isHardwareAccelerated()) ||
            (VersionUtils.isLowerThanJellyBean())) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        try {
            mPath.reset();
            // Traced clockwise from the top edge. The body starts at x = mArrowWidth, and each
            // corner is a quadratic curve with its control point at the corner.
            mPath.moveTo(mArrowWidth + mRadius, 0);
            mPath.lineTo(getWidth() - mRadius, 0);
            mPath.quadTo(getWidth(), 0, getWidth(), mRadius);
            mPath.lineTo(getWidth(), getHeight() - mRadius);
            mPath.quadTo(getWidth(), getHeight(), getWidth() - mRadius, getHeight());
            mPath.lineTo(mArrowWidth + mRadius, getHeight());
            mPath.quadTo(mArrowWidth, getHeight(), mArrowWidth, getHeight() - mRadius);
            // The arrow tip is at (0, height / 2) with integer division. For height 100, arrow
            // width 20 and arrow height 30, the base runs from y 65 to y 35 at x 20. Height must
            // be at least 2 * radius + arrow height for the base to stay clear of the corner
            // curves.
            mPath.lineTo(mArrowWidth, getHeight() / 2 + mArrowHeight / 2);
            mPath.lineTo(0, getHeight() / 2);
            mPath.lineTo(mArrowWidth, getHeight() / 2 - mArrowHeight / 2);
            mPath.lineTo(mArrowWidth, mRadius);
            mPath.quadTo(mArrowWidth, 0, mArrowWidth + mRadius, 0);
            mPath.close();
            // If clipping is unsupported, the exception is dropped and drawing goes on unclipped.
            canvas.clipPath(mPath);
        } catch (UnsupportedOperationException ignored) {
        }

        super.onDraw(canvas);
    }
}
