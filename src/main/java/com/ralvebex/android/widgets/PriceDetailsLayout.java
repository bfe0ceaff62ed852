/*
 * Lays out its children exactly as RelativeLayout does: each constructor passes its arguments to
 * the matching parent constructor, and onLayout only calls the parent's onLayout with the same
 * bounds.
 */
package com.ralvebex.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PriceDetailsLayout extends RelativeLayout {
    private View mInsurancePriceView;
    private View mOverpayBubbleView;

    public PriceDetailsLayout(Context context) {
        super(context);
    }

    public PriceDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceDetailsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
