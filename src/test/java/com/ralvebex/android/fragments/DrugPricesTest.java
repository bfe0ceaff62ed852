/*
 * Robolectric tests that drive MainActivity from the dashboard through the drug screens. They
 * cover searching, the recent searches, the prescription settings and the three kinds of price
 * result, as well as browsing conditions and saving a drug. The kind of price result depends on
 * the location set in PreferencesHelper. setUp builds a fresh activity for each test, past the
 * first-use guide, with the location permission granted. Helpers read views of whatever fragment
 * is current, so each one must run only once its screen is showing. findPrice returns whichever
 * screen replaced the prescription. The local signIn helper returns the activity to the dashboard.
 */
package com.ralvebex.android.fragments;

import static com.ralvebex.android.AppTestSupport.back;
import static com.ralvebex.android.AppTestSupport.click;
import static com.ralvebex.android.AppTestSupport.current;
import static com.ralvebex.android.AppTestSupport.idle;
import static com.ralvebex.android.AppTestSupport.swipe;
import static com.ralvebex.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ralvebex.android.AppTestSupport;
import com.ralvebex.android.R;
import com.ralvebex.android.TestBackend;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.api.data.RalveBexFindDrugPharmaciesParams;
import com.ralvebex.android.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Drug search, the prescription and its price result, conditions and saved drugs, through the
 * app's screens from MainActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrugPricesTest {

    /**
     * Default location used by setUp; the price search here returns several pharmacies.
     */
    private static final LatLng PHILADELPHIA = new LatLng(39.9526, -75.1652);
    /** One pharmacy only within the search radius. */
    private static final LatLng NEW_YORK = new LatLng(40.7127, -74.006);
    /** One pharmacy only, whose own price is below the card's. */
    private static final LatLng MILLBROOK = new LatLng(41.3948, -73.4540);

    /**
     * Built anew in setUp for each test, and shared by all the helpers.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        TestBackend.reset();
        // Granting the permission and storing a last location let the price search have a
        // location. Denying the permission later makes the server refuse the search.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferencesHelper.setLastKnownLocation(PHILADELPHIA);
        // Past the first-use guide.
        PreferencesHelper.setUserHasSeenAppGuide(AppGuideFragment.APP_GUIDE_INSTANCE_DASHBOARD, true);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // The dashboard fragment appears after setup, so the test waits for it before running.
        waitFor(() -> current(mActivity) instanceof DashboardFragment);
    }

    @Test
    public void searchesADrugByNameAndOpensIt() {
        click(current(mActivity).getView().findViewById(R.id.button_search_drugs));
        search("ator");
        waitFor(() -> row("atorvastatin") != null);
        // A brand name and a generic name both match the three-letter query.
        assertNotNull("brand and generic both match", row("Atorvex"));
        click(row("atorvastatin"));
        // The screen counts as ready only once the dosage row has a value. Before that, reads
        // would return empty text.
        waitFor(() -> current(mActivity) instanceof DrugDetailsFragment && value(R.id.row_dosage).length() > 0);
        assertEquals("atorvastatin", ((TextView) current(mActivity).getView().findViewById(R.id.label_drug_name)).getText().toString());
        assertEquals("the drug's default dosage", "20 mg", value(R.id.row_dosage));

        // Back on the search screen, an empty box lists it among the recent searches, with a
        // pharmacy whose details were asked for, which opens them again.
        AppTestSupport.<Results.PharmacyDetailsResult>ask(reply -> ApiClient.getPharmacyDetails("3100001", null, null, reply));
        back(mActivity);
        ((EditText) current(mActivity).getView().findViewById(R.id.edittext)).setText("");
        waitFor(() -> row("Corner Drug") != null && row("atorvastatin") != null);
        // With an empty box, the browse-by-condition entry is visible.
        assertEquals(View.VISIBLE, current(mActivity).getView().findViewById(R.id.container_browse_by_condition).getVisibility());
        click(row("Corner Drug"));
        waitFor(() -> current(mActivity) instanceof PharmacyDetailsFragment);
    }

    @Test
    public void refusesASearchShorterThanTheMinimum() {
        // The assistant's "search in app" with a two-letter query.
        Intent search = new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "at");
        // MainActivity must resolve the assistant's search action and be exported; otherwise the
        // assistant could not start it.
        ActivityInfo handler = mActivity.getPackageManager().resolveActivity(search, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(MainActivity.class.getName(), handler.name);
        assertTrue("open to the assistant", handler.exported);
        // The two-letter query is delivered to the running activity as a new intent.
        mController.newIntent(search);
        idle(300);
        assertTrue(current(mActivity) instanceof DrugsSearchFragment);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_meds_please_enter_at_least_3_characters_to_search_),
                ShadowToast.getTextOfLatestToast());
        // The short query is refused with a toast and runs no search, so the list stays empty.
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void setsDosageAndQuantityAndGetsEachKindOfPriceResult() {
        openDrug("metformin", "metformin");
        // Each choice also checks that the previous choice loses its mark.
        choose(R.id.row_dosage, "1000 mg");
        choose(R.id.row_quantity, "180 tablets");
        assertEquals("1000 mg", value(R.id.row_dosage));
        assertEquals("180 tablets", value(R.id.row_quantity));

        // Without a location the server refuses the search: an alert tells why, and its Back
        // returns to the prescription.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Fragment refused = findPrice();
        assertTrue(refused instanceof AlertFragment);
        assertEquals("Please choose a location.",
                ((TextView) refused.getView().findViewById(R.id.label_alert_message)).getText().toString());
        // The alert's back control wraps an inner view with id button, and the click goes to that
        // inner view.
        click(((ViewGroup) refused.getView().findViewById(R.id.button_alert_back)).findViewById(R.id.button));
        waitFor(() -> current(mActivity) instanceof DrugDetailsFragment);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // Several pharmacies near Philadelphia: the price list.
        Fragment result = findPrice();
        assertTrue(result instanceof PharmaciesFragment);
        // The search parameters are read from the result fragment's arguments.
        RalveBexFindDrugPharmaciesParams.Drug asked = ((RalveBexFindDrugPharmaciesParams) result.getArguments()
                .getParcelable("com.ralvebex.android.EXTRA.FIND_PHARMACIES_PARAMS")).getDrug();
        // The dialog labels "1000 mg" and "180 tablets" reach the request as "1000mg" and "180".
        assertEquals("1000mg", asked.dosage);
        assertEquals("180", asked.quantity);

        // A single pharmacy near New York: the cost breakdown.
        back(mActivity);
        PreferencesHelper.setLastKnownLocation(NEW_YORK);
        Fragment breakdown = findPrice();
        assertTrue(breakdown instanceof DrugPriceDetailsFragment);
        // At the card's price, the breakdown shows the chart container and a visible
        // find-pharmacies button.
        assertEquals("the card's price: the pie chart", View.VISIBLE, breakdown.getView().findViewById(R.id.container_graph).getVisibility());
        assertTrue("Find pharmacies", breakdown.getView().findViewById(R.id.button_find_pharmacies).findViewById(R.id.button).isShown());
        // The pharmacy's own price below the card's: retail pricing, its alert instead of the chart.
        back(mActivity);
        PreferencesHelper.setLastKnownLocation(MILLBROOK);
        breakdown = findPrice();
        assertEquals(View.VISIBLE, breakdown.getView().findViewById(R.id.container_overpay).getVisibility());
        assertEquals(mActivity.getString(R.string.label_meddetail_pay_retail_price), ((TextView) breakdown.getView()
                .findViewById(R.id.button_redeem_savings).findViewById(R.id.button)).getText().toString());
        // The test records the block's top, forces a layout pass and compares the two. A layout
        // that moved the block would fail here.
        View block = breakdown.getView().findViewById(R.id.container_main);
        int top = block.getTop();
        breakdown.getView().requestLayout();
        idle(100);
        assertEquals("the price block stays where it was centred", top, block.getTop());

        // A drug the insurance plan needs approval for: the alert.
        signIn("jane@example.com", "Password1");
        openDrug("sertr", "Sertrala");
        Fragment alert = findPrice();
        assertTrue(alert instanceof AlertFragment);
        assertEquals("Prior authorization needed",
                ((TextView) alert.getView().findViewById(R.id.label_alert_title)).getText().toString());
    }

    @Test
    public void browsesAConditionToADrug() {
        click(current(mActivity).getView().findViewById(R.id.button_search_drugs));
        click(current(mActivity).getView().findViewById(R.id.container_browse_by_condition));
        waitFor(() -> current(mActivity) instanceof ConditionsListFragment && conditions().getAdapter() != null);
        // Bacterial infection, Depression, Diabetes, High blood pressure, High cholesterol: the
        // first D row starts the D section.
        assertEquals(1, ((android.widget.SectionIndexer) conditions().getAdapter()).getSectionForPosition(1));
        // Position 4 is the fifth row, high cholesterol, in the alphabetical order given above.
        conditions().performItemClick(null, 4, 0);
        waitFor(() -> current(mActivity) instanceof ConditionDetailsFragment && list().getAdapter().getItemCount() == 4);
        idle(100);
        assertEquals("High cholesterol", mActivity.getSupportActionBar().getTitle().toString());
        // Child 2 is the first drug row checked here, and in popularity order it shows the
        // generic.
        assertEquals("most popular first", "atorvastatin", drugRowTitle(2));

        // Child 1 opens the sort dialog, whose list is read by its fragment tag.
        click(list().getChildAt(1));
        idle(100);
        RecyclerView sortList = (RecyclerView) dialogView("DrugSortOrderDialog").findViewById(R.id.recyclerview_questions_list);
        View rating = list().getChildAt(2).findViewById(R.id.view_drug_rating);
        // The flag is cleared first, so wasInvalidated below reflects only the redraw that the
        // re-sort causes.
        shadowOf(rating).clearWasInvalidated();
        // The third sort option orders the list by name, which puts the brand first.
        click(sortList.getChildAt(2));
        idle(500);
        assertEquals("by name", "Atorvex", drugRowTitle(2));
        assertTrue("the row's rating bars are redrawn", shadowOf(rating).wasInvalidated());

        click(list().getChildAt(2));
        waitFor(() -> current(mActivity) instanceof DrugDetailsFragment && value(R.id.row_dosage).length() > 0);
        assertEquals("Atorvex", ((TextView) current(mActivity).getView().findViewById(R.id.label_drug_name)).getText().toString());
    }

    @Test
    public void savesADrugAndFindsItInSavedDrugs() {
        signIn("john@example.com", "Password2");
        click(current(mActivity).getView().findViewById(R.id.button_saved_drugs));
        // The list counts as loaded once the empty message has text.
        waitFor(() -> current(mActivity) instanceof MyMedicationsFragment
                && ((TextView) current(mActivity).getView().findViewById(R.id.label_empty_message)).getText().length() > 0);

        shadowOf(mActivity).clickMenuItem(R.id.action_medications_add);
        waitFor(() -> current(mActivity) instanceof DrugsSearchFragment);
        idle(100);
        // The add item is removed from the menu while search shows, not just hidden: findItem
        // returns null.
        assertNull("the parent's ADD is hidden", shadowOf(mActivity).getOptionsMenu().findItem(R.id.action_medications_add));
        search("metf");
        waitFor(() -> row("metformin") != null);
        click(row("metformin").findViewById(R.id.layout_container_favorite));
        // The test waits until the favourite icon comes from the filled favourite drawable, which
        // shows the save finished.
        waitFor(() -> shadowOf(((android.widget.ImageView) row("metformin").findViewById(R.id.image_favorite)).getDrawable())
                .getCreatedFromResId() == R.drawable.action_bar_icon_favorite);

        back(mActivity);
        waitFor(() -> current(mActivity) instanceof MyMedicationsFragment && row("metformin") != null);
        assertEquals(1, list().getAdapter().getItemCount());

        // A swipe removes it, on the server too.
        swipe(row("metformin"));
        waitFor(() -> current(mActivity).getView().findViewById(R.id.label_empty_message).getVisibility() == View.VISIBLE);
        // Reopening the saved list through drawer position 2 loads it again, so an empty result
        // shows the removal held on the server as well.
        mActivity.onNavigationDrawerItemSelected(2);
        idle(100);
        waitFor(() -> current(mActivity).getView() != null
                && current(mActivity).getView().findViewById(R.id.label_empty_message).getVisibility() == View.VISIBLE);
        assertEquals(0, list().getAdapter().getItemCount());
    }

    // --- helpers ---

    private void search(String text) {
        EditText edit = (EditText) current(mActivity).getView().findViewById(R.id.edittext);
        edit.setText(text);
        // Sends the keyboard's search action, as pressing the search key would, then idles briefly
        // for the request.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(20);
    }

    private RecyclerView list() {
        return AppTestSupport.list(mActivity);
    }

    private ListView conditions() {
        return (ListView) current(mActivity).getView().findViewById(R.id.list_conditions);
    }

    /** The search or saved-drug row showing the name, if laid out. */
    private View row(String name) {
        return AppTestSupport.row(list(), name);
    }

    private String drugRowTitle(int position) {
        // Position is a laid-out child index, not an adapter position. Rows that are not laid out
        // cannot be read.
        return ((TextView) list().getChildAt(position).findViewById(R.id.label_brand)).getText().toString();
    }

    private String value(int rowId) {
        // Each setting row holds its current value in an inner label_value view.
        return ((TextView) current(mActivity).getView().findViewById(rowId).findViewById(R.id.label_value)).getText().toString();
    }

    private View dialogView(String tag) {
        // Throws if no fragment with that tag is present.
        return mActivity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void openDrug(String query, String name) {
        click(current(mActivity).getView().findViewById(R.id.button_search_drugs));
        search(query);
        waitFor(() -> row(name) != null);
        click(row(name));
        waitFor(() -> current(mActivity) instanceof DrugDetailsFragment && value(R.id.row_dosage).length() > 0);
    }

    /**
     * Picks a value in a setting's dialog; the row that was checked before must lose its check.
     */
    private void choose(int rowId, String item) {
        // Tapping the row opens the setting's dialog. idle gives it time to appear before it is
        // looked up by tag.
        click(current(mActivity).getView().findViewById(rowId));
        idle(50);
        RecyclerView items = (RecyclerView) dialogView("DrugDetailsSettingFragment").findViewById(R.id.recyclerview_questions_list);
        // Both stay -1 if no row matches. findViewHolderForAdapterPosition(-1) then returns null,
        // and the test fails there.
        int checked = -1;
        int wanted = -1;
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            // Every row must be laid out, because findViewHolderForAdapterPosition returns null
            // for rows that are not.
            View row = items.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.image_right_selected).getVisibility() == View.VISIBLE) {
                checked = i;
            }
            if (item.equals(((TextView) row.findViewById(R.id.label_title)).getText().toString())) {
                wanted = i;
            }
        }
        click(items.findViewHolderForAdapterPosition(wanted).itemView);
        idle(50);
        assertEquals("the old choice is unchecked", View.GONE,
                items.findViewHolderForAdapterPosition(checked).itemView.findViewById(R.id.image_right_selected).getVisibility());
        assertEquals(View.VISIBLE,
                items.findViewHolderForAdapterPosition(wanted).itemView.findViewById(R.id.image_right_selected).getVisibility());
        // Lets delayed work after the pick run before the caller reads the prescription.
        idle(500);
    }

    private Fragment findPrice() {
        // The find-lowest-price control wraps an inner view with id button, and the click goes to
        // that inner view.
        click(((ViewGroup) current(mActivity).getView().findViewById(R.id.button_find_lowest_price)).findViewById(R.id.button));
        // The results fragment also counts as not arrived. The test waits past it for the list,
        // breakdown or alert that replaces it.
        waitFor(() -> !(current(mActivity) instanceof DrugDetailsFragment) && !(current(mActivity) instanceof DrugDetailsResultsFragment));
        idle(100);
        return current(mActivity);
    }

    /** A signed-in session, as the sign-in screen leaves it; the dashboard is shown again. */
    private void signIn(String email, String password) {
        AppTestSupport.signIn(email, password);
        // Back to the root, where the drawer opens the dashboard again.
        while (mActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            back(mActivity);
        }
        // Position 0 is the dashboard in the drawer order.
        mActivity.onNavigationDrawerItemSelected(0);
        waitFor(() -> current(mActivity) instanceof DashboardFragment && current(mActivity).getView() != null);
    }
}
