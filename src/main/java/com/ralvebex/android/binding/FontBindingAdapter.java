package com.ralvebex.android.binding;

import android.content.res.Resources;
import android.databinding.BindingAdapter;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.ralvebex.android.R;
import com.ralvebex.android.RalveBexApplication;

/**
 * The data-binding adapter of the app:font attribute: sets one of the app's OpenSans typefaces on
 * a text view by name.
 */
public class FontBindingAdapter {

    /**
     * The name is one of the faces that the binding layouts name, by the strings
     * open_sans_cond_bold and open_sans_cond_light. Another name leaves the typeface unchanged.
     */
    @BindingAdapter("font")
    public static void setFont(TextView view, @Nullable String fontName) {
        Resources resources = view.getResources();
        Typeface typeface = null;
        if (resources.getString(R.string.open_sans_cond_bold).equals(fontName)) {
            typeface = RalveBexApplication.OPEN_SANS_COND_BOLD;
        } else if (resources.getString(R.string.open_sans_cond_light).equals(fontName)) {
            typeface = RalveBexApplication.OPEN_SANS_COND_LIGHT;
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
