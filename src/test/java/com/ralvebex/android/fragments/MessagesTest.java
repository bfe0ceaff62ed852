package com.ralvebex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvebex.android.R;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.TestBackend;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.Params;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Messages, their settings, contact with support, the version and sharing, through the app's
 * screens from MainActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MessagesTest {

    private MainActivity mActivity;

    @Before
    public void setUp() {
        TestBackend.reset();
        PreferencesHelper.setUserHasSeenAppGuide(0, true);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> current() instanceof DashboardFragment);
    }

    @Test
    public void listsMessagesAndShowsAnOpenedOneRead() {
        signIn("jane@example.com", "Password1");
        section(4);
        waitFor(() -> inbox() != null && inbox().getChildCount() == 3);
        TextView newest = (TextView) inbox().getChildAt(0).findViewById(R.id.label_title);
        assertEquals("Your insurance is set up", newest.getText().toString());
        assertSame(RalveBexApplication.OPEN_SANS_BOLD, newest.getTypeface());

        click(inbox().getChildAt(2));
        waitFor(() -> current() instanceof NotificationDetailsFragment
                && shadowOf(web()).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains("Call <a href=\"tel:18005550100\">"));
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "tel:18005550100");
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18005550100", dial.getDataString());

        back();
        waitFor(() -> inbox() != null && inbox().getChildCount() == 3
                && ((TextView) inbox().getChildAt(2).findViewById(R.id.label_title)).getTypeface()
                == RalveBexApplication.OPEN_SANS_REGULAR);
        assertSame("others stay unread", RalveBexApplication.OPEN_SANS_BOLD,
                ((TextView) inbox().getChildAt(0).findViewById(R.id.label_title)).getTypeface());
    }

    @Test
    public void switchesASavedDrugsAlertsOffAndOn() {
        signIn("jane@example.com", "Password1");
        section(7);
        CompoundButton alerts = openNotificationSettings();
        assertTrue("news is on", ((CompoundButton) options().getChildAt(1).findViewById(R.id.switch_notifications)).isChecked());
        assertTrue(alerts.isChecked());
        toggle(alerts);
        alerts = openNotificationSettings();
        assertFalse("the server keeps it off", alerts.isChecked());
        toggle(alerts);
        assertTrue(openNotificationSettings().isChecked());
    }

    @Test
    public void sendsAMessageToSupportAndRefusesAnEmptyOne() throws Exception {
        section(6);
        click(current().getView().findViewById(R.id.row_help_contact));
        click(current().getView().findViewById(R.id.button_contact_send_message));
        assertTrue(current() instanceof SendMessageFragment);
        View send = current().getView().findViewById(R.id.bSend).findViewById(R.id.button);
        click(send);
        assertEquals(mActivity.getString(R.string.toast_contact_invalid_message),
                ((TextView) mActivity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        ((EditText) current().getView().findViewById(R.id.body)).setText("The price list is empty.");
        click(current().getView().findViewById(R.id.button_contact_email));
        EditText address = (EditText) current().getView().findViewById(R.id.edit_enter_contact_info);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, address.getInputType());
        address.setText("sam@example.com");
        assertTrue(feedback().isEmpty());
        click(send);
        waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag("AppGuideFragment") != null);
        JsonNode sent = feedback().get(0);
        assertEquals("The price list is empty.", sent.get("body").asText());
        assertEquals("sam@example.com", sent.get("contact_address").asText());

        click(mActivity.getSupportFragmentManager().findFragmentByTag("AppGuideFragment").getView().findViewById(R.id.button_dismiss));
        idle(1000);
        assertTrue("contact and message screens closed", current() instanceof HelpChooserFragment);
    }

    @Test
    public void showsTheVersionFromSettings() {
        section(7);
        click(current().getView().findViewById(R.id.settings_app_version));
        assertTrue(current() instanceof AppVersionFragment);
        assertEquals("Version 1.0.0.0", ((TextView) current().getView().findViewById(R.id.text_version)).getText().toString());
    }

    @Test
    public void sharesTheAppFromHelp() {
        section(6);
        click(current().getView().findViewById(R.id.row_help_share));
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mActivity.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(mActivity.getString(R.string.share_prompt), share.getStringExtra(Intent.EXTRA_TITLE));
    }

    // --- helpers ---

    private Fragment current() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListView inbox() {
        return current() instanceof NotificationsFragment && current().getView() != null
                ? (ListView) current().getView().findViewById(R.id.notifications) : null;
    }

    private WebView web() {
        return (WebView) current().getView().findViewById(R.id.webView);
    }

    private RecyclerView options() {
        return (RecyclerView) current().getView().findViewById(R.id.notificationsOptions);
    }

    /** Opens the message settings from Settings; returns the saved drug's alert switch. */
    private CompoundButton openNotificationSettings() {
        click(current().getView().findViewById(R.id.settings_manage_notifications));
        waitFor(() -> current() instanceof ManageNotificationsFragment && options().getChildCount() == 4);
        return (CompoundButton) options().getChildAt(3).findViewById(R.id.switch_notifications);
    }

    /** Flips the switch, gives the server time to answer, and leaves the screen. */
    private void toggle(CompoundButton button) {
        button.performClick();
        long answered = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > answered);
        back();
    }

    private void section(int position) {
        RecyclerView drawer = (RecyclerView) mActivity.findViewById(R.id.recyclerview_navigation);
        click(drawer.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The messages the server stored. */
    @SuppressWarnings("unchecked")
    private static List<JsonNode> feedback() throws Exception {
        Field server = TestBackend.class.getDeclaredField("sServer");
        Method store = BackendServer.class.getDeclaredMethod("store");
        server.setAccessible(true);
        store.setAccessible(true);
        Object data = store.invoke(server.get(null));
        Field list = data.getClass().getDeclaredField("mFeedback");
        list.setAccessible(true);
        return (List<JsonNode>) list.get(data);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        idle(50);
    }

    private void back() {
        mActivity.onBackPressed();
        idle(100);
    }

    /** A signed-in session, as the sign-in screen leaves it. */
    private void signIn(String email, String password) {
        Params.SignInParam param = new Params.SignInParam();
        param.email = email;
        param.password = password;
        final boolean[] done = {false};
        ApiClient.sendSignIn(param, new ResponseAware<Results.GenericResultWithErrorsList>((android.app.Activity) null) {
            @Override
            public void onSuccess(Results.GenericResultWithErrorsList result) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        PreferencesHelper.setSignedIn(true);
    }
}
