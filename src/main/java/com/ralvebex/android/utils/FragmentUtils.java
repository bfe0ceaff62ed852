package com.ralvebex.android.utils;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Helpers for fragments whose callbacks can arrive after they were detached.
 */
public class FragmentUtils {

    /**
     * True only while the fragment can safely touch its activity, views and resources: it is
     * non-null, added and has an activity. A null fragment gives false.
     */
    public static boolean isFragmentAttached(@Nullable Fragment fragment) {
        return fragment != null && fragment.isAdded() && fragment.getActivity() != null;
    }
}
