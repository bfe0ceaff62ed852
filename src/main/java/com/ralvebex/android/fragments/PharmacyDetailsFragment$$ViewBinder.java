/*
 * Copies the views of the pharmacy details screen into the matching fields of a
 * PharmacyDetailsFragment and clears them again. It implements ButterKnife's ViewBinder contract.
 * ButterKnife.bind and ButterKnife.unbind in the fragment call bind and unbind, so the fields are
 * only set while the fragment's view exists.
 */
package com.ralvebex.android.fragments;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

public class PharmacyDetailsFragment$$ViewBinder<T extends PharmacyDetailsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up with findRequiredView, which fails with the quoted field description if
   * the layout lacks it. Fields typed more narrowly than View, such as MapView, TextView or
   * ImageView, also go through castView, which casts to the field's type. Plain View fields are
   * assigned directly.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mMapView = finder.castView(finder.findRequiredView(source, R.id.google_map, "field 'mMapView'"), R.id.google_map, "field 'mMapView'");
    target.mMapViewUnableToLoadLabel = finder.castView(finder.findRequiredView(source, R.id.text_no_pharmacies_this_map_location, "field 'mMapViewUnableToLoadLabel'"), R.id.text_no_pharmacies_this_map_location, "field 'mMapViewUnableToLoadLabel'");
    target.mContainerAddress = finder.findRequiredView(source, R.id.container_address, "field 'mContainerAddress'");
    target.mContainerHours = finder.findRequiredView(source, R.id.container_hours, "field 'mContainerHours'");
    target.mContainerPhoneNumber = finder.findRequiredView(source, R.id.container_phone_number, "field 'mContainerPhoneNumber'");
    target.mContainerDrivethrough = finder.findRequiredView(source, R.id.container_drive_through, "field 'mContainerDrivethrough'");
    target.mContainerFluShots = finder.findRequiredView(source, R.id.container_flu_shots, "field 'mContainerFluShots'");
    target.mContainerClinic = finder.findRequiredView(source, R.id.container_clinic, "field 'mContainerClinic'");
    target.mContainerImmunizations = finder.findRequiredView(source, R.id.container_immunizations, "field 'mContainerImmunizations'");
    target.mContainerLanguages = finder.findRequiredView(source, R.id.container_languages, "field 'mContainerLanguages'");
    target.mViewMedName = finder.castView(finder.findRequiredView(source, R.id.label_drug_name, "field 'mViewMedName'"), R.id.label_drug_name, "field 'mViewMedName'");
    target.mImageDrugLogo = finder.castView(finder.findRequiredView(source, R.id.image_drug_logo, "field 'mImageDrugLogo'"), R.id.image_drug_logo, "field 'mImageDrugLogo'");
    target.mContainerDrug = finder.findRequiredView(source, R.id.container_title, "field 'mContainerDrug'");
    target.mContainerPharmacyTitle = finder.findRequiredView(source, R.id.container_pharmacy_title, "field 'mContainerPharmacyTitle'");
    target.mDividerTitle = finder.findRequiredView(source, R.id.divider_title, "field 'mDividerTitle'");
    target.mLabelPharmacyName = finder.castView(finder.findRequiredView(source, R.id.label_pharmacy_title, "field 'mLabelPharmacyName'"), R.id.label_pharmacy_title, "field 'mLabelPharmacyName'");
    target.mLabelPharmacyDistance = finder.castView(finder.findRequiredView(source, R.id.label_pharmacy_distance, "field 'mLabelPharmacyDistance'"), R.id.label_pharmacy_distance, "field 'mLabelPharmacyDistance'");
  }

  /**
   * Nulls every field that bind assigned, so the fragment keeps no reference to views after
   * onDestroyView. The fields stay null until the next bind.
   */
  @Override public void unbind(T target) {
    target.mMapView = null;
    target.mMapViewUnableToLoadLabel = null;
    target.mContainerAddress = null;
    target.mContainerHours = null;
    target.mContainerPhoneNumber = null;
    target.mContainerDrivethrough = null;
    target.mContainerFluShots = null;
    target.mContainerClinic = null;
    target.mContainerImmunizations = null;
    target.mContainerLanguages = null;
    target.mViewMedName = null;
    target.mImageDrugLogo = null;
    target.mContainerDrug = null;
    target.mContainerPharmacyTitle = null;
    target.mDividerTitle = null;
    target.mLabelPharmacyName = null;
    target.mLabelPharmacyDistance = null;
  }
}
