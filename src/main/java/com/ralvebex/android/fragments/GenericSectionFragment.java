package com.ralvebex.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.ralvebex.android.R;
import com.ralvebex.android.activities.MainActivity;

/**
 * Base for the drawer's sections. A section has an options menu and an icon, and while it is
 * resumed in MainActivity its title and icon are shown on the toolbar.
 */
public abstract class GenericSectionFragment extends HostingActivityAccessorFragment {

    /**
     * The section's icon, shown as the toolbar logo and on the account prompt.
     */
    @DrawableRes
    public int getSectionIconRes() {
        return R.drawable.action_bar_logo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity instanceof MainActivity && getTitleResId() != 0) {
            ((MainActivity) activity).setSectionTitle(getTitleResId(), getSectionIconRes());
        }
    }
}
