package com.ralvebex.android.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvebex.android.R;

/**
 * A row of a drug setting list (layout view_list_item_drug_setting): the title, a disclosure
 * image on the left and a checkmark on the right for the selected row.
 */
public class DrugSettingsViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;
    public final TextView titleLabel;
    public final View leftDisclosureImage;
    public final View rightSelectedImage;

    public DrugSettingsViewHolder(View view) {
        super(view);
        rootView = view;
        titleLabel = (TextView) view.findViewById(R.id.label_title);
        leftDisclosureImage = view.findViewById(R.id.image_left_disclosure);
        rightSelectedImage = view.findViewById(R.id.image_right_selected);
    }
}
