package com.ralvebex.android.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvebex.android.R;

import java.util.List;

/**
 * A RecyclerView adapter over a list of items whose rows report a tap by position to an
 * ItemClickListener, and that colour a row's background for its selected state.
 */
public abstract class RalveBexClickListenerAdapter<VH extends RalveBexClickListenerAdapter.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Told the adapter position of a tapped row.
     */
    public interface ItemClickListener {
        void onItemClicked(int position);
    }

    /**
     * A row; root is its whole view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View root;

        public ViewHolder(View view) {
            super(view);
            root = view;
        }
    }

    /**
     * The items given to the constructor; subclasses cast them to their own type.
     */
    protected final List<?> mItems;

    @Nullable
    private final ItemClickListener mItemClickListener;

    public RalveBexClickListenerAdapter(@NonNull List<?> items, @Nullable ItemClickListener listener) {
        mItems = items;
        mItemClickListener = listener;
    }

    /**
     * Makes a tap on the row's root report the row's current position. Subclasses may replace the
     * root's listener afterwards.
     */
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (mItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClicked(adapterPosition);
                }
            }
        });
    }

    /**
     * Gives the row a white background when selected and a light blue one otherwise, fading from
     * the current colour when animate is set.
     */
    protected void updateViewColor(ViewHolder holder, boolean isSelected, boolean animate) {
        final View root = holder.root;
        int toColor = ContextCompat.getColor(root.getContext(), isSelected ? R.color.white : R.color.blue_light);
        Drawable background = root.getBackground();
        if (animate && background instanceof ColorDrawable) {
            int fromColor = ((ColorDrawable) background).getColor();
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    root.setBackgroundColor((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            root.setBackgroundColor(toColor);
        }
    }
}
