/*
 * Shows one pharmacy's details as labelled rows with a single-marker map, optionally with a drug
 * chosen earlier. newInstance packs the search params and result into the arguments. onCreate
 * reads them back and requests the pharmacy details, and reloadData then fills the rows and stores
 * the location once the view exists. The map arrives asynchronously through onMapReady, so
 * updatePharmacyOnMap is called from both places and only draws once both the map and the location
 * are set. Whether a drug is present (isPharmacyOnly) decides whether the drug header shows, which
 * tooltip layout the marker uses and whether tapping the tooltip opens the coupon screen.
 */
package com.ralvebex.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.api.data.RalveBexFindPharmaciesResult;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.FormattingUtils;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.ImageLoaderUtils;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Displays details for a given Pharmacy.
 */
public class PharmacyDetailsFragment extends ContextualMenuHandlingFragment implements OnMapReadyCallback {

	/**
	 * Degrees of latitude added to the marker position when recentring the camera. With a marker
	 * at latitude 40.0000 the camera centres on 40.0008, which places the marker below the screen
	 * centre and leaves room for its info window above.
	 */
	private static final double CAMERA_VERTICAL_OFFSET = 0.0008;

	public static final String FRAGMENT_TAG = "PharmacyDetailsFragment";

	/**
	 * The fields from here to mLabelPharmacyDistance are assigned by ButterKnife.bind in
	 * onCreateView and set to null in onDestroyView, so they are only usable while the view
	 * exists.
	 */
	@Bind(R.id.google_map)
	MapView mMapView;

	@Bind(R.id.text_no_pharmacies_this_map_location)
	TextView mMapViewUnableToLoadLabel;

	@Bind(R.id.container_address)
	View mContainerAddress;

	@Bind(R.id.container_hours)
	View mContainerHours;

	@Bind(R.id.container_phone_number)
	View mContainerPhoneNumber;

	@Bind(R.id.container_drive_through)
	View mContainerDrivethrough;

	@Bind(R.id.container_flu_shots)
	View mContainerFluShots;

	@Bind(R.id.container_clinic)
	View mContainerClinic;

	@Bind(R.id.container_immunizations)
	View mContainerImmunizations;

	@Bind(R.id.container_languages)
	View mContainerLanguages;

	@Bind(R.id.label_drug_name)
	TextView mViewMedName;

	@Bind(R.id.image_drug_logo)
	ImageView mImageDrugLogo;

	@Bind(R.id.container_title)
	View mContainerDrug;

	@Bind(R.id.container_pharmacy_title)
	View mContainerPharmacyTitle;

	@Bind(R.id.divider_title)
	View mDividerTitle;

	@Bind(R.id.label_pharmacy_title)
	TextView mLabelPharmacyName;

	@Bind(R.id.label_pharmacy_distance)
	TextView mLabelPharmacyDistance;

	/**
	 * Set in onMapReady and cleared in onDestroyView; while it is null, updatePharmacyOnMap draws
	 * nothing.
	 */
	@Nullable
	private GoogleMap mMap;

	/**
	 * The one marker on the map; updatePharmacyOnMap removes the previous marker before adding a
	 * new one, so repeated redraws do not stack markers.
	 */
	private Marker mMapMarker;


	/**
	 * Read from the arguments in onCreate; when it or its drug is null the screen is
	 * pharmacy-only.
	 */
	@Nullable
	private RalveBexFindDrugPharmaciesParams mFindPharmaciesParams;

	/**
	 * Read from the arguments in onCreate; its pricing result supplies the pharmacy id for the
	 * details request and the price shown in the map tooltip.
	 */
	@Nullable
	private RalveBexFindPharmaciesResult mFindPharmaciesResult;

	/**
	 * Filled by reloadData from the details response; until then getPharmacyName returns null and
	 * the map shows no marker.
	 */
	@Nullable
	private Results.LocationResult mPharmacyLocationDetails;

	/**
	 * A helper method for creating a new instance of this fragment with the appropriate arguments.
	 *
	 * @param params the parameters used to find pharmacies.
	 * @param result the result returned when finding pharmacies.
	 * @return an Instance of this fragment with appropriate arguments.
	 */
	public static PharmacyDetailsFragment newInstance(RalveBexFindDrugPharmaciesParams params, RalveBexFindPharmaciesResult result) {
		final PharmacyDetailsFragment fragment = new PharmacyDetailsFragment();
		Bundle arguments = new Bundle();
		// The params travel as a Parcelable and the result as a Serializable, under the same keys
		// that onCreate reads back, so a key changed here must also change there.
		arguments.putParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS", params);
		arguments.putSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT", result);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public String getAnalyticsTag() {
		return "Location Details";
	}

	@Nullable
	@Override
	protected String getDrugName() {
		// Returns null when no params or no drug was passed, which is the pharmacy-only case.
		return mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().name : null;
	}

	@Nullable
	@Override
	protected String getDrugId() {
		return mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().id : null;
	}

	@Nullable
	@Override
	protected String getPharmacyId() {
		// The cast expects the pricing result to be a DrugPharmacyResult; any other subtype throws
		// ClassCastException.
		return mFindPharmaciesResult != null && mFindPharmaciesResult.getPricingResult() != null ?
				((Results.DrugPharmacyResult)mFindPharmaciesResult.getPricingResult()).getIdForFavoriting() : null;
	}

	@Nullable
	@Override
	protected String getPharmacyName() {
		return mPharmacyLocationDetails != null ? mPharmacyLocationDetails.name : null;
	}

	@Override
	protected boolean getIsBrandDrug() {
		// Falls back to false rather than null because the return type is primitive.
		return mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().isBrandDrug : false;
	}

	@Nullable
	private Results.PricingResult getPricingDetails() {
		return mFindPharmaciesResult !=null ? mFindPharmaciesResult.getPricingResult() : null;
	}


	@Override
	public int getTitleResId() {
		return R.string.label_tab_pharmacy_details;
	}

	/**
	 * True when no params or no drug was passed. This hides the drug header, picks the
	 * name-and-address tooltip and leaves tooltip taps without a listener.
	 */
	private boolean isPharmacyOnly() {
		return mFindPharmaciesParams == null || mFindPharmaciesParams.getDrug() == null;
	}

	/**
	 * Makes an API request to get details on this pharmacy.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// getArguments() is used without a null check, so the fragment must be created through
		// newInstance or otherwise given both arguments. They are read before super.onCreate, so
		// the overridden getters already return values if anything called from there uses them.
		mFindPharmaciesParams = getArguments().getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS");
		mFindPharmaciesResult = (RalveBexFindPharmaciesResult) getArguments().getSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT");

		super.onCreate(savedInstanceState);

		// Pass the user's last known location along, when it is available.
		Double latitude = null;
		Double longitude = null;

		final LatLng lastKnownLocation;
		// Because && short-circuits, the last location is only fetched once the runtime permission
		// check passes. Otherwise both coordinates stay null and the request goes out without
		// them.
		if (RalveBexApplication.hasLocationPermissionsRuntime(getHostingActivity()) &&
				(lastKnownLocation = RalveBexApplication.getLastKnownLocation(getHostingActivity())) != null) {
			latitude = lastKnownLocation.latitude;
			longitude = lastKnownLocation.longitude;
		}

		// The pharmacy id comes from getPharmacyId, so this request relies on
		// mFindPharmaciesResult having been read above. A success hands the response to
		// reloadData, and a failure only gets ResponseAware's default handling.
		ApiClient.getPharmacyDetails(getPharmacyId(), latitude, longitude,
				new ResponseAware<Results.PharmacyDetailsResult>(this){
					@Override
					public void onFailure(int errorCode, String message) {
						super.onFailure(errorCode, message);
					}

					@Override
					public void onSuccess(Results.PharmacyDetailsResult result) {
						reloadData(result);
					}
				});
	}

	/**
	 * Reloads data onto the fragment.
	 *
	 * @param resultObj that contains data to display.
	 */
	private void reloadData(final Results.PharmacyDetailsResult resultObj) {
		// If the response arrives before onCreateView or after the view is destroyed, nothing
		// happens, and mPharmacyLocationDetails also stays unset. The rows list collects the shown
		// rows in display order for the striping at the end, and these first four are always in
		// it.
		if (getView() != null) {
			final List<View> rows = new ArrayList<>();
			rows.add(mContainerPharmacyTitle);
			rows.add(mContainerAddress);
			rows.add(mContainerHours);
			rows.add(mContainerPhoneNumber);

			// Set Pharmacy Title and Address
			mPharmacyLocationDetails = resultObj.location;

			// The favourite flag is updated before the map redraw at the end, so the marker icon
			// reflects it.
			if (mFavoritePharmacyModel != null) {
				mFavoritePharmacyModel.setIsFavorited(resultObj.is_favorited);
			}

			if (mPharmacyLocationDetails != null) {
				mLabelPharmacyName.setText(mPharmacyLocationDetails.name);
			} else {
				// The early return also skips the striping and the map update, so the map stays
				// without a marker.
				mLabelPharmacyName.setText("");
				// Without a location there is nothing more of the pharmacy to show.
				return;
			}

			// Without a distance the label keeps whatever text it already had.
			if (mPharmacyLocationDetails.distance != null) {
				mLabelPharmacyDistance.setText(mPharmacyLocationDetails.distance);
			}

			setTextsForLabel(mContainerAddress, R.string.label_meddetail_address, mPharmacyLocationDetails.getDisplayAddress());
			DebugUtils.setDebugContentDescription(mContainerAddress, "container_pharmacy_detail_row");

			// Set Pharmacy Hours
			final String hoursDisplay;
			// Both the flag and the hours object are required; otherwise the row shows the
			// call-for-hours text. Each day becomes a localised prefix plus the raw value, giving
			// seven lines with no trailing newline.
			if (mPharmacyLocationDetails.has_pharmacy_hours && mPharmacyLocationDetails.hours != null) {
				hoursDisplay = new StringBuilder().append(getString(R.string.label_meddetail_sun_)).append(mPharmacyLocationDetails.hours.sunday).append("\n")
						.append(getString(R.string.label_meddetail_mon_)).append(mPharmacyLocationDetails.hours.monday).append("\n")
						.append(getString(R.string.label_meddetail_tue_)).append(mPharmacyLocationDetails.hours.tuesday).append("\n")
						.append(getString(R.string.label_meddetail_wed_)).append(mPharmacyLocationDetails.hours.wednesday).append("\n")
						.append(getString(R.string.label_meddetail_thu_)).append(mPharmacyLocationDetails.hours.thursday).append("\n")
						.append(getString(R.string.label_meddetail_fri_)).append(mPharmacyLocationDetails.hours.friday).append("\n")
						.append(getString(R.string.label_meddetail_sat_)).append(mPharmacyLocationDetails.hours.saturday)
						.toString();
			} else {
				hoursDisplay = getString(R.string.label_meddetail_call_for_hours);
			}
			setTextsForLabel(mContainerHours, R.string.label_meddetail_store_hours, hoursDisplay);
			DebugUtils.setDebugContentDescription(mContainerHours, "container_pharmacy_detail_row");

			String phoneNumberFormatted = "";

			// Set Pharmacy phone.
			if (resultObj.location != null && resultObj.location.phone != null) {
				// Spaces are stripped only for the dial URI, while the row shows the phone as
				// received. For example, "555 010 2000" dials tel:5550102000, and a missing phone
				// dials "tel:" with no number.
				phoneNumberFormatted = resultObj.location.phone.replace(" ", "").trim();
			}
			setTextsForLabel(mContainerPhoneNumber, R.string.label_meddetail_store_phone, resultObj.location.phone);
			DebugUtils.setDebugContentDescription(mContainerPhoneNumber, "container_pharmacy_detail_row");
			// The anonymous listener can only capture final locals, hence this copy.
			final String finalPhoneNumberFormatted = phoneNumberFormatted;
			// Only the phone row's subtitle is clickable. A tap logs an analytics event carrying
			// the drug name, which is null when pharmacy-only, and then opens the dialer with the
			// number filled in. ACTION_DIAL does not place the call itself.
			ButterKnife.findById(mContainerPhoneNumber, R.id.label_subtitle).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							final String drugName = mFindPharmaciesParams != null &&
									mFindPharmaciesParams.getDrug() != null ? mFindPharmaciesParams.getDrug().name : null;
							// Log call in analytics tool.
							final Map<String, String> analytics = TagEventUtils.getCallPhoneNumberMap(getAnalyticsTag(), drugName, null,
									resultObj.location.phone);


							RalveBexApplication.getRalveBexApplicationContext().tagEvent("Call Phone Number", analytics);

							// Open Dial UI
							final Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + finalPhoneNumberFormatted));
							startActivity(intent);
						}
					}
			);

			// Set Pharmacy Has Drivethrough option.
			if (resultObj.location.has_drive_through != null) {
				final String hasDrivethroughDisplay;
				if (resultObj.location.has_drive_through) {
					hasDrivethroughDisplay = getString(R.string.label_meddetail_boolean_yes);
				} else {
					hasDrivethroughDisplay = getString(R.string.label_meddetail_boolean_no);
				}
				setTextsForLabel(mContainerDrivethrough, R.string.label_meddetail_has_drive_through, hasDrivethroughDisplay);
				DebugUtils.setDebugContentDescription(mContainerDrivethrough, "container_pharmacy_detail_row");
				rows.add(mContainerDrivethrough);
				mContainerDrivethrough.setVisibility(View.VISIBLE);

			} else {
				mContainerDrivethrough.setVisibility(View.GONE);
			}

			// Set Pharmacy Has Flu Shots option.
			if (resultObj.location.offers_flu_shots != null) {
				final String hasFluShots;
				if (resultObj.location.offers_flu_shots) {
					hasFluShots = getString(R.string.label_meddetail_boolean_yes);
				} else {
					hasFluShots = getString(R.string.label_meddetail_boolean_no);
				}
				setTextsForLabel(mContainerFluShots, R.string.label_meddetail_has_flu_shots, hasFluShots);
				DebugUtils.setDebugContentDescription(mContainerFluShots, "container_pharmacy_detail_row");
				rows.add(mContainerFluShots);
				mContainerFluShots.setVisibility(View.VISIBLE);

			} else {
				mContainerFluShots.setVisibility(View.GONE);
			}

			// Set Pharmacy Has healthcare clinic option.
			if (resultObj.location.has_healthcare_clinic != null) {
				final String hasClinic;
				if (resultObj.location.has_healthcare_clinic) {
					hasClinic = getString(R.string.label_meddetail_boolean_yes);
				} else {
					hasClinic = getString(R.string.label_meddetail_boolean_no);
				}
				setTextsForLabel(mContainerClinic, R.string.label_meddetail_has_clinic, hasClinic);
				DebugUtils.setDebugContentDescription(mContainerClinic, "container_pharmacy_detail_row");
				rows.add(mContainerClinic);
				mContainerClinic.setVisibility(View.VISIBLE);
			} else {
				mContainerClinic.setVisibility(View.GONE);
			}

			// Set Pharmacy immunizations.
			if (resultObj.location.offers_immunizations != null) {
				final String offersImmunizationsDisplay;
				if (resultObj.location.offers_immunizations) {
					offersImmunizationsDisplay = getString(R.string.label_meddetail_boolean_yes);
				} else {
					offersImmunizationsDisplay = getString(R.string.label_meddetail_boolean_no);
				}
				setTextsForLabel(mContainerImmunizations, R.string.label_meddetail_has_immunizations, offersImmunizationsDisplay);
				DebugUtils.setDebugContentDescription(mContainerImmunizations, "container_pharmacy_detail_row");
				rows.add(mContainerImmunizations);
				mContainerImmunizations.setVisibility(View.VISIBLE);
			} else {
				mContainerImmunizations.setVisibility(View.GONE);
			}

			// Set Pharmacy languages option.
			final String languages = TextUtils.join(", ", resultObj.location.languages);
			setTextsForLabel(mContainerLanguages, R.string.label_meddetail_languages, languages);
			DebugUtils.setDebugContentDescription(mContainerLanguages, "container_pharmacy_detail_row");
			rows.add(mContainerLanguages);

			// Alternate the row background colors.
			for (int i=0; i<rows.size(); i++) {
				final View child = rows.get(i);
				if (i%2 == 0) {
					child.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				} else {
					child.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sky_blue_light));
				}
			}

			// Update the map with the new location details.
			updatePharmacyOnMap();
		}
	}

	/**
	 * Displays title and subtitle on a given view.
	 *
	 * @param container the view to apply text on
	 * @param titleResId the title's new text.
	 * @param subtitle the subtitle's new text.
	 */
	private void setTextsForLabel(@NonNull View container, int titleResId, @Nullable String subtitle) {
		// Every row container must hold label_title and label_subtitle views. A null subtitle
		// shows as empty text.
		final TextView title = ButterKnife.findById(container, R.id.label_title);
		final TextView subtitleView = ButterKnife.findById(container, R.id.label_subtitle);
		title.setText(titleResId);
		subtitleView.setText(subtitle);
	}

	private void setupTitle() {
		// Does nothing when pharmacy-only. Without an image URL only the drug name shows, over a
		// grey background. With a URL the logo and divider show, the name is hidden, and the
		// loader is also handed the name label and divider.
		if (!isPharmacyOnly() && mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null) {
			// Load the drug's image.
			String imageUrl = mFindPharmaciesParams.getDrug().imageUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				mImageDrugLogo.setVisibility(View.INVISIBLE);
				mDividerTitle.setVisibility(View.INVISIBLE);
				mViewMedName.setVisibility(View.VISIBLE);
				mContainerDrug.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_text));
			} else {
				mImageDrugLogo.setVisibility(View.VISIBLE);
				mDividerTitle.setVisibility(View.VISIBLE);
				mViewMedName.setVisibility(View.GONE);
				ImageLoaderUtils.loadLogoImageWithTextFallback(getHostingActivity(), this, mContainerDrug, mImageDrugLogo, mViewMedName, mDividerTitle, Uri.parse(imageUrl));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are bound before anything touches them. MapView needs the host's lifecycle calls
		// forwarded: onCreate here, then onResume, onPause, onLowMemory and onDestroy in the
		// matching callbacks. getMapAsync later calls onMapReady.
		View view = inflater.inflate(R.layout.fragment_pharmacy_details, container, false);
		ButterKnife.bind(this, view);

		// If starting the map throws NullPointerException, the map is hidden and the
		// unable-to-load label is shown instead. The other lifecycle forwards swallow the same
		// exception.
		try {
			mMapView.onCreate(savedInstanceState);
			mMapView.getMapAsync(this);
		} catch (NullPointerException ex){
			mMapView.setVisibility(View.INVISIBLE);
			mMapViewUnableToLoadLabel.setVisibility(View.VISIBLE);
		}

		if (isPharmacyOnly()) {
			mContainerDrug.setVisibility(View.GONE);
			mDividerTitle.setVisibility(View.GONE);
		} else {
			if (mFindPharmaciesParams != null && mFindPharmaciesParams.getDrug() != null) {
				mViewMedName.setText(mFindPharmaciesParams.getDrug().name);
			}
		}

		// Covers a view rebuilt after the details already arrived, for example when returning from
		// the back stack. onCreate and its request do not run again then, so the name and distance
		// come from the stored location.
		if (mPharmacyLocationDetails != null) {
			mLabelPharmacyName.setText(mPharmacyLocationDetails.name);
			mLabelPharmacyDistance.setText(mPharmacyLocationDetails.distance);
		}

		setupTitle();

		return view;
	}

	@Override
	public void onDestroyView() {
		// Dropping the map and marker with the view makes a later updatePharmacyOnMap, for example
		// from favoritePharmacyUpdated, draw nothing until a new map is ready.
		super.onDestroyView();
		try {
			mMapView.onDestroy();
		} catch (NullPointerException ex){
			// Purposely ignore.
		}
		ButterKnife.unbind(this);

		mMapMarker = null;
		mMap = null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			mMapView.onLowMemory();
		} catch (NullPointerException ex){
			// Purposely ignore.
		}
	}

	/**
	 * Called once Map is properly instantiated.
	 * @param map final instance of google map.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		// The map is made static, with no toolbar, compass, my-location layer or gestures.
		// setMyLocationEnabled may throw SecurityException without location permission, which is
		// ignored. clear() removes earlier drawings, then the marker is drawn if the details
		// already arrived; otherwise reloadData draws it later.
		mMap = map;
		mMap.getUiSettings().setMapToolbarEnabled(false);
		try {
			mMap.setMyLocationEnabled(false);
		} catch (SecurityException ex){
			// Purposely Ignored.
		}
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setAllGesturesEnabled(false);
		mMap.clear();
		updatePharmacyOnMap();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			mMapView.onPause();
		} catch (NullPointerException ex){
			// Purposely ignore.
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			mMapView.onResume();
		} catch (NullPointerException ex){
			// Purposely ignore.
		}

		// Reports a screen view on every resume, not only the first.
		RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());

		// The context menu app guide is shown at most once: the flag is saved right after showing
		// it. It is also skipped when the fragment is restored from saved state, so a rotation does
		// not show it again.
		if (!PreferencesHelper.getUserHasSeenAppGuide(AppGuideFragment.APP_GUIDE_INSTANCE_CONTEXT_MENU) &&
				getHostingActivity() != null && !hasSavedInstanceState) {
			// Show the app guide for this screen once.
			AppGuideFragment appGuide = AppGuideFragment.newInstance(AppGuideFragment.APP_GUIDE_INSTANCE_CONTEXT_MENU);
			appGuide.show(getHostingActivity().getSupportFragmentManager(), AppGuideFragment.FRAGMENT_TAG);
			PreferencesHelper.setUserHasSeenAppGuide(AppGuideFragment.APP_GUIDE_INSTANCE_CONTEXT_MENU, true);
		}
	}

	@UiThread
	private void updatePharmacyOnMap() {
		// Draws only when both the map and the location are present, so whichever arrives second
		// triggers the drawing. The adapter and listeners are replaced on every call, so calling
		// again simply redraws.
		if (mPharmacyLocationDetails != null && mMap != null){
			if (mMapMarker != null) {
				mMapMarker.remove();
			}

			BitmapDescriptor markerIcon;
			// Check if this pharmacy has been favorited.
			if (mFavoritePharmacyModel != null && mFavoritePharmacyModel.getIsFavorited()) {
				markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_save_icon_green);
			} else {
				markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.context_icon_location_pin);
			}

			final MarkerOptions markerOptions = new MarkerOptions().icon(markerIcon)
					.position(new LatLng(mPharmacyLocationDetails.latitude, mPharmacyLocationDetails.longitude))
					.title(mPharmacyLocationDetails.name);

			// Use a custom info window adapter for the marker.
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoContents(Marker marker) {
					// Returning null here matters only if getInfoWindow also returns null (no
					// hosting activity); the map then falls back to its default window showing the
					// marker title.
					return null;
				}

				@Override
				public View getInfoWindow(Marker marker) {
					View infoWindow = null;
					if (getHostingActivity() != null) {
						// With a drug selected, show its price for this pharmacy.
						if (!isPharmacyOnly()) {
							infoWindow = getHostingActivity().getLayoutInflater().inflate(R.layout.view_map_tool_tip, null);

							Results.PricingResult pricingResult = getPricingDetails();
							// The price is always filled in when pricing exists. The two redeem
							// lines are set only for U and C or insurance-only pricing; otherwise
							// the layout's own text stays.
							if (pricingResult != null) {
								((TextView) infoWindow.findViewById(R.id.label_price)).setText(FormattingUtils.getFormattedPriceFromFloat(getContext(), pricingResult.getPriceFloat()));
								if (ResultUtils.isUAndCPricing(pricingResult)) {
									((TextView) infoWindow.findViewById(R.id.label_tool_tip_redeem_offer_line_one)).setText(getString(R.string.label_get_price_line_one).toUpperCase());
									((TextView) infoWindow.findViewById(R.id.label_tool_tip_redeem_offer_line_two)).setText(getString(R.string.label_get_price_line_two).toUpperCase());
								} else if (ResultUtils.isInsurancePricingOnly(pricingResult)) {
									((TextView) infoWindow.findViewById(R.id.label_tool_tip_redeem_offer_line_one)).setText(getString(R.string.label_view_insurance_line_one).toUpperCase());
									((TextView) infoWindow.findViewById(R.id.label_tool_tip_redeem_offer_line_two)).setText(getString(R.string.label_view_insurance_line_two).toUpperCase());
								}
							}
						} else {
							// Without a drug, show the pharmacy's name and address.
							infoWindow = getHostingActivity().getLayoutInflater().inflate(R.layout.view_map_tool_tip_pharmacy, null);
							((TextView) infoWindow.findViewById(R.id.label_pharmacy)).setText(mPharmacyLocationDetails.name);
							((TextView) infoWindow.findViewById(R.id.label_address)).setText(mPharmacyLocationDetails.getDisplayAddress());
							infoWindow.findViewById(R.id.image_chevron).setVisibility(View.GONE);
						}
					}
					return infoWindow;
				}
			});

			// Tooltip taps open the coupon screen only when a drug is selected and a pricing
			// result exists, passing along the same params and result this fragment received.
			if (!isPharmacyOnly()) {
				// Handle Infowindow clicks with pharmacy info.
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// Open Coupon Fragment with the pharmacy's info.
						if (mFindPharmaciesResult != null && mFindPharmaciesResult.getPricingResult() != null) {
							HostingActivityAccessorFragment couponFragment = CouponFragment.newInstance(mFindPharmaciesParams, mFindPharmaciesResult);
							addFragmentOnHostingActivity(couponFragment, "CouponFragment");
						}
					}
				});
			}

			// Handle marker clicks.
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Returning true consumes the tap, so the map skips its default handling of
					// centring on the marker and the fixed camera stays put.
					marker.showInfoWindow();
					return true;
				}
			});

			mMapMarker = mMap.addMarker(markerOptions);

			// Create a fixed position camera to target the pharmacy.
			final CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(mPharmacyLocationDetails.latitude, mPharmacyLocationDetails.longitude)).zoom(16).build();

			// The camera is placed on the pharmacy at zoom 16 first; the following newLatLng move
			// keeps that zoom and only shifts the centre by the offset.
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			// Provide a small vertical offset for the camera, so that the info window markers are better centered on screen.
			LatLng modLatLng = new LatLng(mMapMarker.getPosition().latitude + CAMERA_VERTICAL_OFFSET, mMapMarker.getPosition().longitude);
			mMap.moveCamera(CameraUpdateFactory.newLatLng(modLatLng));

			// Display info window for selected locations on the map view.
			mMapMarker.showInfoWindow();
		}
	}

	@Override
	public void favoritePharmacyUpdated() {
		// updatePharmacyOnMap is marked @UiThread, so the redraw is posted to the activity's UI
		// thread. The attachment check skips the redraw if the fragment was detached before the
		// runnable ran.
		if (getHostingActivity() != null) {
			getHostingActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (FragmentUtils.isFragmentAttached(PharmacyDetailsFragment.this)) {
						updatePharmacyOnMap();
					}
				}
			});
		}
	}
}
