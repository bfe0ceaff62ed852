/*
 * Reuses the favorites row binding and then restyles each row. A result that ResultUtils reports
 * as a deleted brand gets an info icon centered vertically, a hidden favorite label and a disabled
 * title color. Every other result gets a visible label and the normal title color.
 */
package com.ralvebex.android.adapters;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvebex.android.R;
import com.ralvebex.android.interfaces.SearchableResult;
import com.ralvebex.android.utils.ResultUtils;

public class AddFavoritesListAdapter extends FavoritesListAdapter {

    @Override
    public void onBindViewHolder(SearchListAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        SearchableResult searchableResult = mItems.get(position);
        int titleColor;
        RelativeLayout.LayoutParams imageFavoriteLayoutParams = (RelativeLayout.LayoutParams) holder.imageFavorite.getLayoutParams();
        if (ResultUtils.isDrugDeletedBrand(searchableResult)) {
            holder.imageFavorite.setImageResource(R.drawable.context_icon_info);
            holder.labelFavorite.setVisibility(View.GONE);
            imageFavoriteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleColor = R.color.disabled_text;
        } else {
            holder.labelFavorite.setVisibility(View.VISIBLE);
            // Passing 0 removes the centering rule. Rows are recycled, so a row that last showed a
            // deleted brand would otherwise keep its centered icon.
            imageFavoriteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            titleColor = R.color.blue_chathams;
        }
        holder.labelBrand.setTextColor(ContextCompat.getColor(holder.labelBrand.getContext(), titleColor));
        // The rule changes are made on the params object, so they are written back to the image
        // for the layout to use them.
        holder.imageFavorite.setLayoutParams(imageFavoriteLayoutParams);
    }
}
