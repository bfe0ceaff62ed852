package com.ralvebex.android.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralvebex.android.R;

/**
 * A dialog that fills the screen with a transparent window and no frame or title, so that the
 * subclass's own layout draws the scrim and the content.
 */
public class TransparentDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.RalveBexTransparentDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Fades the view out, then dismisses. Without a view it dismisses at once.
     * A dismissal after the state was saved is allowed to lose that state.
     */
    public void animatedDismiss() {
        View view = getView();
        if (view == null) {
            dismissIfAdded();
            return;
        }
        view.animate().alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismissIfAdded();
            }
        });
    }

    private void dismissIfAdded() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
