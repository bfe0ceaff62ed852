package com.ralvebex.android.binding;

import android.databinding.BindingAdapter;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;

import java.util.Locale;

/**
 * The data-binding adapter of the app:font attribute: sets one of the app's OpenSans typefaces on
 * a text view by name.
 */
public class FontBindingAdapter {

    /**
     * The name is the face's asset file name, e.g. "OpenSans-CondBold.ttf"; case, separators and
     * the extension are ignored, so "open_sans_cond_bold" names the same face. An unknown name
     * leaves the typeface unchanged.
     */
    @BindingAdapter("font")
    public static void setFont(TextView view, @Nullable String fontName) {
        Typeface typeface = getTypeface(fontName);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    @Nullable
    private static Typeface getTypeface(@Nullable String fontName) {
        if (fontName == null) {
            return null;
        }
        String key = fontName.toLowerCase(Locale.US);
        if (key.endsWith(".ttf")) {
            key = key.substring(0, key.length() - 4);
        }
        key = key.replaceAll("[^a-z]", "");
        switch (key) {
            case "opensansbold":
                return RalveBexApplication.OPEN_SANS_BOLD;
            case "opensansbolditalic":
                return RalveBexApplication.OPEN_SANS_BOLD_ITALIC;
            case "opensanscondbold":
                return RalveBexApplication.OPEN_SANS_COND_BOLD;
            case "opensanscondlight":
                return RalveBexApplication.OPEN_SANS_COND_LIGHT;
            case "opensanscondlightitalic":
                return RalveBexApplication.OPEN_SANS_COND_LIGHT_ITALIC;
            case "opensansextrabold":
                return RalveBexApplication.OPEN_SANS_EXTRA_BOLD;
            case "opensanslight":
                return RalveBexApplication.OPEN_SANS_LIGHT;
            case "opensansregular":
                return RalveBexApplication.OPEN_SANS_REGULAR;
            case "opensanssemibold":
                return RalveBexApplication.OPEN_SANS_SEMIBOLD;
            default:
                return null;
        }
    }
}
