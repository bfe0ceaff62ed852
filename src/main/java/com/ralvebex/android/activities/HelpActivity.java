/*
 * Shows a HelpFragment for a URL from the intent. The toolbar title comes from an optional string
 * resource id extra, and the up arrow always shows, since back finishes the activity.
 */
package com.ralvebex.android.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.ralvebex.android.R;
import com.ralvebex.android.fragments.HelpFragment;
import com.ralvebex.android.utils.DebugUtils;

/**
 * Activity that display help screen or any other static URL.
 */
public class HelpActivity extends FragmentsStackHostingActivity {
    private final static String TAG = "HelpActivity";

    /**
     * Stays null when the URL extra is missing; null is still passed to HelpFragment.
     */
    private String mUrl;

    @Override
    public void finish() {
        super.finish();
        DebugUtils.log_d(TAG, "Activity finished");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        String name = getString(R.string.app_name);

        if (getIntent().hasExtra("com.ralvebex.android.EXTRA.URL")) {
            mUrl = getIntent().getStringExtra("com.ralvebex.android.EXTRA.URL");
        }

        if (getIntent().hasExtra("com.ralvebex.android.EXTRA.NAME")) {
            try {
                // If the extra holds no int, the default app_name is used. An id that is not found
                // keeps the name already set.
                name = getString(getIntent().getIntExtra("com.ralvebex.android.EXTRA.NAME", R.string.app_name));
            } catch (Resources.NotFoundException e) {
                // resource not found, keep the default name
            }
        }

        DebugUtils.log_i(TAG, "Starting with key: " + mUrl);

        // The base onCreate restores any pending account fragment and builds the connectivity
        // receiver.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        final Toolbar toolbar = (Toolbar) ButterKnife.findById(this, R.id.toolbar);
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.action_bar_icon_support);

        // No back stack entry, so back finishes the activity. On recreation, the restored fragment
        // with this tag makes addFragment skip a duplicate.
        addFragment(HelpFragment.newInstance(mUrl), "HelpFragment", false);

        updateHomeAction();
    }

    @Override
    protected void updateHomeAction() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }
}
