/*
 * Confirmation dialog built on ListDialogFragment. newInstance stores the message and both button
 * titles in the arguments, onCreate reads them back, and onCreateView puts the message in a title
 * row and adds the two buttons. Either button dismisses the dialog, but only the positive one then
 * notifies the listener set through setOnConfirmationListener.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;

/**
 * Generic confirmation dialog that shows a message with an affirmative and a negative button.
 */
public class RalveBexConfirmationFragment extends ListDialogFragment {

    @Nullable
    private String                  mMessage;

    @Nullable
    private String                  mPositiveButton;

    @Nullable
    private String                  mNegativeButton;

    /**
     * Kept only in this field, not in the arguments. When it is null, the positive button just
     * dismisses.
     */
    private OnConfirmationListener  mOnConfirmationListener;

    public static @NonNull RalveBexConfirmationFragment newInstance(@Nullable final String message, @Nullable final String affirmative, @Nullable final String negative) {
        final RalveBexConfirmationFragment fragment = new RalveBexConfirmationFragment();
        final Bundle args = new Bundle();
        // Strings go in through putSerializable and come back out through getString under the same
        // keys; a null title stays null.
        args.putSerializable("com.ralvebex.android.EXTRA.CONFIRMATION_MESSAGE", message);
        args.putSerializable("com.ralvebex.android.EXTRA.CONFIRMATION_AFFIRMATIVE_BUTTON_TITLE", affirmative);
        args.putSerializable("com.ralvebex.android.EXTRA.CONFIRMATION_NEGATIVE_BUTTON_TITLE", negative);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessage = getArguments().getString("com.ralvebex.android.EXTRA.CONFIRMATION_MESSAGE");
        mPositiveButton = getArguments().getString("com.ralvebex.android.EXTRA.CONFIRMATION_AFFIRMATIVE_BUTTON_TITLE");
        mNegativeButton = getArguments().getString("com.ralvebex.android.EXTRA.CONFIRMATION_NEGATIVE_BUTTON_TITLE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        assert root != null : "ListDialogFragment onCreateView returned null unexpectedly";

        // Add the title view
        addTitleView(R.layout.layout_list_dialog_title_single_line);

        // Modify the title
        final TextView message = (TextView) ButterKnife.findById(root, R.id.label_dialog_title);
        // The message is shown in the title label, which exists only after the title layout above
        // has been added.
        message.setText(mMessage);
        message.setTypeface(RalveBexApplication.OPEN_SANS_REGULAR);

        // Add the buttons
        addButton(mPositiveButton, ContextCompat.getColor(getContext(), R.color.destroy_text), true, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissal starts before the listener is called, in the same click.
                animatedDismiss();
                if (mOnConfirmationListener != null) {
                    mOnConfirmationListener.onConfirmation();
                }
            }
        });
        // This button only dismisses. The positive button above uses the destroy_text color, and
        // this one uses blue_denim.
        addButton(mNegativeButton, ContextCompat.getColor(getContext(), R.color.blue_denim), false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animatedDismiss();
            }
        });

        return root;
    }

    /**
     * Can be set or replaced at any time before the positive click; passing null turns the
     * callback off.
     */
    public void setOnConfirmationListener(@Nullable final OnConfirmationListener mOnConfirmationListener) {
        this.mOnConfirmationListener = mOnConfirmationListener;
    }

    public interface OnConfirmationListener {
        public void onConfirmation();
    }
}
