/*
 * Tests the saved pharmacies screen and its add screen from a cold start, with a freshly reset
 * backend for each test. Tapping the saved-pharmacies button opens a sign-in prompt. After signing
 * in, the test answers the location permission request itself: the first test grants it, and
 * openAdd refuses it. On the add screen, typed text fills a suggestions RecyclerView inside
 * add.mDimmer. Tapping a suggestion loads add.mListFragment with pharmacies that can be saved or
 * unsaved. Results are checked on screen and by asking the backend for the saved pharmacies.
 */
package com.ralvebex.android.fragments;

import static com.ralvebex.android.AppTestSupport.click;
import static com.ralvebex.android.AppTestSupport.coldStart;
import static com.ralvebex.android.AppTestSupport.current;
import static com.ralvebex.android.AppTestSupport.idle;
import static com.ralvebex.android.AppTestSupport.list;
import static com.ralvebex.android.AppTestSupport.row;
import static com.ralvebex.android.AppTestSupport.signInFromPrompt;
import static com.ralvebex.android.AppTestSupport.swipe;
import static com.ralvebex.android.AppTestSupport.view;
import static com.ralvebex.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.android.AppTestSupport;
import com.ralvebex.android.R;
import com.ralvebex.android.TestBackend;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * My pharmacies (job 11) and adding pharmacies found near a place (job 12), from the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MyPharmaciesTest {

    private MainActivity mMain;

    @Before
    public void setUp() {
        TestBackend.reset();
        // The backend is reset before the app starts, so the app reads nothing left by an earlier
        // test.
        mMain = coldStart().get();
    }

    @Test
    public void savedPharmaciesAreListedAndOneIsSwipedAway() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.0060);
        here.setLongitude(-75.2100);
        // The last known GPS fix is set before the screen asks for it; the later preferences check
        // expects this latitude.
        shadowOf((LocationManager) mMain.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(view(mMain, R.id.button_saved_pharmacies));
        // After signing in from the prompt, the saved pharmacies screen requests location.
        signInFromPrompt(mMain, "jane@example.com", "Password1");

        // The location is asked for (code 1) and granted, as the system would answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(mMain).getLastRequestedPermission();
        // The request code 1 is passed back unchanged in onRequestPermissionsResult below.
        assertEquals(1, asked.requestCode);
        // Granted in the shadow first, so the app's later permission checks pass, then the result
        // is delivered as the system would deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mMain.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> row(list(mMain), "ValueRx Pharmacy") != null);
        assertTrue(current(mMain) instanceof MyPharmaciesFragment);
        // The fix read after the grant is stored in preferences; latitudes are compared within
        // 1e-9.
        assertEquals("the device's fix is kept", 40.0060, PreferencesHelper.getLastKnownLocation().latitude, 1e-9);

        // A row opens the pharmacy; a drug opened after it from the search section still opens.
        click(row(list(mMain), "ValueRx Pharmacy"));
        waitFor(() -> current(mMain) instanceof PharmacyDetailsFragment);
        // Drawer item 1 opens the drug search, as the wait below requires.
        mMain.onNavigationDrawerItemSelected(1);
        waitFor(() -> current(mMain) instanceof DrugsSearchFragment);
        EditText search = (EditText) view(mMain, R.id.edittext);
        search.setText("metf");
        // Submits the query as the keyboard's search key does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> row(list(mMain), "metformin") != null);
        click(row(list(mMain), "metformin"));
        assertTrue(current(mMain) instanceof DrugDetailsFragment);

        // Drawer item 3 returns to the saved pharmacies.
        mMain.onNavigationDrawerItemSelected(3);
        waitFor(() -> current(mMain) instanceof MyPharmaciesFragment && row(list(mMain), "ValueRx Pharmacy") != null);
        // The swipe removes the only saved pharmacy, so the empty message shows and the server
        // reports none.
        swipe(row(list(mMain), "ValueRx Pharmacy"));
        waitFor(() -> view(mMain, R.id.label_empty_message).getVisibility() == View.VISIBLE);
        assertEquals(mMain.getString(R.string.label_no_saved_pharmacies), ((TextView) view(mMain, R.id.label_empty_message)).getText().toString());
        // Asks the backend directly with null, null for the first two arguments; zero pharmacies
        // must remain.
        assertEquals(0, AppTestSupport.<Results.PharmaciesResult>ask(reply -> ApiClient.getFavoritePharmacies(null, null, reply)).getPharmacies().size());
    }

    @Test
    public void aPlaceFoundByTypingHasPharmaciesToAdd() {
        MyPharmaciesAddFragment add = openAdd();
        // Without a location nothing was searched yet; coming back on top has nothing to refresh.
        add.onBackOnTop(null);
        EditText edit = (EditText) add.getView().findViewById(R.id.edit_search);
        // The field has focus before typing, so its suggestions appear in mDimmer.
        edit.requestFocus();
        edit.setText("Westf");
        // The dimmer's first child is the suggestions list, reused for both places below.
        RecyclerView places = (RecyclerView) add.mDimmer.getChildAt(0);
        waitFor(() -> row(places, "Westfield") != null);
        click(row(places, "Westfield"));

        waitFor(() -> add.mListFragment.getView() != null && row(list(add.mListFragment), "MediMart Pharmacy") != null);
        View pharmacy = row(list(add.mListFragment), "MediMart Pharmacy");
        // Not yet saved, so the row offers to add the pharmacy.
        assertEquals(mMain.getString(R.string.label_add_pharmacy), ((TextView) pharmacy.findViewById(R.id.label_favorite_pharmacy)).getText().toString());
        // Tapping the container saves the pharmacy; the label turns to remove once the server
        // answers.
        click(pharmacy.findViewById(R.id.layout_container_favorite));
        waitFor(() -> mMain.getString(R.string.label_remove_pharmacy).equals(((TextView) row(list(add.mListFragment), "MediMart Pharmacy")
                .findViewById(R.id.label_favorite_pharmacy)).getText().toString()));

        // A second place: the field shows its suggestions again, also for the same text typed
        // again after the field was cleared, until one is tapped.
        edit.requestFocus();
        assertEquals(View.VISIBLE, add.mDimmer.getVisibility());
        edit.setText("Harb");
        waitFor(() -> row(places, "Harborview") != null);
        // The clear button empties the field, so typing the same text again must still bring the
        // suggestions back.
        click(add.mButtonClear);
        edit.setText("Harb");
        waitFor(() -> row(places, "Harborview") != null);
        assertEquals("still choosing", View.VISIBLE, add.mDimmer.getVisibility());
        click(row(places, "Harborview"));
        waitFor(() -> row(list(add.mListFragment), "Bayside Drug") != null);

        // The row opens the pharmacy under the tag that the map uses too.
        click(row(list(add.mListFragment), "Bayside Drug"));
        // The details fragment is added under the tag "PharmacyDetailsFragment", the same one the
        // map uses.
        assertTrue(current(mMain) instanceof PharmacyDetailsFragment);
        assertSame(current(mMain), mMain.getSupportFragmentManager().findFragmentByTag("PharmacyDetailsFragment"));
        // Back from the pharmacy, and back to My pharmacies.
        for (int i = 0; i < 2; i++) {
            mMain.onBackPressed();
            idle(100);
        }
        // MediMart, saved earlier on the add screen, now appears among the user's pharmacies.
        waitFor(() -> current(mMain) instanceof MyPharmaciesFragment && row(list(mMain), "MediMart Pharmacy") != null);
    }

    @Test
    public void aPlaceTappedAsItsTextIsShortenedIsDropped() {
        MyPharmaciesAddFragment add = openAdd();
        EditText edit = (EditText) add.getView().findViewById(R.id.edit_search);
        edit.requestFocus();
        edit.setText("Westf");
        RecyclerView places = (RecyclerView) add.mDimmer.getChildAt(0);
        waitFor(() -> row(places, "Westfield") != null);
        // Keeps the row view itself; the next setText empties the list before it is laid out
        // again.
        View westfield = row(places, "Westfield");
        // The tap lands before the emptied list is laid out again.
        edit.setText("We");
        // performClick returns true, so the listener ran, but the place is no longer in the list
        // and must be ignored.
        assertTrue(westfield.performClick());
        idle(100);
        // The app stays on the add screen with an empty suggestions list.
        assertSame(add, current(mMain));
        assertEquals(0, places.getChildCount());
    }

    @Test
    public void aPlaceOfTwoCharactersIsRefused() {
        MyPharmaciesAddFragment add = openAdd();
        EditText edit = (EditText) add.getView().findViewById(R.id.edit_search);
        // "We" has two characters, one fewer than the minimum the toast asks for.
        edit.setText("We");
        // Submits with the search key; the app refuses with a toast and fetches nothing.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(500);
        assertEquals(mMain.getString(R.string.toast_meds_please_enter_at_least_3_characters_to_search_), ShadowToast.getTextOfLatestToast());
        // The suggestions adapter stays empty.
        assertEquals(0, ((RecyclerView) add.mDimmer.getChildAt(0)).getAdapter().getItemCount());
    }

    /** Signed in as a user with no saved pharmacy: My pharmacies' add screen. */
    private MyPharmaciesAddFragment openAdd() {
        click(view(mMain, R.id.button_saved_pharmacies));
        // John has no saved pharmacy, so the list comes up empty.
        signInFromPrompt(mMain, "john@example.com", "Password2");
        // The location is refused: the list comes without it.
        mMain.onRequestPermissionsResult(1, shadowOf(mMain).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> current(mMain) instanceof MyPharmaciesFragment && view(mMain, R.id.label_empty_message).getVisibility() == View.VISIBLE);
        // Triggers the add action as a tap on its menu item would.
        shadowOf(mMain).clickMenuItem(R.id.action_pharmacies_add);
        // Lets the fragment transaction commit before the current fragment is read.
        idle(100);
        return (MyPharmaciesAddFragment) current(mMain);
    }
}
