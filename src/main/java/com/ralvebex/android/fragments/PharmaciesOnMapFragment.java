/*
 * Shows pharmacy search results as numbered pins on a Google map, chooses one marker to highlight
 * with its tooltip, and lets the user ask for pharmacies in the visible area. Parameters and an
 * optional first result come from the fragment arguments in onCreate, and the map arrives later
 * through onMapReady. Fresh results arrive through onPharmaciesListRetrieved from an updater
 * fragment found in onAttach. placeOnMap redraws everything, but only once both the map exists and
 * the view has been laid out; earlier calls are deferred through mPendingPlaceOnMap and replayed
 * by the layout listener. Camera moves made by the user reveal the refresh button, which sends the
 * visible region back to the updater.
 */
package com.ralvebex.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.interfaces.PharmaciesListUpdater;
import com.ralvebex.android.interfaces.PharmaciesListWatcher;
import com.ralvebex.android.interfaces.SearchableResult;
import com.ralvebex.android.utils.ActivityUtils;
import com.ralvebex.android.utils.BitmapUtils;
import com.ralvebex.android.utils.FormattingUtils;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class PharmaciesOnMapFragment extends HostingActivityAccessorFragment
		implements OnMapReadyCallback, PharmaciesListWatcher {

	/**
	 * Log tag for the camera failure in onMapReady.
	 */
	private static final String FRAGMENT_TAG = "PharmaciesOnMapFragment";
	/**
	 * Added to the selected marker's latitude when the first camera change recentres the map; at 0
	 * the camera centres exactly on the marker.
	 */
	private static final double CAMERA_VERTICAL_OFFSET = 0;

	/**
	 * Decides in placeOnMap whether the camera change that follows a redraw is suppressed;
	 * onPharmaciesListRetrieved sets it before redrawing, so retrieved results always suppress it.
	 */
	private boolean mHasLoadedMap = false;
	private boolean mPendingPlaceOnMap = false;
	private boolean mViewHasLayedOut = false;
	/**
	 * Left true after a draw in which no pharmacy lies inside the result bounds, including an
	 * empty or missing list; onPharmaciesListRetrieved then shows a dialog.
	 */
	private boolean mEmptyBesidesFavorites = false;
	/**
	 * Starts true; while set, pharmacy-search mode never auto-selects the first in-bounds marker.
	 * resetMarkers and newLocationSelected clear it.
	 */
	private boolean mIsAutoLocationSearch = true;

	private RalveBexFindPharmaciesResult mFindPharmaciesResult;
	private RalveBexFindDrugPharmaciesParams mFindPharmaciesParams;

	/**
	 * Marker whose tooltip is shown. map.clear discards markers, so placeOnMap re-points this at
	 * the new marker with the same position.
	 */
	@Nullable
	private Marker mSelectedMarker = null;
	/**
	 * Selection before the latest draw or click, compared by position to skip the camera move when
	 * the selection did not change.
	 */
	private Marker mPreviouslySelectedMarker = null;

	private boolean mIsPharmacySearch;

	/**
	 * Fragment that loads pharmacy lists; set in onAttach and dropped in onDetach.
	 */
	@Nullable public WeakReference<PharmaciesListUpdater> mUpdater;
	/**
	 * Null until onMapReady and again after onDestroyView; placeOnMap does nothing while it is
	 * null.
	 */
	@Nullable private GoogleMap mMap;

	/**
	 * A null value marks the next camera change as the first, which records the position and
	 * recentres on the selection.
	 */
	private CameraPosition mStartingPosition;
	/**
	 * One-shot flag: the next camera change after it is set does not show the refresh button, and
	 * every camera change after the first resets it to false.
	 */
	private boolean mIgnoreCameraMove;

	@Bind(R.id.google_map) MapView mMapView;
	@Bind(R.id.container_refresh) View mContainerRefresh;
	@Bind(R.id.text_no_pharmacies_this_map_location) TextView mMapViewUnableToLoadLabel;
	@Bind(R.id.button_refresh) Button mButtonRefresh;
	@Bind(R.id.progress_spinner) ProgressBar mProgressSpinner;


	/**
	 * result is optional and is stored only when non-null, so onCreate then reads a null result
	 * and the map shows no pins until one is retrieved.
	 */
	public static PharmaciesOnMapFragment newInstance(RalveBexFindDrugPharmaciesParams params, RalveBexFindPharmaciesResult result, boolean isPharmacySearch) {
		PharmaciesOnMapFragment fragment = new PharmaciesOnMapFragment();

		Bundle args = new Bundle();
		args.putBoolean("com.ralvebex.android.EXTRA.IS_PHARMACY_SEARCH", isPharmacySearch);
		args.putParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS", params);
		if (result != null) {
			args.putSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT", result);
		}

		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public String getAnalyticsTag() {
		// Screen name reported in onResume, chosen by search mode.
		return mIsPharmacySearch ? "Search Pharmacies" : "Drug Prices";
	}


	/**
	 * Returns early without a map, an attached fragment or a hosting activity. With a non-empty
	 * result it draws one pin per pharmacy, picks mSelectedMarker, installs the tooltip and click
	 * listeners, and moves the camera.
	 */
	private void placeOnMap() {
		if (mMap == null || !FragmentUtils.isFragmentAttached(this) || getHostingActivity() == null) {
			return;
		}

		// Camera updates built from bounds with padding throw IllegalStateException before the map
		// view has a size, so drawing waits for the first layout.
		if (!mViewHasLayedOut) {
			mPendingPlaceOnMap = true;
			return;
		}

		mMap.clear();

		mPreviouslySelectedMarker = mSelectedMarker;
		// Assumed empty until a pin falls inside the bounds, so an empty result leaves this true.
		mEmptyBesidesFavorites = true;

		if (mFindPharmaciesResult != null && mFindPharmaciesResult.getPharmacies() != null && mFindPharmaciesResult.getPharmacies().size() > 0 && mMap != null) {
			// Only meaningful once an in-bounds marker has been chosen as cheapest.
			float min_price = 0;
			Results.BoundsResult bounds = mFindPharmaciesResult.getBounds();
			LatLngBounds latLngBounds = new LatLngBounds(
				new LatLng(bounds.min_latitude, bounds.min_longitude), // SW
				new LatLng(bounds.max_latitude, bounds.max_longitude)  // NE
			);

			// Index i links each marker back to its result: for example, the third pharmacy has i
			// = 2, its pin reads "3" and its title is "2", which the tooltip and the click
			// listener parse back into an index.
			for (int i = 0; i < mFindPharmaciesResult.getPharmacies().size(); ++i) {
				SearchableResult result = mFindPharmaciesResult.getPharmacies().get(i);
				int iconId;

				if (result.isFavorited()) {
					iconId = mIsPharmacySearch ? R.drawable.location_save_icon : R.drawable.location_save_icon_green;
				} else {
					iconId = R.drawable.context_icon_location_pin_filled;
				}

				Bitmap pinBitmap = BitmapUtils.drawTextToBitmap(getHostingActivity(), iconId, "" + (i + 1));

				LatLng latLng = result.getLatLng();

				MarkerOptions options = new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromBitmap(pinBitmap))
					.position(latLng)
					.title("" + i);
				Marker marker = mMap.addMarker(options);
				pinBitmap.recycle();

				boolean isMarkerInCurrentBounds = latLngBounds.contains(latLng);
				if (isMarkerInCurrentBounds) {
					mEmptyBesidesFavorites = false;
				}

				// Drug-price mode keeps the marker at the previously selected position; otherwise
				// it selects the cheapest in-bounds pharmacy. With nothing selected and in-bounds
				// prices 12, 9 and 15, the first seeds min_price at 12 and the second replaces it
				// at 9.
				if (!mIsPharmacySearch) {
					if (mSelectedMarker != null && mSelectedMarker.getPosition().equals(marker.getPosition())) {
						mSelectedMarker = marker;

					} else {
						float price;
						if (result.getPrice(getContext()) != null) {
							price = FormattingUtils.dollarToFloat(result.getPrice(getContext()));
						} else {
							// A missing price ranks last when looking for the cheapest pharmacy.
							price = Float.MAX_VALUE;
						}

						if (isMarkerInCurrentBounds) {
							if (mSelectedMarker == null) {
								mSelectedMarker = marker;
								min_price = price;
							} else {
								if (price < min_price) {
									mSelectedMarker = marker;
									min_price = price;
								}
							}
						}
					}

				} else if (mIsPharmacySearch) {
					// Pharmacy-search mode auto-selects the first in-bounds pin only outside
					// auto-location search; otherwise it only keeps the marker at the previous
					// position.
					if (isMarkerInCurrentBounds && mSelectedMarker == null && !mIsAutoLocationSearch) {
						mSelectedMarker = marker;
					} else if (mSelectedMarker != null && mSelectedMarker.getPosition().equals(marker.getPosition())) {
						mSelectedMarker = marker;
					}
				}
			}

			// getInfoWindow supplies the whole tooltip view; when it returns null because there is
			// no hosting activity, the map falls back to getInfoContents, which also returns null,
			// and then to its default window.
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public
				@Nullable
				View getInfoContents(Marker marker) {
					return null;
				}

				@Override
				public View getInfoWindow(Marker marker) {
					View toolTipView = null;

					if(getHostingActivity() != null) {
						if (mIsPharmacySearch) {
							toolTipView = getHostingActivity().getLayoutInflater()
								.inflate(R.layout.view_map_tool_tip_pharmacy, null);
							// The index assumes the pharmacy list has not changed since the
							// markers were drawn.
							int i = Integer.parseInt(marker.getTitle());
							if (mFindPharmaciesResult != null && mFindPharmaciesResult.getPharmacies() != null) {
								SearchableResult result = mFindPharmaciesResult.getPharmacies().get(i);
								TextView labelPharmacy = (TextView) toolTipView.findViewById(R.id.label_pharmacy);
								labelPharmacy.setText(result.getPrimaryString(toolTipView.getResources()));
								TextView labelAddress = (TextView) toolTipView.findViewById(R.id.label_address);
								labelAddress.setText(result.getSecondaryString(toolTipView.getResources()));
							}

						} else {
							toolTipView = getHostingActivity().getLayoutInflater()
								.inflate(R.layout.view_map_tool_tip_detailed, null);
							int i = Integer.parseInt(marker.getTitle());
							if (mFindPharmaciesResult != null && mFindPharmaciesResult.getPharmacies() != null) {
								SearchableResult result = mFindPharmaciesResult.getPharmacies().get(i);

								if (result.getLocationResult() != null) {
									TextView labelPharmacy = (TextView) toolTipView.findViewById(R.id.label_pharmacy);
									labelPharmacy.setText(result.getLocationResult().name);
									TextView labelDistance = (TextView) toolTipView.findViewById(R.id.label_distance);
									labelDistance.setText(result.getLocationResult().distance);
								}
								TextView labelPrice = (TextView) toolTipView.findViewById(R.id.label_price);
								labelPrice.setText(FormattingUtils.getFormattedPrice(getActivity(), result.getPrice(getContext())));
							}
						}
					}

					return toolTipView;
				}
			});

			// A tooltip tap records the pharmacy as selected on the shared result, then opens the
			// details screen for the current mode; drug mode first logs an exit event.
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					int i = Integer.parseInt(marker.getTitle());
					if (mFindPharmaciesResult.getPharmacies() != null) {
						SearchableResult result = mFindPharmaciesResult.getPharmacies().get(i);
						// The cast requires each listed result to be a Results.PricingResult.
						mFindPharmaciesResult.setSelectedPharmacy((Results.PricingResult) result);
						if (mIsPharmacySearch) {
							PharmacyDetailsFragment fragment = PharmacyDetailsFragment.newInstance(mFindPharmaciesParams, mFindPharmaciesResult);
							addFragmentOnHostingActivity(fragment, PharmacyDetailsFragment.FRAGMENT_TAG);
						} else {
							String drugName = mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().name : "";
							String pharmacyName = result.getLocationResult().name;
							Map<String,String> map = TagEventUtils.getComparePharmaciesExitMap
								(drugName, i, pharmacyName != null ? pharmacyName : "", "Map", result.getLocationResult().is_favorited,
									"Pharmacy Details", mFindPharmaciesParams.useInsurance, mFindPharmaciesParams.getCurrentSortMode(), mFindPharmaciesParams.getFilterOptions());
							RalveBexApplication.getRalveBexApplicationContext().tagEvent("Compare Pharmacies Exit", map);
							PharmacyAndSavingDetailsFragment fragment = PharmacyAndSavingDetailsFragment.newInstance(mFindPharmaciesParams, mFindPharmaciesResult);
							addFragmentOnHostingActivity(fragment, PharmacyAndSavingDetailsFragment.FRAGMENT_TAG);
						}
					}
				}
			});

			// Returning false keeps the map's default handling, so the tapped marker still shows
			// its tooltip and the camera still moves to it.
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					mPreviouslySelectedMarker = mSelectedMarker;
					mSelectedMarker = marker;

					return false;
				}
			});

			// After the first draw, later redraws suppress the next camera change, so the redraw's
			// own camera move does not show the refresh button.
			if (!mHasLoadedMap) {
				mHasLoadedMap = true;
				mIgnoreCameraMove = false;
			} else {
				mIgnoreCameraMove = true;
			}

			LatLng centerLatLng = latLngBounds.getCenter();
			// A non-null value stops the next camera change from being treated as the first.
			mStartingPosition = CameraPosition.fromLatLngZoom(centerLatLng, 0);
			if (mSelectedMarker != null) {
				mSelectedMarker.showInfoWindow();
				try {
					// The camera moves only when the selection changed: it jumps to fit the bounds
					// to get a zoom level, then animates to the marker at that zoom.
					if (mPreviouslySelectedMarker == null || !mPreviouslySelectedMarker.getPosition().equals(mSelectedMarker.getPosition())) {
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mSelectedMarker.getPosition(), mMap.getCameraPosition().zoom));
					}
				} catch (RuntimeRemoteException | NullPointerException | IllegalStateException e) {
					e.printStackTrace();
				}

			} else {
				try {
					// With no selection, the camera animates to fit all result bounds.
					mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
				} catch (IllegalStateException e) {
				}
			}
		}
	}

	/**
	 * Forgets the selection and ends auto-location mode, so the next pharmacy-search draw may
	 * auto-select.
	 */
	private void resetMarkers() {
		mSelectedMarker = null;
		mPreviouslySelectedMarker = null;
		mIsAutoLocationSearch = false;
	}

	/**
	 * Each view is null-checked because ButterKnife.unbind nulls them after onDestroyView.
	 */
	private void showRefreshButton() {
		if (mButtonRefresh != null) {
			mButtonRefresh.setText(R.string.button_refresh_locations);
		}

		if (mProgressSpinner != null) {
			mProgressSpinner.setVisibility(View.INVISIBLE);
		}

		if (mContainerRefresh != null) {
			mContainerRefresh.setVisibility(View.VISIBLE);
		}
	}

	public void newLocationSelected() {
		mSelectedMarker = null;
		mIsAutoLocationSearch = false;
	}


	/**
	 * Searches the activity's fragments only when no live updater is held. The first
	 * PharmaciesFragment or MyPharmaciesAddFragment found becomes the updater, and this fragment
	 * is stored in that fragment's mMapFragment, linking them both ways.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if ( mUpdater == null || mUpdater.get() == null ) {
			List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragments) {
				if (fragment instanceof PharmaciesFragment) {
					mUpdater = new WeakReference<PharmaciesListUpdater>((PharmaciesFragment) fragment);
					((PharmaciesFragment) fragment).mMapFragment = this;
					break;
				} else if (fragment instanceof MyPharmaciesAddFragment) {
					mUpdater = new WeakReference<PharmaciesListUpdater>((MyPharmaciesAddFragment) fragment);
					((MyPharmaciesAddFragment) fragment).mMapFragment = this;
					break;
				}
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The result may be null when newInstance was given none.
		mFindPharmaciesParams = getArguments().getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS");
		mFindPharmaciesResult = (RalveBexFindPharmaciesResult) getArguments().getSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT");
		mIsPharmacySearch = getArguments().getBoolean("com.ralvebex.android.EXTRA.IS_PHARMACY_SEARCH");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pharmacies_on_map, container, false);

		ButterKnife.bind(this, view);

		// On a NullPointerException the map stays hidden and the unable-to-load label is shown
		// instead.
		try {
			mMapView.onCreate(savedInstanceState);
			mMapView.getMapAsync(this);
		} catch (NullPointerException e) {
			mMapView.setVisibility(View.INVISIBLE);
			mMapViewUnableToLoadLabel.setVisibility(View.VISIBLE);
		}

		mButtonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing without a live updater. Otherwise it resets the selection, replaces
				// the search bounds with the visible map region, requests pharmacies and shows the
				// loading state.
				if (mUpdater != null && mUpdater.get() != null) {
					resetMarkers();

					if (mMap != null) {
						mFindPharmaciesParams.latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
					}
					mUpdater.get().onRefreshPharmacies(mFindPharmaciesParams);

					mButtonRefresh.setText(R.string.button_locating_pharmacies);
					mProgressSpinner.setVisibility(View.VISIBLE);
				}
			}
		});

		// Runs on every layout, but replays placeOnMap only when a draw was deferred, then clears
		// the pending flag.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mViewHasLayedOut = true;

				if (mPendingPlaceOnMap) {
					mPendingPlaceOnMap = false;
					placeOnMap();
				}
			}
		});

		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Markers and the map belong to the destroyed view; a recreated view obtains a new map
		// through getMapAsync.
		mSelectedMarker = null;
		mPreviouslySelectedMarker = null;
		mMap = null;

		try {
			mMapView.onDestroy();
		} catch (NullPointerException ignored) {
			// do nothing
		}

		ButterKnife.unbind(this);
	}


	@Override
	public void onDetach() {
		super.onDetach();
		if (mUpdater != null) {
			// Clears the updater's referent. A later onAttach therefore searches for an updater
			// again; a view recreated while attached keeps it.
			mUpdater.clear();
		}
		// Nulling the field makes the next onAttach search for an updater again.
		mUpdater = null;
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();

		try {
			// MapView needs the fragment's lifecycle events forwarded to it; the catch covers a
			// view that is already unbound.
			mMapView.onLowMemory();
		} catch (NullPointerException ignored) {
			// do nothing
		}
	}


	/**
	 * Stores the map, turns off the toolbar and compass, and sets the initial camera. With a drug,
	 * it centres on the drug's coordinates at zoom 8; otherwise it fits a fixed bounding box and
	 * shows the refresh button if the updater is idle. It then draws any result and installs the
	 * camera listener.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);

		if (mFindPharmaciesParams.getDrug() != null) {
			double latitude = mFindPharmaciesParams.getDrug().latitude;
			double longitude = mFindPharmaciesParams.getDrug().longitude;
			try {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 8f));
			} catch (IllegalStateException e) {
				Log.d(FRAGMENT_TAG, "Exception trying to animate map to new bounds: " + e.getLocalizedMessage());
			}
		} else {
			LatLng sw = new LatLng(24.7433195, -124.7844079);
			LatLng ne = new LatLng(49.3457868, -66.9513812);

			try {
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(sw, ne), 0));
			} catch (IllegalStateException ignored) {
			}

			if (mUpdater != null && mUpdater.get() != null && !mUpdater.get().isLoadingPharmacies()) {
				showRefreshButton();
			}
		}

		placeOnMap();

		// The first change with no starting position records it and recentres on the selected
		// marker; later changes show the refresh button unless the one-shot ignore flag is set.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				if (mStartingPosition == null) {
					mStartingPosition = cameraPosition;
					if(mFindPharmaciesResult != null && mFindPharmaciesResult.getPharmacies() != null
						&& !mFindPharmaciesResult.getPharmacies().isEmpty() && mSelectedMarker != null) {
						LatLng currentLocation = new LatLng(mSelectedMarker.getPosition().latitude + CAMERA_VERTICAL_OFFSET, mSelectedMarker.getPosition().longitude);
						mMap.animateCamera(CameraUpdateFactory.newLatLng(currentLocation));
					}

				} else {
					if (!mIgnoreCameraMove) {
						showRefreshButton();
					}

					mIgnoreCameraMove = false;
				}
			}
		});
	}


	@Override
	public void onPause() {
		super.onPause();

		try {
			mMapView.onPause();
		} catch (NullPointerException ignored) {
			// do nothing
		}
	}


	@Override
	public void onPharmaciesListError(@Nullable List<String> generalErrorMessages, @Nullable Map<String, List<String>> errorMessagesByKey, @Nullable Map<String, String> errorsByKey) {
		// An error hides the refresh controls rather than reporting the messages.
		if (mContainerRefresh != null) {
			mContainerRefresh.setVisibility(View.GONE);
		}
	}


	@Override
	public void onPharmaciesListRetrieved(RalveBexFindPharmaciesResult result) {
		// The result is stored before the view check, so a later placeOnMap, for example from
		// onMapReady, draws it.
		mFindPharmaciesResult = result;

		if (getView() == null || getHostingActivity() == null) { return; }

		mContainerRefresh.setVisibility(View.GONE);
		// Cleared so that a draw which stops before setting a new position leaves the next camera
		// change treated as the first.
		mStartingPosition = null;

		mHasLoadedMap = true;

		placeOnMap();

		// The dialog appears only when no pharmacy lies inside the result bounds, the fragment is
		// visible and the hosting activity is running.
		if (mEmptyBesidesFavorites && getUserVisibleHint() && ActivityUtils.isActivityRunning(getHostingActivity())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getHostingActivity());
			builder.setMessage(R.string.toast_no_pharmacies_this_map_location)
				.setCancelable(true)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
			builder.show();
		}
	}


	@Override
	public void onPharmaciesRequested() {
		// The loading state is shown only when a live updater is held.
		if (mUpdater == null || mUpdater.get() == null) { return; }

		if (mButtonRefresh != null) {
			mButtonRefresh.setText(R.string.button_locating_pharmacies);
		}

		if (mProgressSpinner != null) {
			mProgressSpinner.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPharmaciesWait(@NonNull String waitMessage) {}


	@Override
	public void onResume() {
		super.onResume();

		try {
			mMapView.onResume();
		} catch (NullPointerException ignored) {
			// do nothing
		}

		// Each resume reports the screen under the mode's analytics name.
		RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
	}


	@Override
	public void onSortOrFiltersChanged() {
		// A new sort or filter clears the selection, so the next draw picks a marker afresh.
		resetMarkers();
	}

}
