/*
 * Shows a PIN entry made of a text field and four bubbles that mirror how many characters have
 * been typed. setup inflates the layout, binds the views, empties the bubbles and attaches
 * listeners. Every text change runs evaluatePin, which fills one bubble per character and passes
 * the text to the listener once four or more are present. A touch-down focuses the field and asks
 * for the soft keyboard, and reset clears the text and refreshes the bubbles.
 */
package com.ralvebex.android.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.R;
import com.ralvebex.android.interfaces.PinEntryViewListener;

import java.util.List;

public class PinEntryView extends LinearLayout{
    @Bind(R.id.edit_pin)
    EditText mEditText;

    @Bind({R.id.pin_one, R.id.pin_two, R.id.pin_three, R.id.pin_four})
    List<PinBubble> mBubbles;

    /**
     * Optional; when null, the bubbles still update but a complete PIN is reported to no one.
     */
    @Nullable
    private PinEntryViewListener mListener;

    public PinEntryView(Context context) {
        super(context);
        setup(context);
    }

    public PinEntryView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PinEntryView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);

        setup(context);
    }

    private void evaluatePin() {
        for (int i = 0; i < mBubbles.size(); i++) {
            // Bubble i is filled when the text has more than i characters: with 2 characters,
            // bubbles 0 and 1 are filled and 2 and 3 are empty.
            if (mEditText.getText().length() > i) {
                mBubbles.get(i).setFilled(true);
            } else {
                mBubbles.get(i).setFilled(false);
            }
        }

        // Runs on each change that leaves four or more characters, not only the first time four is
        // reached.
        if ((mEditText.getText().length() >= 4) && (null != mListener)) {
            mListener.onPinEntered(mEditText.getText().toString());
        }
    }

    private void setup(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_pin_entry, this, true);
        // Binding has to follow inflation, because the bound ids exist only in the inflated
        // layout.
        ButterKnife.bind(this);

        for (PinBubble pinBubble : mBubbles) {
            pinBubble.setFilled(false);
        }

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Puts the cursor after the last character so that new input is appended.
                    mEditText.setSelection(mEditText.length());
                }
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // NO-OP.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // NO-OP.
            }

            @Override
            public void afterTextChanged(Editable editable) {
                evaluatePin();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mEditText.requestFocus();

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText,0);

            // Consuming the touch-down means the rest of the gesture's events are also sent to
            // this view.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void reset() {
        mEditText.setText(null);
        evaluatePin();
    }

    public void setListener(@Nullable PinEntryViewListener listener) {
        mListener = listener;
    }
}
