/*
 * Presents a dialog made of an optional title area, an optional row of top buttons and a
 * RecyclerView list, above a spacer that dismisses the dialog on tap. onCreateView inflates and
 * binds the views, paints gradient backgrounds on the title area and the list's bottom padding,
 * and fades the root in. It then posts a step that reveals the content and caps the list height
 * when the content would pass 60% of the root height. Callers add titles and buttons and supply an
 * adapter through views bound in onCreateView, so these calls belong between onCreateView and
 * onDestroyView.
 */
package com.ralvebex.android.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.DrawableUtils;
import com.ralvebex.android.utils.VersionUtils;

/**
 * Shows quick List Dialogs to users.
 */
public class ListDialogFragment extends TransparentDialogFragment {
    /* Captures how large the dialog can get, as a fraction of the root view height */
    private static final float mMaxHeight = 0.6f;

    /**
     * The binder fills these five fields in onCreateView and sets them back to null in
     * onDestroyView, so each may be null outside that span.
     */
    @Nullable
    @Bind(R.id.recyclerview_questions_list) RecyclerView mRecyclerView;
    @Nullable
    @Bind(R.id.recyclerview_bottom_padding) View mRecyclerViewBottomPadding;
    @Nullable
    @Bind(R.id.container_title) ViewGroup mTitlesContainer;
    @Nullable
    @Bind(R.id.container_buttons_top) ViewGroup mTopButtonContainer;
    @Nullable
    @Bind(R.id.container_primary_content) View mContentContainer;

    /**
     * Instance creator for a Dialog Fragment.
     */
    static ListDialogFragment newInstance() {
        // No arguments bundle is set; callers configure the dialog through the public methods once
        // its view exists.
        return new ListDialogFragment();
    }

    /**
     * Adds a button to the top of the dialog.
     * @param text          Text to set
     * @param textColor     Optional Text Color
     * @param isBold        Whether it is bolded text
     * @param listener      Click Listener for the button
     * @param addBottomPadding Whether to add padding to the bottom of the button or not
     * @return              Generated button
     */
    @NonNull
    public Button addButton(@Nullable String text, @Nullable Integer textColor, boolean isBold,
                            boolean addBottomPadding, @Nullable View.OnClickListener listener) {
        // Makes the button row visible whenever a button is added to it.
        if (mTopButtonContainer != null) {
            mTopButtonContainer.setVisibility(View.VISIBLE);
        }
        // getActivity() must return an attached activity here, so the fragment has to be added
        // before buttons are added.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_button_list_dialog, mTopButtonContainer, true);
        // When inflate attaches to a root, it returns that root rather than the new view, so the
        // new button is taken as the container's last child.
        Button button = (Button) mTopButtonContainer.getChildAt(
                mTopButtonContainer.getChildCount() - 1 );
        DebugUtils.setDebugContentDescription(button, "button_dialog_top");
        // Adds padding_medium to the bottom margin that the button layout already declares. The
        // step is skipped when the button has no layout params.
        if (addBottomPadding) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.
                    getLayoutParams();
            if (params != null) {
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                        params.bottomMargin + getResources().getDimensionPixelSize(R.dimen.padding_medium));
                button.setLayoutParams(params);
            }
        }
        // Chooses between the application's semibold and regular typefaces.
        if (isBold) {
            button.setTypeface(RalveBexApplication.OPEN_SANS_SEMIBOLD);
        } else {
            button.setTypeface(RalveBexApplication.OPEN_SANS_REGULAR);
        }
        button.setText(text);
        // A null color keeps the text color from the button layout.
        if (textColor != null) {
            button.setTextColor(textColor);
        }
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Adds a title view to the top of the dialog.
     * @param titleLayoutResourceId     Layout used for the header of the dialog
     * @return  The generated View of the inflater
     */
    @NonNull
    public View addTitleView(int titleLayoutResourceId) {
        // Makes the title area visible whenever a title is added, and each call appends another
        // title layout to it.
        if (mTitlesContainer != null) {
            mTitlesContainer.setVisibility(View.VISIBLE);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Because the layout is attached to mTitlesContainer, inflate returns that container,
        // which now holds the new title layout.
        return inflater.inflate(titleLayoutResourceId, mTitlesContainer, true);
    }

    /**
     * Fades the view out, then dismisses.  Needs at least API 16 to animate.  Otherwise just
     * calls dismiss()
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void animatedDismiss() {
        // withEndAction needs API 16, so older devices dismiss at once without the fade.
        if (VersionUtils.isLowerThanJellyBean()) {
            dismiss();
        } else {
            try {
                // Fades the whole dialog to transparent and dismisses only when the fade ends.
                getView().animate().alpha(0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The end action runs later, and NullPointerException or
                        // IllegalStateException thrown by dismiss there is ignored so the callback
                        // cannot crash.
                        try {
                            dismiss();
                        } catch (NullPointerException | IllegalStateException exc) {}
                    }
                });
            }catch (NullPointerException exc) {
                // If getView() returns null, animate() throws NullPointerException, and the dialog
                // is dismissed directly instead.
                try {
                    dismiss();
                } catch (NullPointerException | IllegalStateException noExc) {}
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_dialog, container, false);
        // Binding fills the five nullable fields from this root; the asserts state that the list
        // and the content container must exist in the layout.
        ButterKnife.bind(this, rootView);
        assert (mRecyclerView != null) : "Error creating view for List Dialog Fragment, Recycler View unexpectedly null";
        assert (mContentContainer != null) : "Error creating view for List Dialog Fragment, Content Container unexpectedly null";

        // The list scrolls vertically with default item animations.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        DebugUtils.setDebugContentDescription(mContentContainer, "container_list_dialog");

        // Taps on the spacer outside the content close the dialog with the fade.
        View dismissSpacerView = rootView.findViewById(R.id.view_spacer);
        dismissSpacerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animatedDismiss();
            }
        });

        // The content is hidden until the posted step below has sized the list, while the whole
        // root fades in from transparent.
        mContentContainer.setVisibility(View.INVISIBLE);
        rootView.setAlpha(0f);
        rootView.animate().alpha(1f);

        // The color stops 0, .85 and 1 keep the header color solid over the top 85% of the title
        // area, then blend to the fade color over the last 15%. resize is called with the
        // drawable's size, so the gradient follows the view's height.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, 0, height,
                        new int[]{
                                ContextCompat.getColor(getContext(), R.color.list_dialog_header),
                                ContextCompat.getColor(getContext(), R.color.list_dialog_header),
                                ContextCompat.getColor(getContext(), R.color.list_dialog_fade)
                        },
                        new float[]{
                                0, .85f, 1
                        },
                        Shader.TileMode.REPEAT);
            }
        };
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        DrawableUtils.setViewDrawable(mTitlesContainer, p);

        // The same gradient for the list's bottom padding, but with the blend starting halfway
        // down (stops 0, .5, 1).
        sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, 0, height,
                        new int[]{
                                ContextCompat.getColor(getContext(), R.color.list_dialog_header),
                                ContextCompat.getColor(getContext(), R.color.list_dialog_header),
                                ContextCompat.getColor(getContext(), R.color.list_dialog_fade)
                        },
                        new float[]{
                                0, .5f, 1
                        },
                        Shader.TileMode.REPEAT);
            }
        };
        p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        DrawableUtils.setViewDrawable(mRecyclerViewBottomPadding, p);

        // Posted so that the heights are read after the views have been laid out, not during
        // onCreateView.
        mContentContainer.post(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed and unbound before this runs, so each field is checked
                // first.
                if (getView() != null && mContentContainer != null) {
                    if (mContentContainer.getVisibility() != View.VISIBLE) {
                        mContentContainer.setVisibility(View.VISIBLE);
                    }
                    if (mRecyclerView != null) {
                        // Example: with a root height of 1000, maxHeight is 600. Content of 800
                        // gives a difference of 200, and a 100 title plus a 50 button row fixes
                        // the list at 600 - 100 - 50 = 450.
                        int maxHeight = (int)(getView().getHeight() * mMaxHeight);
                        int difference = mContentContainer.getHeight() - maxHeight;

                        int titleHeight = 0;
                        if (mTitlesContainer != null) {
                            titleHeight = mTitlesContainer.getHeight();
                        }
                        int buttonHeight = 0;
                        if (mTopButtonContainer != null) {
                            buttonHeight = mTopButtonContainer.getHeight();
                        }

                        // The list is only ever shrunk; when the content already fits, it keeps
                        // the height from the layout.
                        if (difference > 0) {
                            mRecyclerView.getLayoutParams().height = maxHeight - titleHeight - buttonHeight;
                            mRecyclerView.requestLayout();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, so setAdapter and the posted step see null and skip
        // their work.
        ButterKnife.unbind(this);
    }

    /**
     * Shows the list and its bottom padding only when an adapter arrives. It does nothing if the
     * view has not been created or has been unbound.
     */
    public void setAdapter(@NonNull RecyclerView.Adapter adapter) {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            if (mRecyclerViewBottomPadding != null) {
                mRecyclerViewBottomPadding.setVisibility(View.VISIBLE);
            }
            mRecyclerView.setAdapter(adapter);
        }
    }
}
