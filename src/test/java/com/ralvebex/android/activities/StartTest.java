/*
 * Robolectric tests of a new user's first minutes: cold start, the first-visit guide, drawer
 * sections, signing in and out, the partner logo or name, dashboard taps and the offline screen.
 * Each test drives MainActivity through the AppTestSupport helpers. Started activities are never
 * launched on their own: the test reads the intent that was started, builds that activity from it,
 * and then hands a result or intent back to the paused main screen. TestBackend is reset before
 * every test. The private helpers chain in a set order: signIn pauses the main screen and returns
 * the prompt, and backToMain then waits for it and resumes the main screen.
 */
package com.ralvebex.android.activities;

import static com.ralvebex.android.AppTestSupport.back;
import static com.ralvebex.android.AppTestSupport.click;
import static com.ralvebex.android.AppTestSupport.coldStart;
import static com.ralvebex.android.AppTestSupport.current;
import static com.ralvebex.android.AppTestSupport.idle;
import static com.ralvebex.android.AppTestSupport.openSection;
import static com.ralvebex.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.android.R;
import com.ralvebex.android.TestBackend;
import com.ralvebex.android.databinding.FragmentDashboardBinding;
import com.ralvebex.android.fragments.ActivateAccountFragment;
import com.ralvebex.android.fragments.AppTourFragment;
import com.ralvebex.android.fragments.DashboardFragment;
import com.ralvebex.android.fragments.DrugsSearchFragment;
import com.ralvebex.android.fragments.FirstTimeWelcomeFragment;
import com.ralvebex.android.fragments.HelpChooserFragment;
import com.ralvebex.android.fragments.MyPharmaciesFragment;
import com.ralvebex.android.fragments.MyRxCardFragment;
import com.ralvebex.android.fragments.NotificationsFragment;
import com.ralvebex.android.fragments.SettingsFragment;
import com.ralvebex.android.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

/**
 * The start chain as a new user meets it: launcher, main screen, drawer, dashboard, first-visit
 * guide and tour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class StartTest {

    /**
     * Extra key read from started intents; tests read it with -1 as the default, so a missing
     * extra never matches an expected value.
     */
    private static final String CONTENT_TYPE = "com.ralvebex.android.EXTRA.CONTENT_TYPE";

    @Before
    public void setUp() {
        // Runs before every test so each starts from TestBackend's reset state, not from one an
        // earlier test left.
        TestBackend.reset();
    }

    @Test
    public void coldStartReachesTheDashboardAndShowsTheGuideOnce() {
        MainActivity main = coldStart().get();
        assertEquals(main.getString(R.string.label_dashboard), main.getSupportActionBar().getTitle().toString());
        Fragment guide = main.getSupportFragmentManager().findFragmentByTag("AppGuideFragment");
        // The guide is looked up by tag, and its dialog must be showing, not just attached.
        assertTrue(guide instanceof FirstTimeWelcomeFragment && ((DialogFragment) guide).getDialog().isShowing());

        click(guide.getView().findViewById(R.id.button_dismiss));
        // Gives the dismissal time to remove the fragment before the lookup below.
        idle(1000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AppGuideFragment"));
        main.finish();

        // A second cold start in the same test keeps what the first one stored. The guide staying
        // away proves the dismissal was remembered.
        MainActivity again = coldStart().get();
        idle(1000);
        assertNull("shown once", again.getSupportFragmentManager().findFragmentByTag("AppGuideFragment"));
    }

    @Test
    public void eachSectionOpensFromTheDrawer() {
        MainActivity main = coldStart().get();
        // Indexes are drawer positions. A null entry marks a position that starts the sign-in
        // prompt instead of swapping the fragment.
        Class<?>[] sections = {DashboardFragment.class, DrugsSearchFragment.class, null, null,
                NotificationsFragment.class, MyRxCardFragment.class, HelpChooserFragment.class, SettingsFragment.class};
        // The walk runs from the last position to the first, so it ends on position 0, the
        // dashboard.
        for (int position = sections.length - 1; position >= 0; position--) {
            openSection(main, position);
            if (sections[position] == null) {
                // Saved drugs and pharmacies need an account: the sign-in prompt opens instead.
                Intent prompt = shadowOf(main).getNextStartedActivity();
                assertEquals(ActionPromptActivity.class.getName(), prompt.getComponent().getClassName());
                assertEquals(0, prompt.getIntExtra(CONTENT_TYPE, -1));
            } else {
                assertEquals(sections[position], current(main).getClass());
            }
        }

        click(main.findViewById(R.id.button_sign_in_out));
        // The drawer's sign-in button starts the same prompt activity, but with CONTENT_TYPE 1
        // instead of the 0 that the locked sections send.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra(CONTENT_TYPE, -1));
    }

    @Test
    public void tourOpensFromTheGuideAndItsCloseLandsOnTheDashboard() {
        ActivityController<MainActivity> main = coldStart();
        Fragment guide = main.get().getSupportFragmentManager().findFragmentByTag("AppGuideFragment");
        // The guide's second optional button starts the tour through ActionPromptActivity with
        // CONTENT_TYPE 4.
        click(guide.getView().findViewById(R.id.button_optional_two));
        Intent tour = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(4, tour.getIntExtra(CONTENT_TYPE, -1));
        // The main screen is paused and stopped, as it would be while the started activity covers
        // it.
        main.pause().stop();

        // The prompt is built from the exact intent the main screen started, so it gets the same
        // extras.
        ActionPromptActivity prompt = Robolectric.buildActivity(ActionPromptActivity.class, tour).setup().get();
        // The tour fragment appears after setup, not during it, so the test waits for it.
        waitFor(() -> current(prompt) instanceof AppTourFragment);
        click(current(prompt).getView().findViewById(R.id.button_close));
        assertTrue(prompt.isFinishing());
        // Closing the tour starts MainActivity again rather than only finishing.
        Intent back = shadowOf(prompt).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // The tour's intent is delivered as a new intent, and the main screen is brought back to
        // the front before its fragment is checked.
        main.newIntent(back).restart().start().resume();
        idle(100);
        assertTrue(current(main.get()) instanceof DashboardFragment);
    }

    @Test
    public void drawerShowsTheUserFromWhoAmIAfterSignInAndSignsOut() {
        ActivityController<MainActivity> main = coldStart();
        click(main.get().findViewById(R.id.button_sign_in_out));
        // The sign-in prompt is the one the drawer button started. Its result goes back to the
        // main screen, which then resumes.
        backToMain(main, signIn(main, shadowOf(main.get()).getNextStartedActivity(), "jane@example.com", "Password1"));

        TextView name = (TextView) main.get().findViewById(R.id.label_user_name);
        // The header name is filled in later than sign-in completes, so the test waits for the
        // text instead of asserting at once.
        waitFor(() -> "Jane Doe".equals(name.getText().toString()));
        assertEquals("jane@example.com", ((TextView) main.get().findViewById(R.id.label_user_email)).getText().toString());
        // Sign-in also stores the partner key and user id in PreferencesHelper. Later tests of the
        // dashboard depend on these values.
        assertEquals("acme", PreferencesHelper.getB2bPartnerKey());
        assertEquals(1, PreferencesHelper.getSavedUserId());

        // Position 3 is a null entry in the walk above. Once signed in, it opens the pharmacies
        // list instead of the prompt.
        openSection(main.get(), 3);
        idle(100);
        assertTrue(current(main.get()) instanceof MyPharmaciesFragment);
        Button signOut = (Button) main.get().findViewById(R.id.button_sign_in_out);
        assertEquals(main.get().getString(R.string.nav_drawer_sign_out), signOut.getText().toString());
        click(signOut);
        confirmSignOut(main.get());
        // The button label flips back only after the sign-out completes, so the test waits on it.
        // It reuses the view found before the sign-out.
        waitFor(() -> main.get().getString(R.string.nav_drawer_sign_in).equals(signOut.getText().toString()));
        assertFalse(PreferencesHelper.isSignedIn());
        idle(100);
        assertTrue("lands on the dashboard", current(main.get()) instanceof DashboardFragment);
        // The header name is hidden (GONE) after sign-out, not just emptied.
        assertEquals(View.GONE, name.getVisibility());
    }

    @Test
    public void aPartnerUserSeesThePartnerLogoOnTheDashboardUntilSigningOutFromItsMenu() {
        ActivityController<MainActivity> main = coldStart();
        // The dashboard's own sign-in menu item starts the same prompt as the drawer button.
        shadowOf(main.get()).clickMenuItem(R.id.action_dash_sign_in);
        backToMain(main, signIn(main, shadowOf(main.get()).getNextStartedActivity(), "jane@example.com", "Password1"));

        FragmentDashboardBinding dashboard = DataBindingUtil.getBinding(current(main.get()).getView());
        // The test waits until the logo container shows and its progress bar has gone. Before
        // that, the image may still be loading.
        waitFor(() -> dashboard.containerPartnerLogo.isShown() && !dashboard.progressbarLogo.isShown());
        // With a partner logo, both the default logo and the partner-name label stay hidden.
        assertFalse(dashboard.logoView.isShown());
        assertFalse(dashboard.labelPartnerLogo.isShown());
        // The phone's logo (stubs/data/partners/acme_mobile.png, 96 x 32), not the web page's (192 x 64).
        Bitmap logo = ((BitmapDrawable) dashboard.imagePartnerLogo.getDrawable()).getBitmap();
        assertEquals(96, logo.getWidth());
        assertTrue(shadowOf(main.get()).getOptionsMenu().findItem(R.id.action_dash_sign_out).isVisible());
        // Its view made anew while the dashboard stays, the partner logo shows in the new view.
        Fragment shown = current(main.get());
        // Detaching and then attaching the same fragment destroys and recreates its view while
        // keeping the instance. commitNow applies each step at once, in this order.
        main.get().getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        main.get().getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        idle(100);
        // The old binding belongs to the discarded view, so a new binding is taken from the
        // recreated one.
        FragmentDashboardBinding remade = DataBindingUtil.getBinding(shown.getView());
        waitFor(() -> remade.containerPartnerLogo.isShown() && remade.imagePartnerLogo.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) remade.imagePartnerLogo.getDrawable()).getBitmap().getWidth());

        shadowOf(main.get()).clickMenuItem(R.id.action_dash_sign_out);
        idle(100);
        // The confirmation dialog is looked for only after idling, once the menu tap has shown it.
        confirmSignOut(main.get());
        // The test checks the recreated view's bindings. A restored default logo there shows that
        // sign-out reached the view that was current.
        waitFor(() -> remade.logoView.isShown());
        assertFalse(remade.logoViewBranded.isShown());
        idle(100);
        // The menu shows one of the two items at a time: sign-in is visible again and sign-out is
        // hidden.
        assertTrue(shadowOf(main.get()).getOptionsMenu().findItem(R.id.action_dash_sign_in).isVisible());
        assertFalse(shadowOf(main.get()).getOptionsMenu().findItem(R.id.action_dash_sign_out).isVisible());
        main.pause().stop().destroy();
    }

    @Test
    public void aPartnerWithoutALogoShowsItsNameOnTheDashboard() {
        ActivityController<MainActivity> main = coldStart();
        shadowOf(main.get()).clickMenuItem(R.id.action_dash_sign_in);
        // Nora's partner has no logo; her issued password is replaced first.
        ActionPromptActivity prompt = signIn(main, shadowOf(main.get()).getNextStartedActivity(), "new@example.com", "Temp1234");
        // This account's password must be replaced before sign-in can go on, so the activation
        // screen appears inside the same prompt.
        waitFor(() -> current(prompt) instanceof ActivateAccountFragment);
        ((EditText) prompt.findViewById(R.id.oldPassword)).setText("Password7");
        ((EditText) prompt.findViewById(R.id.newPassword)).setText("Password7");
        // The agree control wraps an inner view with id button, and the click goes to that inner
        // view.
        click(prompt.findViewById(R.id.button_agree).findViewById(R.id.button));
        backToMain(main, prompt);

        FragmentDashboardBinding dashboard = DataBindingUtil.getBinding(current(main.get()).getView());
        // With no partner logo, the partner's name shows as text and the logo container stays
        // hidden.
        waitFor(() -> "Northwind Health Plan".equals(dashboard.labelPartnerLogo.getText().toString()));
        assertTrue(dashboard.labelPartnerLogo.isShown());
        assertFalse(dashboard.containerPartnerLogo.isShown());
        // The test idles for 600 ms so any loading state has time to settle before it checks the
        // progress bar.
        idle(600);
        assertFalse(dashboard.progressbarLogo.isShown());
        main.pause().stop().destroy();
    }

    @Test
    public void dashboardTapsOpenSearchAndAskForAnAccountForTheSavedLists() {
        ActivityController<MainActivity> controller = coldStart();
        MainActivity main = controller.get();
        // Three different dashboard views, each expected to open the drug search.
        int[] search = {R.id.logo, R.id.layout_search_drugs, R.id.button_search_drugs};
        for (int tap : search) {
            click(current(main).getView().findViewById(tap));
            assertTrue(current(main) instanceof DrugsSearchFragment);
            // Going back after each tap restores the dashboard, so the next iteration finds its
            // views again.
            back(main);
            assertTrue(current(main) instanceof DashboardFragment);
        }
        for (int tap : new int[] {R.id.button_saved_drugs, R.id.button_saved_pharmacies}) {
            click(current(main).getView().findViewById(tap));
            // Each tap's prompt intent is taken off the queue, so the second iteration checks its
            // own intent.
            Intent prompt = shadowOf(main).getNextStartedActivity();
            assertEquals(ActionPromptActivity.class.getName(), prompt.getComponent().getClassName());
            assertEquals(0, prompt.getIntExtra(CONTENT_TYPE, -1));
        }
        View idle = current(main).getView().findViewById(R.id.button_dashboard);
        // Passes if the view is hidden, or if it is shown with a click listener.
        assertTrue("a button shown has a job", !idle.isShown() || idle.hasOnClickListeners());
        controller.pause().stop().destroy();
    }

    @Test
    public void theOfflineScreenShowsWhenTheConnectionDropsAndClosesWhenItComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The online NetworkInfo is kept so it can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The system keeps the last connectivity change sticky, so a new receiver hears it at once.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityController<MainActivity> main = coldStart();
        // The sticky broadcast has already set the stored connectivity to true, so no offline
        // screen has been started.
        assertTrue(PreferencesHelper.getCurrentConnectivity());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // Swaps in a disconnected Wi-Fi NetworkInfo. The broadcast that follows lets the main
        // screen hear the change.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(50);
        Intent offline = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NoConnectivityActivity.class.getName(), offline.getComponent().getClassName());
        main.pause().stop();
        NoConnectivityActivity screen = Robolectric.buildActivity(NoConnectivityActivity.class, offline).setup().get();
        // Back is pressed while still offline. After 6000 ms of idling, the screen is still open,
        // so Back does not leave it.
        screen.onBackPressed();
        idle(6000);
        assertFalse(screen.isFinishing());

        // No broadcast is sent after the network is restored. The screen notices the restored
        // connection itself within 3000 ms of idling.
        network.setActiveNetworkInfo(online);
        idle(3000);
        assertTrue(screen.isFinishing());
        assertTrue(PreferencesHelper.getCurrentConnectivity());
        // The main screen receives a cancelled result for the offline intent, then resumes on the
        // dashboard.
        shadowOf(main.get()).receiveResult(offline, Activity.RESULT_CANCELED, null);
        main.restart().start().resume();
        idle(100);
        assertTrue(current(main.get()) instanceof DashboardFragment);
    }

    /** Types the account into the sign-in prompt that the main screen started, and signs in. */
    private static ActionPromptActivity signIn(ActivityController<MainActivity> main, Intent signIn, String email, String password) {
        // The main screen is paused and stopped before the prompt is built, as it would be when
        // the prompt covers it.
        main.pause().stop();
        ActionPromptActivity prompt = Robolectric.buildActivity(ActionPromptActivity.class, signIn).setup().get();
        ((EditText) prompt.findViewById(R.id.edit_email)).setText(email);
        ((EditText) prompt.findViewById(R.id.edit_password)).setText(password);
        // The sign-in control wraps an inner view with id button. The method returns right after
        // the tap, so callers decide what to wait for.
        click(prompt.findViewById(R.id.bSignIn).findViewById(R.id.button));
        return prompt;
    }

    /** Waits for the prompt to finish and hands its result back to the main screen. */
    private static void backToMain(ActivityController<MainActivity> main, ActionPromptActivity prompt) {
        waitFor(prompt::isFinishing);
        // The prompt was built from the intent the main screen started, so passing that intent
        // back ties the result to the pending request.
        shadowOf(main.get()).receiveResult(prompt.getIntent(), Activity.RESULT_OK, null);
        main.restart().start().resume();
    }

    /** Answers yes in the sign-out confirmation. */
    private static void confirmSignOut(MainActivity main) {
        // Fails with a NullPointerException if no fragment tagged confirm_signout is showing.
        View confirmation = main.getSupportFragmentManager().findFragmentByTag("confirm_signout").getView();
        ArrayList<View> yes = new ArrayList<>();
        // The yes button is found by its label text. If nothing matches, yes.get(0) throws.
        confirmation.findViewsWithText(yes, main.getString(R.string.button_yes), View.FIND_VIEWS_WITH_TEXT);
        click(yes.get(0));
    }
}
