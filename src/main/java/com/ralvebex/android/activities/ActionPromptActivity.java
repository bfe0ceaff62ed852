package com.ralvebex.android.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.fragments.ActionPromptFragment;
import com.ralvebex.android.fragments.AppTourFragment;
import com.ralvebex.android.fragments.SignInFragment;
import com.ralvebex.android.fragments.SignUpFragment;
import com.ralvebex.android.utils.DebugUtils;

/**
 * Activity used for displays containing action prompts
 * Expects three extras to function correctly.
 * <ul>
 * <li><code>EXTRA.CONTENT_TYPE</code>: used to determine which type of fragment to add as content</li>
 * <li><code>EXTRA.LOGO_RES_ID</code>: used for setting description logo</li>
 * <li><code>EXTRA.NAME</code>: a friendly display name for choosing the toolbar title</li>
 * </ul>
 */
public class ActionPromptActivity extends FragmentsStackHostingActivity{

    private static final String TAG = "ActionPromptActivity";

    /**
     * Values of the CONTENT_TYPE extra; anything outside 0 to 6 falls to the default case in
     * initContent.
     */
    public static final int CONTENT_TYPE_ACCOUNT_REQUIRED = 0;
    public static final int CONTENT_TYPE_SIGN_IN = 1;
    public static final int CONTENT_TYPE_SIGN_UP = 2;
    public static final int CONTENT_TYPE_INSURANCE_PENDING = 3;
    public static final int CONTENT_TYPE_TOUR = 4;
    public static final int CONTENT_TYPE_SIGN_UP_FROM_COUPON = 5;
    public static final int CONTENT_TYPE_SIGN_IN_FROM_COUPON = 6;

    private int mImageRes;
    private int mTitleRes;
    private String mSourceScreenName;

    @Override
    public void finish() {
        // Logged only after the superclass has handled the finish.
        super.finish();
        DebugUtils.log_d(TAG, "Activity finished");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set content view to the layout that should embed a FrameLayout to which we add our fragment
        setContentView(R.layout.activity_action_prompt);

        /*
        setContent a fragment based on the
        data sent to us in the intent extras
        */
        int contentType = getIntent().getIntExtra("com.ralvebex.android.EXTRA.CONTENT_TYPE", CONTENT_TYPE_ACCOUNT_REQUIRED);
        // Without the extra, the fragments are told the main activity has not started.
        boolean mainStarted = getIntent().getBooleanExtra("com.ralvebex.android.EXTRA.MAIN_STARTED", false);
        // 0 is never a valid resource id, so with no extra the fragment receives no logo.
        mImageRes = getIntent().getIntExtra("com.ralvebex.android.EXTRA.LOGO_RES_ID", 0);
        mTitleRes = getIntent().getIntExtra("com.ralvebex.android.EXTRA.NAME", R.string.title_activity_main);
        // Stays null when the extra is absent; the fragments then get a null source screen.
        if (getIntent().hasExtra("com.ralvebex.android.EXTRA.SOURCE_SCREEN")) {
            mSourceScreenName = getIntent().getStringExtra("com.ralvebex.android.EXTRA.SOURCE_SCREEN");
        }

        // Set the tool bar
        Toolbar toolbar = (Toolbar) ButterKnife.findById(this, R.id.toolbar);
        // The NAME extra may be any int, so getString can throw for an id that names no string.
        try {
            toolbar.setTitle(getString(mTitleRes));
        }
        catch (Resources.NotFoundException rnfe) {
            // we don't need to do anything here; no title will be shown in this case
        }
        setSupportActionBar(toolbar);

        try {
            // Without the extra the default action bar logo is used.
            toolbar.setLogo(getIntent().getIntExtra("com.ralvebex.android.EXTRA.ACTION_BAR_LOGO_RES_ID", R.drawable.action_bar_logo));
        }
        catch (Resources.NotFoundException rnfe) {
            // We don't need to do anything here; no logo will be shown
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Must run after the extras are read, since the fragments are built from mImageRes,
        // mTitleRes and mSourceScreenName.
        initContent(contentType, mainStarted);

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Sent on every resume while the application reports a new open, so receivers may get it
        // more than once.
        if (RalveBexApplication.getRalveBexApplicationContext().isNewOpen()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("APPLICATION_SHOULD_CLEAR_PASSWORD"));
        }
    }

    /**
     * Initializes this activity's content as a fragment
     * Please note that this method should only be called once
     *
     * @param contentType The enum for the contents that should be set
     * @param mainStarted {@code true} if the main activity of the app has been started
     */
    private void initContent(int contentType, boolean mainStarted) {

        // Unknown types share the ACCOUNT_REQUIRED branch, so a bad extra still shows a prompt.
        switch (contentType) {        // default contents are init'd if arg has an invalid value
            case CONTENT_TYPE_ACCOUNT_REQUIRED:
            default:
                addRootFragment(ActionPromptFragment.newInstance(mImageRes, mTitleRes, mSourceScreenName));
                break;
            case CONTENT_TYPE_SIGN_IN:
            // The coupon variant reuses the sign-in fragment and differs only in the last flag.
            case CONTENT_TYPE_SIGN_IN_FROM_COUPON:
                addRootFragment(SignInFragment.newInstance(mainStarted, mSourceScreenName,
                        (contentType==CONTENT_TYPE_SIGN_IN_FROM_COUPON)));
                break;
            case CONTENT_TYPE_SIGN_UP:
            case CONTENT_TYPE_SIGN_UP_FROM_COUPON:
                addRootFragment(SignUpFragment.newInstance(mainStarted, mSourceScreenName,
                        (contentType==CONTENT_TYPE_SIGN_UP_FROM_COUPON)));
                break;
            case CONTENT_TYPE_INSURANCE_PENDING:
                // The overload taking the content type lets the fragment tell this prompt apart
                // from the account-required one.
                addRootFragment(ActionPromptFragment.newInstance(mImageRes, mTitleRes, CONTENT_TYPE_INSURANCE_PENDING, mSourceScreenName));
                break;
            case CONTENT_TYPE_TOUR:
                addRootFragment(AppTourFragment.newInstance(true));
                break;
        }

    }

    /**
     * Left empty on purpose; this activity keeps the up arrow set in onCreate.
     */
    @Override
    protected void updateHomeAction() {
        // No home action update is done here
    }
}
