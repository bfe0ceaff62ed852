/*
 * Lets a user enter or edit coupon settings (birth date, zip code and gender) in three EditTexts,
 * each found inside its own FrameLayout wrapper. newInstance stores boolean flags in the
 * arguments, and onCreate copies them into fields; those flags then decide whether current
 * settings are fetched, how the save and skip buttons behave, and where nextScreen goes after a
 * successful save. onSaveAction sends the three texts to ApiClient and dims the screen. The
 * response callbacks restore the dimmer and then route form errors through mEditTextMap onto the
 * matching fields, or pass the status to nextScreen. onBackPressed compares the fields against the
 * loaded data and asks before throwing away unsaved edits.
 */
package com.ralvebex.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.Params;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.DateUtils;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.EditTextUtils;
import com.ralvebex.android.utils.ErrorUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.ResultUtils;

import java.util.List;
import java.util.Map;

public class CouponEditFragment extends HostingActivityAccessorFragment
{
    public static final String FRAGMENT_TAG = "CouponEditFragment";
    /**
     * Last settings returned by getCouponSettings. onBackPressed uses it as the baseline for
     * detecting edits, and it stays null until a load succeeds.
     */
    private Results.CouponSettingsResult mResponseData;
    private Boolean mRequiresMainStart = false;
    private Boolean mLoadData = false;
    private Boolean mPopOnSuccess = false;
    private boolean mSkipInsuranceSetup;

    // UI
    @Nullable
    @Bind(R.id.dimmer)
    FrameLayout mDimmer;

    @Nullable
    EditText mEditZip;
    @Nullable
    EditText mEditDob;
    @Nullable
    EditText mEditGender;

    /**
     * Set by the discard dialog so that the re-entered onBackPressed lets the back press through
     * instead of asking again.
     */
    private boolean mDiscardChanges;
    /**
     * Set just before this fragment pops itself after a successful save, so the unsaved-changes
     * check no longer applies.
     */
    private boolean mIgnoreChangesCheck;

    /**
     * Maps server form-field names to their EditTexts; setErrors uses it to attach each error list
     * to the right field.
     */
    private final SimpleArrayMap<String, EditText> mEditTextMap = new SimpleArrayMap<>();

    /**
     * The arguments carry no LOAD_DATA entry, so a fragment built here reads mLoadData as false in
     * onCreate.
     */
    public static CouponEditFragment newInstance(boolean mainStarted, boolean popOnSuccess, boolean skipInsuranceSetup)
    {
        CouponEditFragment fragment = new CouponEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.ralvebex.android.EXTRA.MAIN_STARTED", mainStarted);
        args.putBoolean("com.ralvebex.android.EXTRA.POP_ON_SUCCESS", popOnSuccess);
        args.putBoolean("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", skipInsuranceSetup);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called with the save status. A successful save takes exactly one branch: editing loaded data
     * pops with a toast, mPopOnSuccess pops silently, and otherwise the hosting activity finishes
     * with RESULT_OK.
     */
    private void nextScreen(Boolean success)
    {
        if (success)
        {
            if (mLoadData)
            {
                showToast(R.string.toast_couponedit_your_coupon_information_has_been_saved_);
                restore(mDimmer);

                mIgnoreChangesCheck = true;
                popCurrentFragment();
            }
            else if (mPopOnSuccess)
            {
                mIgnoreChangesCheck = true;
                popCurrentFragment();
            }
            else
            {
                // When mRequiresMainStart is set, the main activity is started before the host
                // finishes, so the user lands there rather than on whatever was below.
                if (mRequiresMainStart)
                {
                    Interaction.startMainActivity(getActivity());
                }

                Intent data = new Intent();
                // Records that coupon eligibility was not skipped; the prompt's Yes path puts true
                // under the same key.
                data.putExtra("com.ralvebex.android.EXTRA.SKIPPED_COUPON_ELIGIBILITY ", false);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
        else
        {
            // A response whose status is not a success still clears the dimmer, so the form stays
            // usable and the user can retry.
            restore(mDimmer);

            DebugUtils.log_w(FRAGMENT_TAG, "nextScreen: malformed response, shouldn't get here");
            showToast(R.string.toast_couponedit_couldn_t_save_that_information);
        }
    }

    /**
     * A field whose view is gone sends null rather than text. The request is issued first and dim
     * follows it; every callback below either restores the dimmer itself or hands off to
     * nextScreen.
     */
    private void onSaveAction()
    {
        Params.CouponSettingsParam param = new Params.CouponSettingsParam();

        param.birth_date = mEditDob != null ? mEditDob.getText().toString(): null;
        param.zip_code = mEditZip != null ? mEditZip.getText().toString() : null;
        param.gender = mEditGender != null ? mEditGender.getText().toString() : null;

        ApiClient.updateCouponSettings(param, new ResponseAware<Results.GenericResultWithErrorsListMap>(this)
        {
            @Override
            public void onError(List<String> statusErrors, Map<String, List<String>> formErrors, Map<String, String> actionErrors)
            {
                // super runs first so the base ResponseAware handling happens before the
                // field-level errors are shown.
                super.onError(statusErrors, formErrors, actionErrors);

                restore(mDimmer);
                // Field errors go onto their EditTexts; a response with no form errors gets a
                // generic toast instead.
                if (formErrors != null)
                {
                    setErrors(formErrors);
                } else
                {
                    showToast(R.string.toast_unknown_error);
                }
            }

            @Override
            public void onFailure(int code, String message)
            {
                // Only the dimmer is undone here; any user-facing message is left to the base
                // handler.
                super.onFailure(code, message);

                restore(mDimmer);
            }

            @Override
            public void onSuccess(Results.GenericResultWithErrorsListMap result)
            {
                nextScreen(ResultUtils.isStatusSuccess(result.status));
            }
        });

        dim(mDimmer);
    }

    /**
     * The Yes button starts the main activity if required, and finishes the hosting activity with
     * RESULT_OK and the skipped flag true. No or cancelling only closes the dialog and stays here.
     */
    private void promptUserForSkipCouponEligibility()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getHostingActivity());
        builder.setMessage(R.string.alert_coupon_sure_to_skip_eligibility)
                .setCancelable(true)
                .setNegativeButton(R.string.button_no, null)
                .setPositiveButton(R.string.button_yes,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        if (mRequiresMainStart)
                        {
                            Interaction.startMainActivity(getActivity());
                        }

                        Intent data = new Intent();
                        data.putExtra("com.ralvebex.android.EXTRA.SKIPPED_COUPON_ELIGIBILITY ", true);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                });
        builder.show();
    }

    /**
     * Fills the three fields from a fetched result. Each field is cleared when its value is empty,
     * so stale text never survives a reload. The null checks matter because onDestroyView nulls
     * the fields, and a response can still arrive after that.
     */
    private void refreshData(Results.CouponSettingsResult result)
    {
        restore(mDimmer);

        mResponseData = result;

        if (mEditDob != null)
        {
            if (TextUtils.isEmpty(mResponseData.birth_date))
            {
                mEditDob.setText("");
            }
            else
            {
                // The stored birth date is reformatted for display. The same formatting is applied
                // in onBackPressed, so an unedited date compares equal to the loaded value.
                mEditDob.setText(DateUtils.getEditTextFormattedDate(mResponseData.birth_date));
            }
        }
        if (mEditZip != null)
        {
            if (TextUtils.isEmpty(mResponseData.zip_code))
            {
                mEditZip.setText("");
            }
            else
            {
                mEditZip.setText(mResponseData.zip_code);
            }
        }

        if (mEditGender != null)
        {
            if (TextUtils.isEmpty(mResponseData.gender))
            {
                mEditGender.setText("");
            }
            else
            {
                mEditGender.setText(mResponseData.gender);
            }
        }
    }

    /**
     * Each key must be one of the three names put into mEditTextMap in onCreateView. The list of
     * messages for a key is joined into a single error string on that field.
     */
    private void setErrors(Map<String, List<String>> formErrors)
    {
        for (Map.Entry<String, List<String>> entry : formErrors.entrySet())
        {
            mEditTextMap.get(entry.getKey()).setError(ErrorUtils.listToString(entry.getValue()));
        }
    }

    @Override
    public String getAnalyticsTag()
    {
        return "Coupon Setup";
    }

    @Override
    public int getTitleResId()
    {
        return R.string.title_signup_account_setup;
    }

    /**
     * Returns true when the back press is consumed, either because a dialog was shown, and false
     * to let it proceed. In skip-insurance mode the skip prompt is always shown instead of the
     * change check.
     */
    @Override
    public boolean onBackPressed() {

        // When we skip insurance setup, we will ask users if they want to skip
        if (mSkipInsuranceSetup){
            promptUserForSkipCouponEligibility();
            return true;
        }
        else if (!mDiscardChanges && !mIgnoreChangesCheck)
        {
            // whether any coupon data was loaded from the server
            boolean dataChanged = false;
            // infoSaved is true only when the server returned at least one non-empty field.
            // Example: a loaded zip of "12345" with the other two values empty makes infoSaved
            // true.
            boolean infoSaved = false;
            if (mResponseData != null)
            {
                if (!TextUtils.isEmpty(mResponseData.birth_date) ||
                        !TextUtils.isEmpty(mResponseData.gender) ||
                        !TextUtils.isEmpty(mResponseData.zip_code))
                {
                    infoSaved = true;
                }
            }

            Editable genderEdit = mEditGender != null ? mEditGender.getText() : null;
            Editable dobEdit = mEditDob != null ? mEditDob.getText() : null;
            Editable zipEdit = mEditZip != null ? mEditZip.getText() : null;

            // compare the fields against the loaded data, or against empty fields if nothing was loaded
            if (infoSaved)
            {
                if (!EditTextUtils.equalsNullAsEmpty(genderEdit, mResponseData.gender) ||
                        !EditTextUtils.equalsNullAsEmpty(dobEdit, DateUtils.getEditTextFormattedDate(mResponseData.birth_date)) ||
                        !EditTextUtils.equalsNullAsEmpty(zipEdit, mResponseData.zip_code))
                {
                    dataChanged = true;
                }
            }
            else if (!TextUtils.isEmpty(dobEdit) || !TextUtils.isEmpty(genderEdit) || !TextUtils.isEmpty(zipEdit))
            {
                dataChanged = true;
            }

            if (dataChanged)
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getHostingActivity());
                builder.setMessage(R.string.label_coupon_changes_discard)
                        .setCancelable(true)
                        .setNegativeButton(R.string.button_cancel, null)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // The flag is set before re-dispatching back to the activity, so
                                // this method's re-entry takes the final else branch and returns
                                // false.
                                mDiscardChanges = true;
                                FragmentsStackHostingActivity activity = getHostingActivity();
                                if (activity != null)
                                {
                                    activity.onBackPressed();
                                }
                            }
                        });
                builder.show();
            }

            // True exactly when the discard dialog was shown; Cancel leaves the user on the form.
            return dataChanged;
        } else
        {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle argsBundle = getArguments();
        // getBoolean returns false for any key missing from the arguments, so absent flags behave
        // as off.
        mRequiresMainStart = argsBundle.getBoolean("com.ralvebex.android.EXTRA.MAIN_STARTED");
        mLoadData = argsBundle.getBoolean("com.ralvebex.android.EXTRA.LOAD_DATA");
        mPopOnSuccess = argsBundle.getBoolean("com.ralvebex.android.EXTRA.POP_ON_SUCCESS");
        mSkipInsuranceSetup = argsBundle.getBoolean("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_edit, container, false);
        // The bind happens before restore so that mDimmer is populated, or null for a layout
        // without a dimmer, when restore receives it.
        ButterKnife.bind(this, rootView);
        restore(mDimmer);

        // All three wrappers contain a child with the same edittext id, so each lookup is scoped
        // to its own FrameLayout to get three distinct EditTexts.
        FrameLayout editZip = (FrameLayout) ButterKnife.findById(rootView, R.id.edit_zip);
        mEditZip = (EditText) ButterKnife.findById(editZip, R.id.edittext);

        FrameLayout editDob = (FrameLayout) ButterKnife.findById(rootView, R.id.edit_dob);
        mEditDob = (EditText) ButterKnife.findById(editDob, R.id.edittext);

        FrameLayout editGender = (FrameLayout) ButterKnife.findById(rootView, R.id.edit_gender);
        mEditGender = (EditText) ButterKnife.findById(editGender, R.id.edittext);

        // These keys must match the form-error keys the server returns, because setErrors looks
        // fields up by them.
        mEditTextMap.put("birth_date", mEditDob);
        mEditTextMap.put("zip_code", mEditZip);
        mEditTextMap.put("gender", mEditGender);

        // Existing settings are fetched only in edit mode. refreshData restores the dimmer once
        // they arrive; a failed fetch leaves handling to the base ResponseAware.
        if (mLoadData)
        {
            ApiClient.getCouponSettings(new ResponseAware<Results.CouponSettingsResult>(this)
            {
                @Override
                public void onSuccess(Results.CouponSettingsResult result)
                {
                    refreshData(result);
                }
            });

            dim(mDimmer);
        }

        Button buttonSave = findButtonById(rootView, R.id.button_save);
        DebugUtils.setDebugContentDescription(buttonSave, "layout_button_green");
        // Edit mode shows Save; the setup flow shows Finish.
        buttonSave.setText(mLoadData ? R.string.button_save : R.string.button_couponedit_finish);
        buttonSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) 
            {
                onSaveAction();    
            }
        });

        View buttonSkipFrameLayout = rootView.findViewById(R.id.button_skip);
        Button buttonSkip = findButtonById(rootView, R.id.button_skip);
        // Skip is offered only in the plain setup flow, and it is hidden both when editing loaded
        // data and when popping on success.
        if (!mLoadData && !mPopOnSuccess)
        {
            buttonSkip.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The skip-insurance flow starts the main activity once the skip is confirmed.
                    if (mRequiresMainStart && !mSkipInsuranceSetup)
                    {
                        Interaction.startMainActivity(getActivity());
                    }
                    else if (mPopOnSuccess)
                    {
                        popCurrentFragment();
                        return;
                    }

                    // In skip-insurance mode the confirmation prompt decides the result; otherwise
                    // the host finishes with RESULT_OK and no extras.
                    if (mSkipInsuranceSetup)
                    {
                        promptUserForSkipCouponEligibility();
                    }
                    else
                    {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            });
        }
        else
        {
            buttonSkipFrameLayout.setVisibility(View.GONE);
        }

        if (mSkipInsuranceSetup){
            // set up the date of birth picker after a one-second delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The host can be gone by the time the one-second delay expires, so the date
                    // picker is set up only if the fragment still has one.
                    if (getHostingActivity() != null) {
                        EditTextUtils.setupDateOfBirth(mEditDob, getHostingActivity(), true);
                    }
                }
            }, 1000);
        }
        else{
            EditTextUtils.setupDateOfBirth(mEditDob, getActivity(), true);
        }
        // The zip field accepts only numbers, up to the length given by the zip_max_length
        // resource; the gender field becomes a spinner over gender_array.
        EditTextUtils.setInputTypeNumbers(mEditZip);
        EditTextUtils.setMaxLength(mEditZip, getResources().getInteger(R.integer.zip_max_length));
        EditTextUtils.setupSpinner(mEditGender, R.string.label_couponedit_select_gender, getResources().getStringArray(R.array.gender_array), getActivity(), true);

        return rootView;
    }

    @Override
    public void onDestroyView() 
    {
        super.onDestroyView();
        // unbind clears mDimmer; the three manually found fields are nulled here so late callbacks
        // see null and skip their updates.
        ButterKnife.unbind(this);

        mEditZip = null;
        mEditDob = null;
        mEditGender = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Records the screen for analytics under the tag from getAnalyticsTag each time the
        // fragment resumes.
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }
}
