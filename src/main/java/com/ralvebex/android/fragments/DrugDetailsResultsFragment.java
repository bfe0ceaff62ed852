/*
 * Loading screen for a drug's pharmacy search. It reads the search params from its arguments,
 * starts the search each time its view is created, and dims itself and shows progress text while
 * the request runs. A finished search replaces this screen on the hosting activity with an alert,
 * price-details or pharmacies-list screen chosen from the result's status. Errors with field
 * messages go to an AlertFragment; any other error offers a retry dialog that runs the same search
 * again or pops this screen.
 */
package com.ralvebex.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.interfaces.PharmaciesListWatcher;
import com.ralvebex.android.utils.ActivityUtils;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrugDetailsResultsFragment extends HostingActivityAccessorFragment {

    public static final String FRAGMENT_TAG = "DrugDetailsResultsFragment";

    private FrameLayout mDimmer;
    private RalveBexFindDrugPharmaciesParams mFindPharmaciesParams;

    /**
     * Null params are left out of the bundle, so onCreate then leaves mFindPharmaciesParams null.
     */
    public static DrugDetailsResultsFragment newInstance(RalveBexFindDrugPharmaciesParams findPharmaciesParams) {
        DrugDetailsResultsFragment fragment = new DrugDetailsResultsFragment();
        Bundle args = new Bundle();
        if(findPharmaciesParams != null) {
            args.putParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS", findPharmaciesParams);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle.containsKey("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS")) {
            mFindPharmaciesParams = getArguments().getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_drug_details_results, container, false);

        mDimmer = (FrameLayout) v.findViewById(R.id.dimmer);

        // Runs on every view creation, so a recreated view starts a new search.
        getPharmacies();

        return v;
    }

    private void getPharmacies() {

        mFindPharmaciesParams.findPharmacies(new PharmaciesListWatcher() {
            @Override
            public void onPharmaciesRequested() {
                dim(mDimmer);
            }

            @Override
            public void onPharmaciesListError(@Nullable List<String> generalErrors, @Nullable Map<String, List<String>> fieldErrors, @Nullable Map<String, String> fieldErrorMessages) {

                // Drug name for the analytics event; stays null when the params or their drug are
                // missing.
                String drugName = null;
                if(mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null) {
                    drugName = mFindPharmaciesParams.getDrug().name;
                }

                Map<String, String> eventMap =
                        TagEventUtils.getSavingsAndAlertSummaryMap(
                                getContext(),
                                "error",
                                                                   null,
                                "Back",
                                drugName);
                RalveBexApplication.getRalveBexApplicationContext().tagEvent("Co-Pay Details",
                                                                       eventMap);

                // Only fieldErrors feed the message; generalErrors and fieldErrorMessages are not
                // used. For example {"zip": ["Invalid zip"], "qty": ["Too many"]} joins to
                // "Invalid zip, Too many", in the map's key order.
                ArrayList<String> fieldErrorsMessages = new ArrayList<String>();
                if (fieldErrors != null) {
                    for (String key : fieldErrors.keySet()) {
                        fieldErrorsMessages.addAll(fieldErrors.get(key));
                    }
                }

                String message = TextUtils.join(", ", fieldErrorsMessages);

                // Any field error text opens an AlertFragment in place of this screen; an empty
                // message, such as when fieldErrors is null, falls back to the retry dialog.
                if(message.length() > 0) {
                    AlertFragment fragment = AlertFragment.newInstance(mFindPharmaciesParams, "other", message, null);
                    replaceFragmentOnHostingActivity(fragment, "AlertFragment", true);
                } else {
                    showGetPharmaciesRetryDialog();
                }
            }

            @Override
            public void onPharmaciesWait(@NonNull String remark) {
                updateProgressDialogText(remark);
            }

            @Override
            public void onPharmaciesListRetrieved(RalveBexFindPharmaciesResult result) {
                // Undims and dismisses the progress dialog before navigating away.
                restore(mDimmer);

                reloadFragmentsData(result);
            }

            @Override
            public void onSortOrFiltersChanged(){
            }
        }, this);
    }

    private void reloadFragmentsData(RalveBexFindPharmaciesResult result) {
        HostingActivityAccessorFragment fragment;

        // Copies the params' current sort mode onto the result before the next screen gets it.
        result.setSortMode(mFindPharmaciesParams.getCurrentSortMode());

        String fragmentTag = null;
        String status = result.getStatus();
        // A success status with a donut graph leads to DrugPriceDetailsFragment, a success without
        // one to PharmaciesFragment, an alert status to AlertFragment, and any other status to
        // PharmaciesFragment.
        boolean shouldDisplayFragment = ResultUtils.isStatusSuccess(status) ?
                result.isGraphTypeDonut() :
                ResultUtils.isStatusAlert(status);
        if (shouldDisplayFragment) {
            if (ResultUtils.isStatusAlert(result.getStatus())) {
                fragment = AlertFragment.newInstance(mFindPharmaciesParams, result);
                fragmentTag = "AlertFragment";
            } else {
                fragment = DrugPriceDetailsFragment.newInstance(mFindPharmaciesParams, result, true);
                fragmentTag = "DrugPriceDetailsFragment";
            }
        } else {
            fragment = PharmaciesFragment.newInstance(mFindPharmaciesParams, result);
            fragmentTag = "PharmaciesFragment";
        }

        replaceFragmentOnHostingActivity(fragment, fragmentTag, true);
    }

    private void showGetPharmaciesRetryDialog() {
        // While the hosting activity is not running, the error is dropped without a dialog.
        if(ActivityUtils.isActivityRunning(getHostingActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_network_error)
                    .setMessage(R.string.toast_network_general_error)
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel pops this loading screen; Retry calls getPharmacies again
                            // with the same params.
                            popCurrentFragment();
                        }
                    })
                    .setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPharmacies();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference; search callbacks arriving later pass null to dim and restore.
        mDimmer = null;
    }
}
