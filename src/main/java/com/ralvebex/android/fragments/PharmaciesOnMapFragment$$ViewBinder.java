/*
 * Connects the map fragment's view fields to the views of its layout. bind looks up five views by
 * id in source through the ButterKnife finder and casts each to its field's type; unbind sets the
 * same five fields back to null.
 */
package com.ralvebex.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;
import com.ralvebex.android.R;

public class PharmaciesOnMapFragment$$ViewBinder<T extends PharmaciesOnMapFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is absent from source, and the quoted field name is the
   * text used to report which field could not be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container_refresh, "field 'mContainerRefresh'");
    // mContainerRefresh is declared as a plain View, so unlike the others it is assigned without a
    // cast.
    target.mContainerRefresh = view;
    view = finder.findRequiredView(source, R.id.progress_spinner, "field 'mProgressSpinner'");
    target.mProgressSpinner = finder.castView(view, R.id.progress_spinner, "field 'mProgressSpinner'");
    view = finder.findRequiredView(source, R.id.button_refresh, "field 'mButtonRefresh'");
    target.mButtonRefresh = finder.castView(view, R.id.button_refresh, "field 'mButtonRefresh'");
    view = finder.findRequiredView(source, R.id.google_map, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.google_map, "field 'mMapView'");
    view = finder.findRequiredView(source, R.id.text_no_pharmacies_this_map_location, "field 'mMapViewUnableToLoadLabel'");
    target.mMapViewUnableToLoadLabel = finder.castView(view, R.id.text_no_pharmacies_this_map_location, "field 'mMapViewUnableToLoadLabel'");
  }

  /**
   * ButterKnife.unbind in onDestroyView calls this, so the fragment keeps no references into a
   * destroyed layout.
   */
  @Override public void unbind(T target) {
    target.mContainerRefresh = null;
    target.mProgressSpinner = null;
    target.mButtonRefresh = null;
    target.mMapView = null;
    target.mMapViewUnableToLoadLabel = null;
  }
}
