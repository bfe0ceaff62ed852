package com.ralvebex.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvebex.android.R;

import java.util.List;
import java.util.Map;

/**
 * Turns the server's error lists into display text, and shows the session-timeout dialog.
 */
public class ErrorUtils {

    /**
     * Joins the messages with line breaks, for a field's error or a snackbar. A null list gives an
     * empty string.
     */
    @NonNull
    public static String listToString(@Nullable List<String> messages) {
        StringBuilder builder = new StringBuilder();
        if (messages != null) {
            for (String message : messages) {
                if (message == null || message.isEmpty()) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(message);
            }
        }
        return builder.toString();
    }

    /**
     * Flattens the per-field messages into one text, a line per message. Never returns null; a
     * null map gives an empty string.
     */
    @NonNull
    public static String listMapToString(@Nullable Map<String, List<String>> messagesByField) {
        StringBuilder builder = new StringBuilder();
        if (messagesByField != null) {
            for (Map.Entry<String, List<String>> entry : messagesByField.entrySet()) {
                String messages = listToString(entry.getValue());
                if (messages.isEmpty()) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(messages);
            }
        }
        return builder.toString();
    }

    /**
     * True for the error key that belongs to no form field.
     */
    public static boolean isGeneral(@Nullable String key) {
        return ResultUtils.GENERAL.equals(key);
    }

    /**
     * Tells the user that the session ended. The dialog cannot be cancelled; its button runs the
     * listener. Nothing is shown for a null or finishing activity.
     */
    @Nullable
    public static AlertDialog showSessionTimeoutDialog(@Nullable Activity activity,
                                                       @Nullable DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.label_session_timeout_title)
                .setMessage(R.string.label_session_timeout_message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, listener)
                .show();
    }
}
