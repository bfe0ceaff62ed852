/*
 * Sets a TextView's typeface from the integer rxFont attribute in its XML attributes.
 * getStyledTypeface reads that integer from the theme-styled attributes, with 0 as the default.
 * applyTypeface then maps each known code to one of the typefaces held as statics on
 * RalveBexApplication.
 */
package com.ralvebex.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;

public class TypefaceDecorator {
    /**
     * These codes are compared with the integer read from rxFont, so each one must equal the value
     * an XML layout gives for that font.
     */
    private static final int OPEN_SANS_REGULAR = 10;
    private static final int OPEN_SANS_LIGHT = 8;
    private static final int OPEN_SANS_EXTRA_BOLD = 5;
    private static final int OPEN_SANS_BOLD = 0;
    private static final int OPEN_SANS_BOLD_ITALIC = 1;
    private static final int OPEN_SANS_SEMIBOLD = 11;
    private static final int OPEN_SANS_COND_BOLD = 2;
    private static final int OPEN_SANS_COND_LIGHT_ITALIC = 4;
    private static final int OPEN_SANS_COND_LIGHT = 3;

    protected static void applyTypeface(Context context, AttributeSet attrs, TextView textView) {

        // An unknown code matches no case and leaves the view's current typeface unchanged; when
        // rxFont is absent, the default 0 selects the bold face.
        switch (getStyledTypeface(context, attrs)) {
            case OPEN_SANS_REGULAR:
                textView.setTypeface(RalveBexApplication.OPEN_SANS_REGULAR);
                break;
            case OPEN_SANS_LIGHT:
                textView.setTypeface(RalveBexApplication.OPEN_SANS_LIGHT);
                break;
            case OPEN_SANS_EXTRA_BOLD:
                textView.setTypeface(RalveBexApplication.OPEN_SANS_EXTRA_BOLD);
                break;
            case OPEN_SANS_BOLD:
                textView.setTypeface(RalveBexApplication.OPEN_SANS_BOLD);
                break;
            case OPEN_SANS_BOLD_ITALIC:
                textView.setTypeface(RalveBexApplication.OPEN_SANS_BOLD_ITALIC);
                break;
            case OPEN_SANS_SEMIBOLD:
                textView.setTypeface(RalveBexApplication.OPEN_SANS_SEMIBOLD);
                break;
            case OPEN_SANS_COND_BOLD:
                textView.setTypeface(RalveBexApplication.OPEN_SANS_COND_BOLD);
                break;
            case OPEN_SANS_COND_LIGHT_ITALIC:
                textView.setTypeface(RalveBexApplication.OPEN_SANS_COND_LIGHT_ITALIC);
                break;
            case OPEN_SANS_COND_LIGHT:
                textView.setTypeface(RalveBexApplication.OPEN_SANS_COND_LIGHT);
                break;
        }
    }

    private static int getStyledTypeface(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontFamily, 0, 0);
        // The finally block recycles the TypedArray even though the value is returned from inside
        // the try.
        try {
            return attributes.getInt(R.styleable.FontFamily_rxFont, 0);
        } finally {
            attributes.recycle();
        }
    }
}
