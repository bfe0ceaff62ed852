package com.ralvebex.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvebex.android.R;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.VersionUtils;

/**
 * A LinearLayout with rounded corners. The radius of the corners is given by the "cornerRadius"
 * attribute. If non is given, the default value is 18.
 */
public class RoundedCornerLinearLayout extends LinearLayout  {

    /**
     * Tag for logging.
     */
    private static final String TAG = "RoundedCornerLinearLayout";

    /**
     * The default value for all radius, whether given or not.
     */
    private static final float DEFAULT_RADIUS = 18;

    /**
     * The radius of the corners.
     */
    private float mRadius = DEFAULT_RADIUS;

    /**
     * The clipping path for rounded corners.
     */
    private final Path mPath = new Path();

    /**
     * Storing the rect of the view to be opened at up corners
     */
    private final RectF mRectF = new RectF();

    public RoundedCornerLinearLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default. Without this the clip would never be applied. This
        // constructor has no attributes, so the radius stays DEFAULT_RADIUS.
        setWillNotDraw(false);
    }

    public RoundedCornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setRadius(context, attrs);
    }

    public RoundedCornerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setRadius(context, attrs);
    }

    /**
     * Sets the radius for all the corners to the value given in the xml, or defaults to
     * DEFAULT_RADIUS if no value for the corner is given.
     *
     * @param context
     * @param attrs
     */
    private void setRadius(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RoundedCornerLinearLayout,
                0,
                0);

        // If reading fails the exception is dropped and mRadius keeps DEFAULT_RADIUS. The finally
        // always recycles the array.
        try {
            mRadius = styledAttrs.getDimension(R.styleable.RoundedCornerLinearLayout_rxCornerRadius,
                    DEFAULT_RADIUS);
        } catch (Exception ignored) {

        } finally {
            styledAttrs.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Parsed as (not higher than Jelly Bean MR1 and hardware accelerated) or lower than Jelly
        // Bean. These cases switch to a software layer, where clipPath on a path is supported.
        if ((!VersionUtils.isHigherThanJellyBeanMR1()) && (isHardwareAccelerated()) ||
            (VersionUtils.isLowerThanJellyBean())) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        try {
            mRectF.set(0, 0, getWidth(), getHeight());
            mPath.reset();
            mPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
            // Clipping before super.onDraw confines what is drawn afterwards on this canvas to the
            // rounded rectangle. If the canvas cannot clip, the error is logged and drawing goes
            // on unclipped.
            canvas.clipPath(mPath);
        } catch (UnsupportedOperationException oe) {
            DebugUtils.log_e(TAG, "Can't clip the path", oe);
        }

        super.onDraw(canvas);
    }
}
