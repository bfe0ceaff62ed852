package com.ralvebex.android.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.ralvebex.android.R;
import com.ralvebex.android.fragments.CouponEditFragment;
import com.ralvebex.android.fragments.InsuranceEditFragment;
import com.ralvebex.android.utils.TagEventUtils;

/**
 * Completes a new account after sign-up. It hosts the insurance form in its initial-setup form,
 * or the coupon eligibility form when insurance setup is skipped. Either fragment ends this
 * activity with RESULT_OK; the coupon form adds the skipped-coupon-eligibility extra that the
 * starting activity reads for request 9003.
 */
public class SignupCompletionActivity extends FragmentsStackHostingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_completion);

        Toolbar toolbar = (Toolbar) ButterKnife.findById(this, R.id.toolbar);
        toolbar.setTitle(R.string.title_signup_account_setup);
        setSupportActionBar(toolbar);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            boolean mainStarted = getIntent().getBooleanExtra("com.ralvebex.android.EXTRA.MAIN_STARTED", false);
            if (getIntent().getBooleanExtra("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", false)) {
                addRootFragment(CouponEditFragment.newInstance(mainStarted, false, true));
            } else {
                addRootFragment(InsuranceEditFragment.newInstance(mainStarted, true, false, true,
                        TagEventUtils.EDIT_INSURANCE_SCREEN_REFERENCE_REGISTRATION));
            }
        }
    }
}
