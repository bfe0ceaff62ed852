package com.ralvebex.android.widgets;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws its range in a given Typeface. A null typeface (fonts not loaded yet)
 * falls back to the family name.
 */
public class CustomTypefaceSpan extends TypefaceSpan
{
    @Nullable
    private final Typeface mTypeface;

    public CustomTypefaceSpan(String family, @Nullable Typeface typeface)
    {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint)
    {
        if (mTypeface == null) {
            super.updateDrawState(paint);
        } else {
            applyTypeface(paint, mTypeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
        if (mTypeface == null) {
            super.updateMeasureState(paint);
        } else {
            applyTypeface(paint, mTypeface);
        }
    }

    /**
     * Keeps a bold or italic style the typeface itself lacks by faking it.
     */
    private static void applyTypeface(Paint paint, Typeface typeface)
    {
        Typeface old = paint.getTypeface();
        int fake = (old == null ? 0 : old.getStyle()) & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
