package com.ralvebex.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with the font family as defined by the Rx tag in the .xml file.  The font is defined by a
 * digit (using the ints defined in {@link com.ralvebex.android.widgets.TypefaceDecorator}.
 */
public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context) {
        // No attributes here, so the default typeface is kept.
        super(context);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super so the FontFamily typeface replaces the one the base constructor chose.
        TypefaceDecorator.applyTypeface(context, attrs, this);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypefaceDecorator.applyTypeface(context, attrs, this);
    }
}
