package com.ralvebex.android.fragments;

import android.view.View;

/**
 * On click, selects the sign-in/sign-out row on the fragment passed in.
 */
class NavigationDrawerFragment$2 implements View.OnClickListener {
    final NavigationDrawerFragment fragment;

    NavigationDrawerFragment$2(final NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectItem(NavigationDrawerFragment.POSITION_SIGN_IN_OUT);
    }
}
