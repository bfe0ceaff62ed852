/*
 * Drives MainActivity under Robolectric through the messages list and a message's web page, the
 * notification settings with their per-drug alert switches, the support contact form and the
 * version screen. Each test checks what is shown and what TestBackend received or now reports.
 * setUp clears the backend and waits for the dashboard, so tests share no server state. The
 * helpers look views up again from the current fragment on every call, because fragments and
 * recycled rows are replaced as the screens change. Server-side state is read through
 * AppTestSupport.ask and compared with the switches shown.
 */
package com.ralvebex.android.fragments;

import static com.ralvebex.android.AppTestSupport.back;
import static com.ralvebex.android.AppTestSupport.click;
import static com.ralvebex.android.AppTestSupport.current;
import static com.ralvebex.android.AppTestSupport.idle;
import static com.ralvebex.android.AppTestSupport.openSection;
import static com.ralvebex.android.AppTestSupport.signIn;
import static com.ralvebex.android.AppTestSupport.waitFor;
import static com.ralvebex.android.AppTestSupport.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvebex.android.AppTestSupport;
import com.ralvebex.android.R;
import com.ralvebex.android.RalveBexApplication;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages, their settings, contact with support and the version, through the app's
 * screens from MainActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MessagesTest {

    /**
     * Kept so a test can recreate the activity; after recreate(), mActivity has to be read from it
     * again.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        // Cleared first so sign-ins, saved drugs and received requests from an earlier test don't
        // reach this one.
        TestBackend.reset();
        // Set before the activity is built, so the preference is already in place when
        // MainActivity starts.
        PreferencesHelper.setUserHasSeenAppGuide(0, true);
        // setup() takes the activity through create, start and resume, so its views exist for the
        // wait below.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Every test starts from the dashboard once it is the current fragment.
        waitFor(() -> current(mActivity) instanceof DashboardFragment);
    }

    @Test
    public void listsMessagesAndShowsAnOpenedOneRead() {
        // An app that never signed in gets the messages sent to all.
        openSection(mActivity, 4);
        // Signed out, exactly one row is expected.
        waitFor(() -> inbox() != null && inbox().getChildCount() == 1);
        signIn("jane@example.com", "Password1");
        // Selecting the drawer item again reloads the list for the signed-in user, now three rows.
        mActivity.onNavigationDrawerItemSelected(4);
        waitFor(() -> inbox() != null && inbox().getChildCount() == 3);
        TextView newest = (TextView) inbox().getChildAt(0).findViewById(R.id.label_title);
        assertEquals("Your insurance is set up", newest.getText().toString());
        // An unread title is bold. assertSame compares the Typeface by reference, so the app must
        // use the shared instance held by RalveBexApplication.
        assertSame(RalveBexApplication.OPEN_SANS_BOLD, newest.getTypeface());

        // Opens the third and oldest row, the only one whose read state the test changes.
        click(inbox().getChildAt(2));
        // Waits for both the fragment and the HTML; the shadow records the last
        // loadDataWithBaseURL call, which stays null until the page is loaded.
        waitFor(() -> current(mActivity) instanceof NotificationDetailsFragment
                && shadowOf(web()).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains("Call <a href=\"tel:18005550100\">"));
        // Calls the WebView client directly, as the WebView does for a link tap; the app starts an
        // ACTION_DIAL intent for the tel: URL.
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "tel:18005550100");
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18005550100", dial.getDataString());

        back(mActivity);
        // The list is built again after back; the wait holds until the opened row's title is drawn
        // regular, which marks it read.
        waitFor(() -> inbox() != null && inbox().getChildCount() == 3
                && ((TextView) inbox().getChildAt(2).findViewById(R.id.label_title)).getTypeface()
                == RalveBexApplication.OPEN_SANS_REGULAR);
        // Only the opened message changes: the newest row is still bold.
        assertSame("others stay unread", RalveBexApplication.OPEN_SANS_BOLD,
                ((TextView) inbox().getChildAt(0).findViewById(R.id.label_title)).getTypeface());
    }

    @Test
    public void switchesASavedDrugsAlertsOffAndOn() {
        // Signed out, the saved drugs are refused: the headings and the news toggle still show.
        openSection(mActivity, 7);
        // Settings has a row that opens the message settings; the same row is used by
        // openNotificationSettings.
        click(current(mActivity).getView().findViewById(R.id.settings_manage_notifications));
        // Signed out the list has three children; signed in, openNotificationSettings waits for
        // four, the extra one being the saved drug's switch.
        waitFor(() -> current(mActivity) instanceof ManageNotificationsFragment && options().getChildCount() == 3);
        back(mActivity);

        signIn("jane@example.com", "Password1");
        openSection(mActivity, 7);
        // Returns the switch in the fourth row, Jane's saved drug.
        CompoundButton alerts = openNotificationSettings();
        // The news answer may come after the saved drugs' one.
        waitFor(() -> ((CompoundButton) options().getChildAt(1).findViewById(R.id.switch_notifications)).isChecked());
        assertTrue(alerts.isChecked());
        // toggle leaves the screen after the answer, so reopening reads the switch from the server
        // again.
        toggle(alerts);
        alerts = openNotificationSettings();
        // The reopened screen shows what the server returned, so an unchecked switch means the
        // change was stored.
        assertFalse("the server keeps it off", alerts.isChecked());
        toggle(alerts);
        assertTrue(openNotificationSettings().isChecked());
    }

    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void savedDrugsAlertsKeepTheirStateWhenScrolledAwayAndBack() {
        // Adapter position 3 is atorvastatin's row, and atorvastatin is at index 0 of the server
        // list, so alerts is updated at index 0 to match the click.
        List<Boolean> alerts = openAlertsOfNineSavedDrugs(true);
        // Atorvastatin's alerts are switched off, then the list is scrolled to its end and back.
        alertsAt(3).performClick();
        alerts.set(0, false);
        // The switch request finishes before the list moves.
        waitForAnswers(300);
        // Scrolls 800 px down and back up. On the 400dp-tall screen set by @Config, the rows leave
        // the screen and their views are bound to other drugs in between.
        scroll(100);
        scroll(-100);
        waitForAnswers(300);
        assertFalse(alertsAt(3).isChecked());
        // The whole server list must be unchanged except index 0. A recycled view whose switch
        // listener fired for its new drug would flip another entry.
        assertEquals("no row sends another drug's switch", alerts, serverAlerts());
    }

    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void aFailedAlertsSwitchIsSetBackOnItsOwnRow() {
        // With false, all eight added drugs have their alerts off, so any row recycled into
        // atorvastatin's view should show off.
        openAlertsOfNineSavedDrugs(false);
        // The server forgets the session: the switch's request fails while the list scrolls on,
        // and atorvastatin's switch goes to a drug whose alerts are off.
        TestBackend.reset();
        // Keeps the view itself. After the scroll, this same view is bound to another drug's row.
        CompoundButton atorvastatin = alertsAt(3);
        atorvastatin.performClick();
        scroll(100);
        waitForAnswers(300);
        // The view now shows a drug whose alerts are off; undoing the failed switch must not turn
        // this view back on.
        assertFalse("the other drug's switch stays off", atorvastatin.isChecked());
        scroll(-100);
        // Looked up again at position 3 after scrolling back, the rebound row shows atorvastatin's
        // original on state.
        assertTrue("atorvastatin's is set back on", alertsAt(3).isChecked());
    }

    @Test
    public void sendsAMessageToSupportAndRefusesAnEmptyOne() throws Exception {
        openSection(mActivity, 6);
        click(current(mActivity).getView().findViewById(R.id.row_help_contact));
        click(current(mActivity).getView().findViewById(R.id.button_contact_send_message));
        assertTrue(current(mActivity) instanceof SendMessageFragment);
        View send = current(mActivity).getView().findViewById(R.id.bSend).findViewById(R.id.button);
        // The body is still empty, so the app shows a snackbar instead of sending.
        click(send);
        assertEquals(mActivity.getString(R.string.toast_contact_invalid_message),
                ((TextView) mActivity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        ((EditText) current(mActivity).getView().findViewById(R.id.body)).setText("The price list is empty.");
        // Choosing email switches the contact field to an email-address input type.
        click(current(mActivity).getView().findViewById(R.id.button_contact_email));
        EditText address = (EditText) current(mActivity).getView().findViewById(R.id.edit_enter_contact_info);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, address.getInputType());
        address.setText("sam@example.com");
        // Nothing has been sent yet: the empty attempt made no request.
        assertTrue(TestBackend.received("feedback").isEmpty());
        click(send);
        // The fragment tagged "AppGuideFragment" appears after a successful send, so its presence
        // marks the request as done.
        waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag("AppGuideFragment") != null);
        JsonNode sent = TestBackend.received("feedback").get(0);
        assertEquals("The price list is empty.", sent.get("body").asText());
        assertEquals("sam@example.com", sent.get("contact_address").asText());
        assertEquals("RalveBex Android feedback, version 1.0.0.0", sent.get("subject").asText());

        // Dismissing the guide pops both the contact and message screens.
        click(mActivity.getSupportFragmentManager().findFragmentByTag("AppGuideFragment").getView().findViewById(R.id.button_dismiss));
        // Gives the queued back-stack pops time to run before the current fragment is read.
        idle(1000);
        assertTrue("contact and message screens closed", current(mActivity) instanceof HelpChooserFragment);
    }

    @Test
    public void aMessageSentAsTheScreenTurnsIsSentOnce() {
        openSection(mActivity, 6);
        click(current(mActivity).getView().findViewById(R.id.row_help_contact));
        click(current(mActivity).getView().findViewById(R.id.button_contact_send_message));
        ((EditText) current(mActivity).getView().findViewById(R.id.body)).setText("The price list is empty.");
        // performClick returns true only when a click listener ran, so the send has started before
        // the activity is rebuilt.
        assertTrue(current(mActivity).getView().findViewById(R.id.bSend).findViewById(R.id.button).performClick());
        // recreate() destroys and rebuilds the activity as a rotation does; the old mActivity is
        // no longer shown.
        mController.recreate();
        mActivity = mController.get();
        // Exactly one feedback request must arrive, even though the sending fragment is rebuilt
        // mid-request.
        waitFor(() -> TestBackend.received("feedback").size() == 1);
        idle(1000);
        // After the request completes, the rebuilt activity still shows the message screen.
        assertTrue(current(mActivity) instanceof SendMessageFragment);
    }

    @Test
    public void showsTheVersionFromSettings() {
        openSection(mActivity, 7);
        click(current(mActivity).getView().findViewById(R.id.settings_app_version));
        assertTrue(current(mActivity) instanceof AppVersionFragment);
        // Matches the version used in the feedback subject.
        assertEquals("Version 1.0.0.0", ((TextView) current(mActivity).getView().findViewById(R.id.text_version)).getText().toString());
    }

    // --- helpers ---

    private ListView inbox() {
        // Returns null while another fragment is on top or the view is not yet created, so waitFor
        // conditions can poll it without a ClassCastException or NullPointerException.
        return current(mActivity) instanceof NotificationsFragment && current(mActivity).getView() != null
                ? (ListView) current(mActivity).getView().findViewById(R.id.notifications) : null;
    }

    private WebView web() {
        return (WebView) current(mActivity).getView().findViewById(R.id.webView);
    }

    private RecyclerView options() {
        return (RecyclerView) current(mActivity).getView().findViewById(R.id.notificationsOptions);
    }

    /** Opens the message settings from Settings; returns the saved drug's alert switch. */
    private CompoundButton openNotificationSettings() {
        click(current(mActivity).getView().findViewById(R.id.settings_manage_notifications));
        // Signed in with one saved drug there are four rows, and the switch at index 3 belongs to
        // that drug.
        waitFor(() -> current(mActivity) instanceof ManageNotificationsFragment && options().getChildCount() == 4);
        return (CompoundButton) options().getChildAt(3).findViewById(R.id.switch_notifications);
    }

    /**
     * Jane saves the other eight drugs, their alerts on, and turns every other one's off, or all
     * eight; the message settings list them after her atorvastatin. Returns the server's alerts in
     * list order.
     */
    private List<Boolean> openAlertsOfNineSavedDrugs(boolean everyOther) {
        // Jane already has atorvastatin saved; the loop adds eight more.
        signIn("jane@example.com", "Password1");
        String[] ids = {"101", "201", "202", "301", "302", "401", "501", "502"};
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            // Each ask waits for the backend's reply, so the saves and switches are done, in
            // order, before the screen opens.
            AppTestSupport.<Results.GenericResult>ask(reply -> RalveBexApplication.getRestApiClient().favoriteDrug(id, reply));
            // With everyOther, even indexes are switched off: 101, 202, 302 and 501 go off while
            // 201, 301, 401 and 502 stay on. Without it, all eight are switched off.
            if (!everyOther || i % 2 == 0) {
                AppTestSupport.<Results.GenericResult>ask(reply -> ApiClient.disableDrugNotifications(id, reply));
            }
        }
        // Opens the same section as openSection(mActivity, 7), which holds the message settings
        // row.
        mActivity.onNavigationDrawerItemSelected(7);
        idle(100);
        click(current(mActivity).getView().findViewById(R.id.settings_manage_notifications));
        // Twelve items are expected: the three seen signed out plus nine drugs, atorvastatin and
        // the eight added here.
        waitFor(() -> current(mActivity) instanceof ManageNotificationsFragment && options().getAdapter().getItemCount() == 12);
        idle(100);
        // Returned in server order; the tests rely on index 0 being atorvastatin.
        return serverAlerts();
    }

    private static List<Boolean> serverAlerts() {
        List<Boolean> alerts = new ArrayList<>();
        // ask waits for the saved drugs, then each drug's has_notifications_enabled is collected
        // in the order the server lists them.
        for (Results.DrugResult drug : AppTestSupport.<Results.DrugsResult>ask(ApiClient::getFavoriteDrugs).drugs) {
            alerts.add(drug.has_notifications_enabled);
        }
        return alerts;
    }

    /** Scrolls the list by eight steps of the pixels, as a finger does: its rows are recycled. */
    private void scroll(int step) {
        // With a step of 100, this scrolls 800 px. Separate scrollBy calls move the list
        // gradually, so rows are recycled along the way.
        for (int i = 0; i < 8; i++) {
            options().scrollBy(0, step);
        }
    }

    /** The alerts switch of the laid-out row at the position. */
    private CompoundButton alertsAt(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers scroll back before looking up a row.
        return (CompoundButton) options().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.switch_notifications);
    }

    /** Flips the switch, gives the server time to answer, and leaves the screen. */
    private void toggle(CompoundButton button) {
        button.performClick();
        waitForAnswers(300);
        // Leaving the screen means the next open loads the switch from the server again.
        back(mActivity);
    }
}
