package com.ralvebex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an activity's window. A null activity is ignored.
 */
public class KeyboardUtils {

    /**
     * Hides the soft keyboard at once.
     */
    public static void hideKeyboard(@Nullable Activity activity) {
        hideKeyboard(activity, false);
    }

    /**
     * Hides the soft keyboard. With delayed set it is hidden again on the next main-loop turn,
     * after an input method that a focus change has just started to show has appeared.
     */
    public static void hideKeyboard(@Nullable final Activity activity, boolean delayed) {
        if (activity == null) {
            return;
        }
        hideNow(activity);
        if (delayed) {
            final View decor = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
            if (decor != null) {
                decor.post(new Runnable() {
                    @Override
                    public void run() {
                        hideNow(activity);
                    }
                });
            }
        }
    }

    /**
     * Shows the soft keyboard for the view that has the focus, usually an EditText on which
     * requestFocus was just called.
     */
    public static void showKeyboard(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm == null) {
            return;
        }
        if (focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    private static void hideNow(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null && activity.getWindow() != null) {
            focus = activity.getWindow().getDecorView();
        }
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
