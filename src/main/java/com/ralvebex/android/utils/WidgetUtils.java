/*
 * Colours a Snackbar's view. Both public methods pass a colour resource to style, which paints the
 * background and turns the message text white.
 */
package com.ralvebex.android.utils;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ralvebex.android.R;

/**
 * Gives the app's snackbars their colours: blue for information, red for errors, white text.
 */
public class WidgetUtils {

    public static void styleSnackBar(@NonNull Snackbar snackbar) {
        style(snackbar, R.color.blue_chathams);
    }

    public static void styleSnackBarForError(@NonNull Snackbar snackbar) {
        style(snackbar, R.color.styleguide_red_100);
    }

    private static void style(Snackbar snackbar, @ColorRes int backgroundColor) {
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), backgroundColor));
        // The message view is looked up by the design library's id; if it is missing, only the
        // background changes.
        TextView text = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
        if (text != null) {
            text.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
            // A long message can wrap over up to five lines before it is cut.
            text.setMaxLines(5);
        }
    }
}
