/*
 * Shows one drug's prescription choices, loaded from the server, and starts a price search from
 * them. newInstance puts the drug in the arguments and onCreate reads it back; onCreateView wires
 * the seven rows to showSetting and either loads the details or rebinds ones already loaded. The
 * form, dosage, quantity, days supply and version picks are indexes held in fields, while the
 * insurance and location picks are stored through PreferencesHelper. A choice made in the dialog
 * comes back through onSettingsItemSelected, which updates the index or preference and rebinds, or
 * reloads everything when another version is picked. findLowestPrice turns the indexes into values
 * and opens the results screen.
 */
package com.ralvebex.android.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexLocation;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A drug's prescription: its type (brand or generic version), form, dosage, quantity, days supply,
 * whether to use insurance and where to look, each picked in a DrugDetailsSettingFragment. Its
 * button asks for the prices through DrugDetailsResultsFragment. It must be added to the
 * activity under the tag "DrugDetailsFragment", where the setting dialogs look for it.
 */
public class DrugDetailsFragment extends HostingActivityAccessorFragment
        implements DrugDetailsSettingFragment.SettingsItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Values of PreferencesHelper's insurance option and pharmacy location option.
     */
    private static final int INSURANCE_OPTION_USE = 0;
    /**
     * Position 0 of the location list that getItems builds, where the current location is always
     * the first entry.
     */
    private static final int LOCATION_OPTION_CURRENT = 0;

    /**
     * Starts as the drug from the arguments; setDetails replaces it with the drug the server
     * returns, for example after another version is picked.
     */
    private Results.DrugResult mDrug;
    /**
     * Null until the first load succeeds; onDestroyView does not clear it, so a recreated view
     * rebinds from it instead of loading again.
     */
    @Nullable
    private Results.DrugDetailsResult mDetails;
    /**
     * Positions in mDetails.versions and, below, in the form, dosage, quantity and days supply
     * lists; valueAt turns them into values only when the search starts.
     */
    private int mVersionIndex;
    private int mFormIndex;
    private int mDosageIndex;
    private int mQuantityIndex;
    private int mDaysSupplyIndex;

    /**
     * Set in onCreateView and cleared in onDestroyView; bindValues checks mRoot so late server
     * replies do not touch a dead view.
     */
    @Nullable
    private FrameLayout mDimmer;
    @Nullable
    private View mRoot;

    public static DrugDetailsFragment newInstance(@NonNull Results.DrugResult drug) {
        DrugDetailsFragment fragment = new DrugDetailsFragment();
        Bundle args = new Bundle();
        // Stored under the key that onCreate, getTitleString and setDetails use.
        args.putSerializable("com.ralvebex.android.EXTRA.DRUG", drug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getAnalyticsTag() {
        return "Drug Details";
    }

    /**
     * Read from the arguments: the host sets the title before onCreate.
     */
    @Override
    public String getTitleString() {
        Results.DrugResult drug = getArguments() != null ? (Results.DrugResult) getArguments().getSerializable("com.ralvebex.android.EXTRA.DRUG") : null;
        return drug != null ? drug.drug_name : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must exist here, as newInstance always sets them.
        mDrug = (Results.DrugResult) getArguments().getSerializable("com.ralvebex.android.EXTRA.DRUG");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_drug_details, container, false);
        mDimmer = (FrameLayout) mRoot.findViewById(R.id.dimmer);

        // Each row gets only its title and click handler here; bindRow fills in its value once
        // details exist.
        setupRow(R.id.row_type, R.string.label_drug_setting_type, DrugDetailsSettingFragment.DRUG_SETTING_TYPE);
        setupRow(R.id.row_form, R.string.label_drug_setting_form, DrugDetailsSettingFragment.DRUG_SETTING_FORM);
        setupRow(R.id.row_dosage, R.string.label_drug_setting_dosage, DrugDetailsSettingFragment.DRUG_SETTING_DOSAGE);
        setupRow(R.id.row_quantity, R.string.label_drug_setting_quantity, DrugDetailsSettingFragment.DRUG_SETTING_QUANTITY);
        setupRow(R.id.row_days_supply, R.string.label_drug_setting_days_supply, DrugDetailsSettingFragment.DRUG_SETTING_DAYS_SUPPLY);
        setupRow(R.id.row_insurance, R.string.label_drug_setting_insurance, DrugDetailsSettingFragment.DRUG_SETTING_INSURANCE);
        setupRow(R.id.row_location, R.string.label_drug_setting_location, DrugDetailsSettingFragment.DRUG_SETTING_LOCATION);

        findButtonById(mRoot, R.id.button_find_lowest_price).setText(R.string.button_find_lowest_price);
        findButtonById(mRoot, R.id.button_find_lowest_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findLowestPrice();
            }
        });

        // A first view starts the request; a view rebuilt after back navigation reuses the kept
        // details without a request.
        if (mDetails == null) {
            loadDetails(mDrug.drug_id);
        } else {
            bindValues();
        }
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references makes bindValues return early if a reply arrives after the view
        // is gone.
        mRoot = null;
        mDimmer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    private void setupRow(int rowId, @StringRes int titleRes, @DrugDetailsSettingFragment.DrugSetting final int setting) {
        // Requires mRoot, so it is only called from onCreateView after inflation.
        View row = mRoot.findViewById(rowId);
        ((TextView) row.findViewById(R.id.label_title)).setText(titleRes);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetting(setting);
            }
        });
    }

    private void loadDetails(String drugId) {
        // The screen stays dimmed until the request ends, success or failure.
        dim(mDimmer);
        ApiClient.getDrugDetails(drugId, new ResponseAware<Results.DrugDetailsResult>(this) {
            @Override
            public void onSuccess(Results.DrugDetailsResult result) {
                // A reply arriving after the fragment is detached is dropped, leaving mDetails as
                // it was.
                if (FragmentUtils.isFragmentAttached(DrugDetailsFragment.this)) {
                    restore(mDimmer);
                    setDetails(result);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                restore(mDimmer);
            }
        });
    }

    /**
     * Takes the server's choices and starts from its defaults.
     */
    private void setDetails(Results.DrugDetailsResult details) {
        // The details are kept before the indexes are reset, since bindValues and getItems read
        // them.
        mDetails = details;
        if (details.drug != null) {
            mDrug = details.drug;
            // getTitleString reads the arguments, so the new drug is written back before
            // updateActionBarTitle below asks for the title.
            getArguments().putSerializable("com.ralvebex.android.EXTRA.DRUG", mDrug);
        }
        // Starts at 0 and takes the index of the version whose id matches the shown drug; with
        // several matches the last wins, with none the first version is shown.
        mVersionIndex = 0;
        if (details.versions != null) {
            for (int i = 0; i < details.versions.size(); i++) {
                if (details.versions.get(i).drug_id != null && details.versions.get(i).drug_id.equals(mDrug.drug_id)) {
                    mVersionIndex = i;
                }
            }
        }
        Results.DrugDefaultsResult defaults = details.defaults;
        // Each default is looked up by value; a missing default or one not in the list gives 0.
        // When defaults is null, quantity and days supply search for 0, which picks an entry
        // valued "0" if one exists and otherwise still gives 0.
        mFormIndex = indexOf(details.form, defaults != null ? defaults.form : null);
        mDosageIndex = indexOf(details.dosages, defaults != null ? defaults.dosage : null);
        mQuantityIndex = indexOfNumber(details.quantities, defaults != null ? defaults.quantity : 0);
        mDaysSupplyIndex = indexOfNumber(details.days_supply, defaults != null ? defaults.days_supply : 0);
        if (getHostingActivity() != null) {
            getHostingActivity().updateActionBarTitle(this);
        }
        bindValues();
    }

    /**
     * Returns the first entry whose value equals the string, or 0 when the list or value is null
     * or nothing matches.
     */
    private static int indexOf(@Nullable List<Results.ValueNameResult> list, @Nullable String value) {
        if (list != null && value != null) {
            for (int i = 0; i < list.size(); i++) {
                if (value.equals(list.get(i).value)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Compares numerically, so a default of 30 matches an entry valued "30" or "30.0". Entries
     * whose value is null or not a number are skipped.
     */
    private static int indexOfNumber(@Nullable List<Results.ValueNameResult> list, double value) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    if (Double.parseDouble(list.get(i).value) == value) {
                        return i;
                    }
                } catch (NumberFormatException | NullPointerException ignored) {
                }
            }
        }
        return 0;
    }

    /**
     * Called both from onCreateView and after every change, and does nothing until the view and
     * the details both exist.
     */
    private void bindValues() {
        if (mRoot == null || mDetails == null) {
            return;
        }
        ((TextView) mRoot.findViewById(R.id.label_drug_name)).setText(mDrug.drug_name);
        bindRow(R.id.row_type, getItems(DrugDetailsSettingFragment.DRUG_SETTING_TYPE), mVersionIndex);
        bindRow(R.id.row_form, getItems(DrugDetailsSettingFragment.DRUG_SETTING_FORM), mFormIndex);
        bindRow(R.id.row_dosage, getItems(DrugDetailsSettingFragment.DRUG_SETTING_DOSAGE), mDosageIndex);
        bindRow(R.id.row_quantity, getItems(DrugDetailsSettingFragment.DRUG_SETTING_QUANTITY), mQuantityIndex);
        bindRow(R.id.row_days_supply, getItems(DrugDetailsSettingFragment.DRUG_SETTING_DAYS_SUPPLY), mDaysSupplyIndex);
        // Insurance and location come from preferences rather than fields, so their rows show the
        // stored choice.
        bindRow(R.id.row_insurance, getItems(DrugDetailsSettingFragment.DRUG_SETTING_INSURANCE), getInsuranceIndex());
        bindRow(R.id.row_location, getItems(DrugDetailsSettingFragment.DRUG_SETTING_LOCATION), getLocationIndex());
    }

    /**
     * A setting without choices (e.g. a drug with no days supply) is hidden.
     */
    private void bindRow(int rowId, ArrayList<String> items, int index) {
        View row = mRoot.findViewById(rowId);
        // Hiding a row by an empty list also covers a null list from the server, since getItems
        // then adds nothing.
        row.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById(R.id.label_value)).setText(index < items.size() ? items.get(index) : "");
    }

    /**
     * The dialog returns the picked position in this same list, so the order built here defines
     * the indexes stored in the fields and preferences. Every branch except location reads
     * mDetails, which callers must have loaded first.
     */
    private ArrayList<String> getItems(@DrugDetailsSettingFragment.DrugSetting int setting) {
        ArrayList<String> items = new ArrayList<>();
        switch (setting) {
            case DrugDetailsSettingFragment.DRUG_SETTING_TYPE:
                if (mDetails.versions != null) {
                    for (Results.DrugVersionResult version : mDetails.versions) {
                        // Each version is labelled by filling the template with its name and type.
                        items.add(getString(R.string.template_drug_version, version.name, version.type));
                    }
                }
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_FORM:
                addNames(items, mDetails.form);
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_DOSAGE:
                addNames(items, mDetails.dosages);
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_QUANTITY:
                addNames(items, mDetails.quantities);
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_DAYS_SUPPLY:
                addNames(items, mDetails.days_supply);
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_INSURANCE:
                // With insurance is added first so that position 0 matches INSURANCE_OPTION_USE.
                items.add(getString(R.string.label_drug_setting_with_insurance));
                items.add(getString(R.string.label_drug_setting_without_insurance));
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_LOCATION:
                // The current location is always first, and the saved one is appended only when
                // its text is non-empty, giving one or two entries.
                items.add(getString(R.string.label_drug_setting_current_location));
                String saved = PreferencesHelper.getSavedLocation().location;
                if (saved != null && !saved.isEmpty()) {
                    items.add(saved);
                }
                break;
        }
        return items;
    }

    private static void addNames(ArrayList<String> items, @Nullable List<Results.ValueNameResult> list) {
        if (list != null) {
            for (Results.ValueNameResult item : list) {
                items.add(item.name);
            }
        }
    }

    private int getInsuranceIndex() {
        // The stored preference is used directly as the row index.
        return PreferencesHelper.getInsuranceOption();
    }

    private int getLocationIndex() {
        // The saved location is offered only while one is stored.
        return getItems(DrugDetailsSettingFragment.DRUG_SETTING_LOCATION).size() > 1 ? PreferencesHelper.getPharmacyLocationOption() : LOCATION_OPTION_CURRENT;
    }

    private int getSelectedIndex(@DrugDetailsSettingFragment.DrugSetting int setting) {
        switch (setting) {
            case DrugDetailsSettingFragment.DRUG_SETTING_TYPE:
                return mVersionIndex;
            case DrugDetailsSettingFragment.DRUG_SETTING_FORM:
                return mFormIndex;
            case DrugDetailsSettingFragment.DRUG_SETTING_DOSAGE:
                return mDosageIndex;
            case DrugDetailsSettingFragment.DRUG_SETTING_QUANTITY:
                return mQuantityIndex;
            case DrugDetailsSettingFragment.DRUG_SETTING_DAYS_SUPPLY:
                return mDaysSupplyIndex;
            case DrugDetailsSettingFragment.DRUG_SETTING_INSURANCE:
                return getInsuranceIndex();
            // The location setting falls through to here.
            default:
                return getLocationIndex();
        }
    }

    private void showSetting(@DrugDetailsSettingFragment.DrugSetting int setting) {
        // Rows do nothing until details have loaded or while no hosting activity is present.
        if (mDetails == null || getHostingActivity() == null) {
            return;
        }
        // Indexed by the setting value, so the setting constants must run from 0 in this order,
        // type first and location last.
        int[] titles = {R.string.label_drug_setting_type, R.string.label_drug_setting_form,
                R.string.label_drug_setting_dosage, R.string.label_drug_setting_quantity,
                R.string.label_drug_setting_days_supply, R.string.label_drug_setting_insurance,
                R.string.label_drug_setting_location};
        // The dialog gets the labels, title, current index and the setting, which it hands back
        // with the choice to onSettingsItemSelected.
        DrugDetailsSettingFragment.newInstance(getItems(setting), getString(titles[setting]), getSelectedIndex(setting), setting)
                .show(getHostingActivity().getSupportFragmentManager(), "DrugDetailsSettingFragment");
    }

    @Override
    public void onSettingsItemSelected(int newItemPosition, @DrugDetailsSettingFragment.DrugSetting int drugSetting, DialogFragment dialog) {
        // The dialog, a DrugDetailsSettingFragment, does not close itself on a choice.
        ((ListDialogFragment) dialog).animatedDismiss();
        // The dialog is dismissed before this check, so it closes even without details.
        if (mDetails == null) {
            return;
        }
        switch (drugSetting) {
            case DrugDetailsSettingFragment.DRUG_SETTING_TYPE:
                // Another version is another drug, with its own choices.
                if (newItemPosition != mVersionIndex) {
                    // setDetails resets every index for the new version; until the reply arrives
                    // the rows keep their old values.
                    loadDetails(mDetails.versions.get(newItemPosition).drug_id);
                }
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_FORM:
                mFormIndex = newItemPosition;
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_DOSAGE:
                mDosageIndex = newItemPosition;
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_QUANTITY:
                mQuantityIndex = newItemPosition;
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_DAYS_SUPPLY:
                mDaysSupplyIndex = newItemPosition;
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_INSURANCE:
                // Stored through PreferencesHelper rather than in a field, and read back through
                // getInsuranceIndex.
                PreferencesHelper.setInsuranceOption(newItemPosition);
                break;
            case DrugDetailsSettingFragment.DRUG_SETTING_LOCATION:
                PreferencesHelper.setPharmacyLocationOption(newItemPosition);
                // Only the current location needs the permission and location services; the saved
                // location needs neither.
                if (newItemPosition == LOCATION_OPTION_CURRENT) {
                    checkCurrentLocation();
                }
                break;
        }
        // Shows the new choice; for a version change this rebinds the old details until the reload
        // finishes.
        bindValues();
    }

    /**
     * The current location needs the permission (asked with the manual-select code) and location
     * services (their settings screen answers with 9004, which the activity hands back here).
     */
    private void checkCurrentLocation() {
        // When the permission is granted and location services are on, nothing happens.
        if (getHostingActivity() == null) {
            return;
        }
        if (!RalveBexApplication.hasLocationPermissionsRuntime(getHostingActivity())) {
            ActivityCompat.requestPermissions(getHostingActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Interaction.PERMISSION_LOCATION_REQUEST_MANUAL_SELECT_CODE);
        } else if (!RalveBexApplication.isLocationServiceEnabled(getHostingActivity())) {
            getHostingActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    Interaction.LOCATION_ACTIVATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Interaction.PERMISSION_LOCATION_REQUEST_MANUAL_SELECT_CODE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A denial leaves the current location chosen, and getSearchLocation then gives no
            // coordinates.
            checkCurrentLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Interaction.LOCATION_ACTIVATION_REQUEST_CODE) {
            // Whatever the answer, the next search reads the location afresh.
            RalveBexApplication.getLastKnownLocation(getHostingActivity());
        } else {
            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    private LatLng getSearchLocation() {
        // Any index other than 0 means the saved location, whose stored coordinates are used.
        if (getLocationIndex() != LOCATION_OPTION_CURRENT) {
            RalveBexLocation saved = PreferencesHelper.getSavedLocation();
            return new LatLng(saved.latitude, saved.longitude);
        }
        if (getHostingActivity() != null && RalveBexApplication.hasLocationPermissionsRuntime(getHostingActivity())) {
            return RalveBexApplication.getLastKnownLocation(getHostingActivity());
        }
        // Without a hosting activity or the permission the search goes out without coordinates.
        return null;
    }

    private static String valueAt(@Nullable List<Results.ValueNameResult> list, int index) {
        // Gives null when the list is missing or the index is past its end, for example index 0 on
        // an empty list.
        return list != null && index < list.size() ? list.get(index).value : null;
    }

    private void findLowestPrice() {
        // The button does nothing until the details have loaded.
        if (mDetails == null) {
            return;
        }
        RalveBexFindDrugPharmaciesParams.Drug drug = new RalveBexFindDrugPharmaciesParams.Drug();
        drug.id = mDrug.drug_id;
        drug.name = mDrug.drug_name;
        // The brand flag comes from the drug itself, not from the picked version index.
        drug.isBrandDrug = mDrug.getIsBrandDrug();
        drug.imageUrl = mDrug.logo_url;
        drug.form = valueAt(mDetails.form, mFormIndex);
        drug.dosage = valueAt(mDetails.dosages, mDosageIndex);
        drug.quantity = valueAt(mDetails.quantities, mQuantityIndex);
        drug.daysSupply = valueAt(mDetails.days_supply, mDaysSupplyIndex);
        LatLng location = getSearchLocation();
        // Latitude and longitude stay unset when no location is available.
        if (location != null) {
            drug.latitude = location.latitude;
            drug.longitude = location.longitude;
        }
        // Insurance is requested only when the stored option is 0, with insurance.
        RalveBexFindDrugPharmaciesParams params = new RalveBexFindDrugPharmaciesParams(drug, getInsuranceIndex() == INSURANCE_OPTION_USE);
        // The results screen is added on the hosting activity under its own tag, above this one.
        addFragmentOnHostingActivity(DrugDetailsResultsFragment.newInstance(params), DrugDetailsResultsFragment.FRAGMENT_TAG);
    }
}
