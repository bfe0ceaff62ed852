/*
 * Wraps a colour in a drawable and applies a drawable as a view background, picking setBackground
 * or the older setBackgroundDrawable depending on the platform version.
 */
package com.ralvebex.android.utils;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class DrawableUtils {

    public static Drawable createDrawableFromColor(int color) {
        return new ColorDrawable(color);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void setViewBackgroundJellybean(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    private static void setViewBackgroundPreJellybean(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    public static void setViewDrawable(View view, Drawable drawable) {
        // Both paths give the same result: the drawable becomes the view's background.
        if (VersionUtils.isLowerThanJellyBean()) {
            setViewBackgroundPreJellybean(view, drawable);
        } else {
            setViewBackgroundJellybean(view, drawable);
        }
    }
}
