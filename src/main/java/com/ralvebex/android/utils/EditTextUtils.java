/*
 * Turns EditText fields into read-only pickers. setupDateOfBirth and setupSpinner remove keyboard
 * input and open a date picker or a single-choice dialog when the field gains focus or is clicked.
 * Confirming a choice writes the text into the field, clears its error and, if autoselectNext is
 * set, moves focus to the next view below. The date text is written and parsed with the shared
 * DATE_OUT_FORMAT, so reopening the picker starts on the date already shown. The remaining methods
 * are small standalone EditText helpers.
 */
package com.ralvebex.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EditTextUtils {
    private static final String TAG = "EditTextUtils";
    /**
     * SimpleDateFormat keeps mutable state, so these shared instances must be used by one thread
     * at a time; this class only uses them from UI listeners. This pattern is a four-digit year,
     * month and day, a literal T, then 24-hour time.
     */
    public static final SimpleDateFormat DATE_IN_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * Two-digit month and day and a four-digit year, separated by slashes; onDateSet writes this
     * format and showDatePicker parses it back.
     */
    public static final SimpleDateFormat DATE_OUT_FORMAT = new SimpleDateFormat(
            "MM/dd/yyyy", Locale.US);

    /**
     * Only afterTextChanged does anything. It clears the error after every change, including
     * changes made with setText.
     */
    private static TextWatcher createTextWatcher(final TextView textView) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textView.setError(null);
            }
        };
    }

    public static void addTextChangedErrorClearer(EditText editText) {
        final TextWatcher listener = createTextWatcher(editText);
        editText.addTextChangedListener(listener);
    }

    /**
     * Nulls count as empty text: (null, "") gives true and ("a", null) gives false; non-null
     * values are compared by content.
     */
    public static boolean equalsNullAsEmpty(@Nullable CharSequence a, @Nullable CharSequence b) {

        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);

    }

    /**
     * A plain number class with no flags, so the keyboard offers digits without a sign or decimal
     * point.
     */
    public static void setInputTypeNumbers(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Replaces every existing filter on the field with this single length filter.
     */
    public static void setMaxLength(EditText editText, int length) {
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
    }

    private static DatePickerDialog.OnDateSetListener createDatePickerListener(
            final EditText editText) {
        return new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker and GregorianCalendar both count months from zero, so monthOfYear
                // goes in unchanged; the time is midnight in the default time zone.
                final GregorianCalendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                editText.setText(DATE_OUT_FORMAT.format(c.getTime()));

                // The error is cleared here because the date picker is the only way to fill this
                // field.
                editText.setError(null);
            }
        };
    }

    private static void showDatePicker(final Activity activity, @NonNull final EditText editText,
            final boolean autoselectNext) {
        // Start date used when the field is empty or cannot be parsed; monthOfYear is zero-based,
        // like Calendar.MONTH.
        int year = 1970;
        int monthOfYear = 10;
        int dayOfMonth = 1;
        if (!TextUtils.isEmpty(editText.getText())) {
            try {
                // Parses with the same pattern that onDateSet writes; on a ParseException the
                // defaults above stay and only a debug warning is logged.
                final Date date = DATE_OUT_FORMAT.parse(editText.getText().toString());
                final Calendar c = Calendar.getInstance();
                c.setTime(date);
                year = c.get(Calendar.YEAR);
                monthOfYear = c.get(Calendar.MONTH);
                dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                DebugUtils.log_w(TAG, "Error parsing date " + editText.getText().toString());
            }
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                activity, R.style.RalveBexDatePickerTheme, createDatePickerListener(editText),
                year, monthOfYear, dayOfMonth
        );
        datePickerDialog.show();
        // The dismiss listener is added after show() but still runs on the later dismissal.
        // Dismissal happens on confirm and on cancel, so focus moves on in both cases.
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (editText.focusSearch(View.FOCUS_DOWN) != null && autoselectNext) {
                    editText.focusSearch(View.FOCUS_DOWN).requestFocus();
                }
            }
        });
    }

    private static void showSpinnerDialog(final EditText editText, @StringRes int titleResId, final String[] items,
                                          final Activity activity, final boolean autoselectNext) {
        // An index of -1 tells the dialog to preselect nothing. The loop does not break, so when
        // items hold duplicates the last match is checked.
        int index=-1;
        for (int i=0;i < items.length;i++) {
            if (TextUtils.equals(items[i], editText.getText())) {
                index = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same items array given to the dialog.
                        editText.setText(items[which]);
                        editText.setError(null);
                        dialog.dismiss();
                        //select the next input in this page on the Layout.
                        final View next = editText.focusSearch(View.FOCUS_DOWN);
                        if(next != null && autoselectNext) {
                            next.requestFocus();
                        }
                    }
                });
        // A titleResId of 0 means the dialog is shown without a title.
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        builder.show();
    }

    public static void setupDateOfBirth(final EditText editText, final Activity activity,
                                        final boolean autoselectNext) {
        // A null key listener stops typing on the keyboard while setText still works, so the
        // picker is the only way to change the text.
        editText.setKeyListener(null);
        // The focus listener opens the picker when focus arrives, for example through focus
        // navigation; the click listener covers taps made while the field already has focus.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker(activity, editText, autoselectNext);
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(activity, editText, autoselectNext);
            }
        });
    }

    public static void setupSpinner(final EditText editText, final @StringRes int titleResId,
                                    final String[] items, final Activity activity,
                                    final boolean autoselectNext) {
        // Same wiring as setupDateOfBirth, with the single-choice dialog in place of the date
        // picker.
        editText.setKeyListener(null);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showSpinnerDialog(editText, titleResId, items, activity, autoselectNext);
                    KeyboardUtils.hideKeyboard(activity, true);
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinnerDialog(editText, titleResId, items, activity, autoselectNext);
            }
        });
    }

}
