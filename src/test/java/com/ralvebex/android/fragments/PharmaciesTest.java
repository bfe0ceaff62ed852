/*
 * Tests a drug's pharmacy prices. openPrices searches a drug from the dashboard, opens its details
 * and taps find lowest price, leaving a PharmaciesFragment whose list and map child fragments are
 * read directly. setUp grants fine location and stores a Philadelphia fix before the activity
 * starts, so every search runs around that point. The helpers read rows back as text and turn
 * prices and distances into numbers for order checks. They take the map's info window as the
 * MapView's last child, and project a LatLng to a screen point with the Mercator formula to tap a
 * pin. Saved drugs and pharmacies are checked on the backend through ask.
 */
package com.ralvebex.android.fragments;

import static com.ralvebex.android.AppTestSupport.ask;
import static com.ralvebex.android.AppTestSupport.back;
import static com.ralvebex.android.AppTestSupport.click;
import static com.ralvebex.android.AppTestSupport.current;
import static com.ralvebex.android.AppTestSupport.idle;
import static com.ralvebex.android.AppTestSupport.signIn;
import static com.ralvebex.android.AppTestSupport.waitFor;
import static com.ralvebex.android.AppTestSupport.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ralvebex.android.R;
import com.ralvebex.android.TestBackend;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A drug's pharmacies: the price list and its sorting, the map, a pharmacy's details, the coupon
 * and the "⋯" menu, reached from MainActivity as a user does (search, drug, find price) against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PharmaciesTest {

    /**
     * Stored as the last known location before each test. tap() projects from the map's visible
     * region instead of using this point.
     */
    private static final LatLng PHILADELPHIA = new LatLng(39.9526, -75.1652);

    private MainActivity mActivity;

    @Before
    public void setUp() {
        TestBackend.reset();
        // Granted before the activity starts, so the app can use location without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The searches run around this stored fix.
        PreferencesHelper.setLastKnownLocation(PHILADELPHIA);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> current(mActivity) instanceof DashboardFragment);
    }

    @Test
    public void listsADrugsPharmaciesCheapestFirstAndResortsThemNearestFirst() {
        // The 1600dp height in @Config lets enough rows lay out for rows() to read several
        // pharmacies.
        PharmaciesFragment prices = openPrices();
        List<String[]> rows = rows(prices);
        // More than three rows, so the order checks compare more than a couple of prices.
        assertTrue(rows.size() > 3);
        for (int i = 1; i < rows.size(); i++) {
            // Each row's number is its index plus one, so index 1 shows "2."; each price is also
            // compared with the one before it.
            assertEquals(i + 1 + ".", rows.get(i)[0]);
            assertTrue("by price", money(rows.get(i - 1)[2]) <= money(rows.get(i)[2]));
        }

        // Tapping the row at adapter position 1 opens the sort dialog tagged "sort_pharmacies".
        click(list(prices).findViewHolderForAdapterPosition(1).itemView);
        View dialog = mActivity.getSupportFragmentManager().findFragmentByTag("sort_pharmacies").getView();
        RecyclerView sort = (RecyclerView) dialog.findViewById(R.id.recyclerview_sort);
        assertEquals(3, sort.getAdapter().getItemCount());
        // The third of the three choices is picked; the distance order checked below shows it
        // sorts nearest first.
        click(sort.findViewHolderForAdapterPosition(2).itemView);
        // The first child of the top button container applies the chosen sort.
        click(((ViewGroup) dialog.findViewById(R.id.container_buttons_top)).getChildAt(0));
        idle(500);
        List<String[]> resorted = rows(prices);
        assertEquals(rows.size(), resorted.size());
        for (int i = 1; i < resorted.size(); i++) {
            // Distances must not decrease: "1.2 mi" and "3.0 mi" become 1.2 and 3.0.
            assertTrue("by distance", miles(resorted.get(i - 1)[3]) <= miles(resorted.get(i)[3]));
        }
        // The nearest pharmacy is not the cheapest, so the first row changes.
        assertFalse(rows.get(0)[1].equals(resorted.get(0)[1]));
    }

    @Test
    public void theMapsPinsMatchTheListAndAPinOpensItsPharmacy() {
        PharmaciesFragment prices = openPrices();
        List<String[]> rows = rows(prices);
        ((TabHost) prices.getView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle(500);
        MapView mapView = (MapView) prices.mMapFragment.getView().findViewById(R.id.google_map);
        // The cheapest pharmacy in the search area is picked: the list's first; another pin,
        // tapped, shows its list row.
        assertEquals(rows.get(0)[1], infoWindowText(mapView, R.id.label_pharmacy));
        assertEquals(rows.get(0)[2], infoWindowText(mapView, R.id.label_price));
        // pharmacies() keeps the list order, so index 2 is the third row, whose pin is tapped.
        tap(mapView, pharmacies(prices).get(2).getLatLng());
        assertEquals(rows.get(2)[1], infoWindowText(mapView, R.id.label_pharmacy));
        assertEquals(rows.get(2)[2], infoWindowText(mapView, R.id.label_price));

        // Panned, the map offers to search where it shows; list and pins follow the new result.
        long now = SystemClock.uptimeMillis();
        // A drag from x 200 to 100 at y 400 pans the map, which shows the refresh container.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        idle(100);
        View refresh = prices.mMapFragment.getView().findViewById(R.id.container_refresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        click(refresh.findViewById(R.id.button_refresh));
        // The refresh container hides once the new search has finished.
        waitFor(() -> refresh.getVisibility() == View.GONE);
        idle(100);
        String first = rows(prices).get(0)[1];
        // The new area's cheapest pharmacy differs from the first search's; it is both the list's
        // first row and the pin showing the info window.
        assertFalse(rows.get(0)[1].equals(first));
        assertEquals(first, infoWindowText(mapView, R.id.label_pharmacy));

        // Tapping the info window, the MapView's last child, opens that pharmacy.
        click(mapView.getChildAt(mapView.getChildCount() - 1));
        assertEquals(first, text(openedDetails().getView(), R.id.label_pharmacy_title));

        // Back, with the map's view made anew while it stays in the pager: a pan's refresh still
        // searches.
        back(mActivity);
        Fragment map = prices.mMapFragment;
        // Detaching and attaching destroy and rebuild the map fragment's view while the fragment
        // object stays in the pager, so the new view's refresh must still search.
        prices.getChildFragmentManager().beginTransaction().detach(map).commitNow();
        prices.getChildFragmentManager().beginTransaction().attach(map).commitNow();
        idle(500);
        // The old MapView is gone, so the view is looked up again.
        MapView remade = (MapView) map.getView().findViewById(R.id.google_map);
        now = SystemClock.uptimeMillis();
        remade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0));
        remade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
        remade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        idle(100);
        View again = map.getView().findViewById(R.id.container_refresh);
        click(again.findViewById(R.id.button_refresh));
        waitFor(() -> again.getVisibility() == View.GONE);
    }

    @Test
    public void showsAPharmacysDetailsAndDialsItsPhone() {
        PharmaciesFragment prices = openPrices();
        // The first pharmacy sits at adapter position 3, as the name check below confirms; the
        // earlier rows are not pharmacies.
        Results.DrugPharmacyResult pharmacy = pharmacies(prices).get(0);
        click(list(prices).findViewHolderForAdapterPosition(3).itemView);
        PharmacyDetailsFragment details = openedDetails();
        View view = details.getView();
        assertEquals(pharmacy.location.name, text(view, R.id.label_pharmacy_title));
        // The hours subtitle begins with the day labels, such as "Mon: ".
        assertTrue(text(view.findViewById(R.id.container_hours), R.id.label_subtitle).contains("Mon: "));
        View phone = view.findViewById(R.id.container_phone_number).findViewById(R.id.label_subtitle);
        assertEquals(pharmacy.location.phone, ((TextView) phone).getText().toString());

        click(phone);
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the phone number without its spaces.
        assertEquals("tel:" + pharmacy.location.phone.replace(" ", ""), dial.getDataString());

        // Left, the pharmacy's map view lets go of its map.
        MapView mapView = (MapView) view.findViewById(R.id.google_map);
        // The GoogleMap handed out before leaving is compared with the one handed out after; a
        // different instance shows the view let its map go.
        GoogleMap[] maps = new GoogleMap[2];
        mapView.getMapAsync(ready -> maps[0] = ready);
        // getMapAsync answers on the main looper, so idling runs the callback before the array is
        // read.
        idle(50);
        back(mActivity);
        mapView.getMapAsync(ready -> maps[1] = ready);
        idle(50);
        assertNotSame(maps[0], maps[1]);
    }

    @Test
    public void showsTheCouponFromAPriceAndTracksTheRedeem() {
        PharmaciesFragment prices = openPrices();
        // Tapping the price area of the first pharmacy's row opens the coupon instead of the
        // details.
        click(list(prices).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.container_price));
        waitFor(() -> current(mActivity) instanceof CouponFragment);
        View coupon = current(mActivity).getView();
        // A background on the coupon's root view covers the price list beneath it.
        assertNotNull("added over the price list, the coupon hides it", coupon.getBackground());
        // Metformin has no coupon: the discount card is shown.
        Results.PricingDiscount card = pharmacies(prices).get(0).getDiscount();
        assertTrue(text(coupon, R.id.label_coupon_bin).contains(card.bin));
        assertTrue(text(coupon, R.id.label_coupon_member_id).contains(card.member_id));

        click(coupon.findViewById(R.id.button_coupon_redeem_yes));
        // The yes answer sends one "redeem" request, whose JSON has positive_button set to true.
        waitFor(() -> TestBackend.received("redeem").size() == 1);
        assertTrue(TestBackend.received("redeem").get(0).toString().contains("\"positive_button\":true"));
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.label_coupon_redeem_thanks).getVisibility());

        // Sertrala has a coupon, whose expiry reads as the app's other dates.
        for (int screen = 0; screen < 4; screen++) {
            back(mActivity);
        }
        waitFor(() -> current(mActivity) instanceof DashboardFragment);
        // The query must prefix the first result's brand in lowercase, as the wait in openPrices
        // checks.
        click(list(openPrices("sertrala")).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.container_price));
        waitFor(() -> current(mActivity) instanceof CouponFragment);
        // The expiry is shown as month, day and four-digit year.
        assertEquals("Expires: 06/30/2030", text(current(mActivity).getView(), R.id.label_coupon_expiration));
    }

    @Test
    public void savesAndUnsavesTheDrugAndThePharmacyFromTheMenu() {
        // John is signed in, so the menu offers the favourite rows.
        signIn("john@example.com", "Password2");
        PharmaciesFragment prices = openPrices();
        // The second pharmacy, at adapter position 4 while unsaved.
        String pharmacy = pharmacies(prices).get(1).location.name;
        for (boolean save : new boolean[]{true, false}) {
            // First pass saves; the saved pharmacy then moves to the top at position 3, which the
            // second pass taps to unsave.
            click(list(prices).findViewHolderForAdapterPosition(save ? 4 : 3).itemView);
            openedDetails();
            // The pharmacy from the details tab's menu, the drug from the saving chart's.
            toggleInMenu(R.string.context_menu_favorite_pharmacy, pharmacy, save);
            ((TabHost) current(mActivity).getView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
            toggleInMenu(R.string.context_menu_favorite_drug, "metformin", save);
            // Back on the list, a saved pharmacy comes first, under its own header.
            mActivity.onBackPressed();
            // Saved, the pharmacy is row 0; unsaved, it returns to row 1.
            waitFor(() -> current(mActivity) == prices && rows(prices).get(save ? 0 : 1)[1].equals(pharmacy));
            // The laid-out child at index 2 carries the header: My pharmacies when one is saved,
            // nearby pharmacies otherwise.
            assertEquals(mActivity.getString(save ? R.string.title_section_header_my_pharmacies
                    : R.string.title_section_header_nearby_pharmacies), text(list(prices).getChildAt(2), R.id.label_title));
        }
    }

    @Test
    public void theMenuSignedOutOffersSignInAndShares() {
        openPrices();
        View popup = openMenu();
        // Signed out, the popup has no favourite row.
        assertNull("no favourites signed out", popup.findViewById(R.id.context_menu_favoritable_item));
        // Dimmed behind, the popup still hears a tap outside it, which closes it.
        View window = popup;
        // Walks up the parents to the popup window's root, the first view whose layout params are
        // WindowManager.LayoutParams, which holds the window flags.
        while (!(window.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            window = (View) window.getParent();
        }
        int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
        assertTrue("dimmed", (flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertTrue("hears taps outside", (flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0);
        // The authenticate row's first child starts the sign-in activity, whose content-type extra
        // is expected to be 1.
        click(((ViewGroup) popup.findViewById(R.id.context_menu_authenticate_item)).getChildAt(0));
        Intent prompt = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(1, prompt.getIntExtra("com.ralvebex.android.EXTRA.CONTENT_TYPE", -1));

        // Clears the log so only the share's events are searched.
        ShadowLog.clear();
        click(openMenu().findViewById(R.id.context_menu_share_item));
        Intent share = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Delivering RESULT_OK to the chooser request lets the app track the share.
        shadowOf(mActivity).receiveResult(share, Activity.RESULT_OK, null);
        idle(100);
        List<String> events = new ArrayList<>();
        ShadowLog.getLogsForTag("Localytics").forEach(log -> events.add(log.msg));
        // Tracked events are logged under the tag "Localytics"; the failure message lists
        // everything logged.
        assertTrue(events.toString(), events.stream().anyMatch(event -> event.startsWith("event Social Share")));
    }

    // --- helpers ---

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Search, drug, find the lowest price: the price list of metformin around Philadelphia. */
    private PharmaciesFragment openPrices() {
        return openPrices("metf");
    }

    private PharmaciesFragment openPrices(String query) {
        click(current(mActivity).getView().findViewById(R.id.button_search_drugs));
        EditText edit = (EditText) current(mActivity).getView().findViewById(R.id.edittext);
        edit.setText(query);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = (RecyclerView) current(mActivity).getView().findViewById(R.id.recyclerview);
        // Waits for the first result to start with the query, so rows from an earlier search are
        // never clicked.
        waitFor(() -> results.getChildCount() > 0 && text(results.getChildAt(0), R.id.label_brand).toLowerCase().startsWith(query));
        click(results.getChildAt(0));
        // A filled dosage shows the drug's details have loaded before find lowest price is tapped.
        waitFor(() -> current(mActivity) instanceof DrugDetailsFragment
                && text(current(mActivity).getView().findViewById(R.id.row_dosage), R.id.label_value).length() > 0);
        click(((ViewGroup) current(mActivity).getView().findViewById(R.id.button_find_lowest_price)).findViewById(R.id.button));
        // More than three children means pharmacy rows are laid out beyond the leading ones.
        waitFor(() -> current(mActivity) instanceof PharmaciesFragment && list((PharmaciesFragment) current(mActivity)) != null
                && list((PharmaciesFragment) current(mActivity)).getChildCount() > 3);
        idle(100);
        return (PharmaciesFragment) current(mActivity);
    }

    private static RecyclerView list(PharmaciesFragment prices) {
        // Null while the list fragment or its view is missing, so waitFor conditions can poll it.
        return prices.mListFragment == null || prices.mListFragment.getView() == null ? null
                : (RecyclerView) prices.mListFragment.getView().findViewById(R.id.recyclerview);
    }

    /** The pharmacies as the screen holds them, in list order. */
    private static List<Results.DrugPharmacyResult> pharmacies(PharmaciesFragment prices) {
        // Reads the result the fragment was given in its arguments, not what the list shows;
        // callers use it in list order.
        return ((com.ralvebex.android.api.data.RalveBexFindPharmaciesResult) prices.getArguments()
                .getSerializable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_RESULT")).getPharmacies();
    }

    /** The pharmacy rows shown: number, name, price and distance. */
    private static List<String[]> rows(PharmaciesFragment prices) {
        RecyclerView list = list(prices);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without an item number are not pharmacy rows and are skipped.
            if (row.findViewById(R.id.label_item_number) != null) {
                rows.add(new String[]{text(row, R.id.label_item_number), text(row, R.id.label_name),
                        text(row, R.id.label_price), text(row, R.id.label_distance)});
            }
        }
        return rows;
    }

    private static float money(String price) {
        // Keeps only digits and dots, so "$12.34" becomes 12.34.
        return Float.parseFloat(price.replaceAll("[^0-9.]", ""));
    }

    private static float miles(String distance) {
        // Takes the number before the first space, so "1.2 mi" becomes 1.2.
        return Float.parseFloat(distance.split(" ")[0]);
    }

    private static String infoWindowText(MapView mapView, int id) {
        // The info window is taken as the MapView's last child.
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        return text(window, id);
    }

    /** A tap on the map just above a point: on its pin's icon. */
    private static void tap(MapView mapView, LatLng point) {
        // Idling lets the getMapAsync callback fill map[0] before the projection is read.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(ready -> map[0] = ready);
        idle(50);
        LatLngBounds shown = map[0].getProjection().getVisibleRegion().latLngBounds;
        // x is linear in longitude across the view's width: a point a quarter of the way from the
        // west edge on a 400 px wide view gives x = 100.
        float x = (float) ((point.longitude - shown.southwest.longitude)
                / (shown.northeast.longitude - shown.southwest.longitude) * mapView.getWidth());
        // y measures down from the north edge in Mercator units, since latitude is not linear on
        // screen; 4 px are subtracted to land on the pin's icon above the point.
        float y = (float) ((mercator(shown.northeast.latitude) - mercator(point.latitude))
                / (mercator(shown.northeast.latitude) - mercator(shown.southwest.latitude)) * mapView.getHeight()) - 4;
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private static double mercator(double latitude) {
        // Mercator y is ln(tan(π/4 + φ/2)); at latitude 0 this gives ln(tan(π/4)) = 0.
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    /** The pharmacy screen opened from the list or the map, on its details tab. */
    private PharmacyDetailsFragment openedDetails() {
        // The outer screen holds the details and saving tabs as child fragments.
        waitFor(() -> current(mActivity) instanceof PharmacyAndSavingDetailsFragment);
        idle(100);
        for (Fragment child : current(mActivity).getChildFragmentManager().getFragments()) {
            if (child instanceof PharmacyDetailsFragment) {
                // Waits until the title is filled, so the details have loaded.
                waitFor(() -> text(child.getView(), R.id.label_pharmacy_title).length() > 0);
                return (PharmacyDetailsFragment) child;
            }
        }
        throw new AssertionError("no pharmacy details");
    }

    /** Opens the "⋯" menu of the screen shown and returns the popup's content. */
    private View openMenu() {
        // Rebuilds the menu so it asks the server again about the item shown.
        mActivity.invalidateOptionsMenu();
        // The menu asks the server whether the item is saved: its answer lands before the tap.
        waitForAnswers(300);
        Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        // The favourite item's action view opens the popup.
        click(MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.menu_favorite_drug)));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Opens the menu, which leaves the item as it was, taps the favourite row with the title and
     * closes the menu; the server then has the item saved or not.
     */
    private void toggleInMenu(int titleId, String name, boolean save) {
        String title = mActivity.getString(titleId);
        ViewGroup rows = (ViewGroup) openMenu();
        // Waits for any request the menu makes, so the check below sees what opening the menu did.
        waitForAnswers(300);
        // Before the tap, the item is in the opposite state from the one wanted.
        assertEquals("opening the menu changes nothing", !save, saved(name));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View label = rows.getChildAt(i).findViewById(R.id.label_title);
            if (label != null && title.equals(((TextView) label).getText().toString())) {
                click(rows.getChildAt(i));
                // Dismissed after the tap, so the next openMenu shows a fresh popup.
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
                // Polls the server until the item is saved or unsaved as wanted.
                waitFor(() -> saved(name) == save);
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** Whether the server has the drug or the pharmacy of that name among the user's saved ones. */
    private static boolean saved(String name) {
        // Matches saved drugs by drug_name and saved pharmacies by location name, so one name can
        // check either kind.
        Results.DrugsResult drugs = ask(ApiClient::getFavoriteDrugs);
        Results.PharmaciesResult pharmacies = ask(reply -> ApiClient.getFavoritePharmacies(null, null, reply));
        return drugs.drugs.stream().anyMatch(drug -> name.equals(drug.drug_name))
                || pharmacies.getPharmacies().stream().anyMatch(p -> name.equals(p.location.name));
    }
}
