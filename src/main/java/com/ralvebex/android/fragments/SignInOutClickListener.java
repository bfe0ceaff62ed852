package com.ralvebex.android.fragments;

import android.view.View;

/**
 * On click, selects the sign-in/sign-out row on the fragment passed in.
 */
class SignInOutClickListener implements View.OnClickListener {
    final NavigationDrawerFragment fragment;

    SignInOutClickListener(final NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectItem(NavigationDrawerFragment.POSITION_SIGN_IN_OUT);
    }
}
