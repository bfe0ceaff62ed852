package com.ralvebex.android.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws mDivider under every visible child and reserves the same height below it. Per-position
 * overrides replace the drawable's intrinsic height.
 */
public class NavigationItemDecoration extends RecyclerView.ItemDecoration {

	// Instance members
	private final Drawable mDivider;
	private final SimpleArrayMap<Integer, Integer> mDecoratorHeightOverrides; // Divider heights by item position, used instead of the drawable's intrinsic height

	public NavigationItemDecoration(Context context, int resId) {
		mDecoratorHeightOverrides = new SimpleArrayMap<>();
		mDivider = ContextCompat.getDrawable(context, resId);
	}

	/**
	 * Method for adding a height override for specific navigation items. (ie a bottom divider)
	 * @param dividerIndex position of the item to add bottom overide height to.
	 * @param dividerHeight height of the divider/decorator.
	 */
	public void addDecoratorHeightOverride(int dividerIndex, int dividerHeight) {
		// Keys are adapter positions. Adding an override for the same position again replaces the
		// earlier height.
		mDecoratorHeightOverrides.put(dividerIndex, dividerHeight);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams recyclerViewLayoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider starts below the child's bottom margin, not at its bottom edge.
			int top = child.getBottom() + recyclerViewLayoutParams.bottomMargin;
			int bottom;

			// An override of 0 gives empty bounds, so nothing is drawn for that item.
			Integer heightOverride = mDecoratorHeightOverrides.get(parent.getChildAdapterPosition(child));
			if (heightOverride != null) {
				bottom = top + heightOverride;
			} else {
				bottom = top + mDivider.getIntrinsicHeight();
			}

			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		Integer heightOverride = mDecoratorHeightOverrides.get(position);

		if (heightOverride != null) {
			// This must equal the height used in onDraw so the divider exactly fills the reserved
			// gap.
			outRect.bottom = heightOverride;
		} else {
			outRect.bottom = mDivider.getIntrinsicHeight();
		}
	}

}
