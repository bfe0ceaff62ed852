/*
 * Drives the app's account flows end to end under Robolectric against the test backend: setUp
 * resets the server's store and the device ID, records analytics events into mEvents and
 * cold-starts MainActivity, and each test then clicks through the sign-in prompt, the settings or
 * the PIN lock. Results are checked in preferences, toasts, dialogs, activity result codes and,
 * through whoAmI, the server's own session. restartToLock clears two static fields of the
 * application class before a second cold start so the lock screen comes up. Several tests pause,
 * stop, recreate or destroy an activity while a request is still in flight, so its answer arrives
 * after the screen has changed.
 */
package com.ralvebex.android.activities;

import static com.ralvebex.android.AppTestSupport.click;
import static com.ralvebex.android.AppTestSupport.coldStart;
import static com.ralvebex.android.AppTestSupport.current;
import static com.ralvebex.android.AppTestSupport.follow;
import static com.ralvebex.android.AppTestSupport.idle;
import static com.ralvebex.android.AppTestSupport.openSection;
import static com.ralvebex.android.AppTestSupport.returnTo;
import static com.ralvebex.android.AppTestSupport.signInFromPrompt;
import static com.ralvebex.android.AppTestSupport.view;
import static com.ralvebex.android.AppTestSupport.waitFor;
import static com.ralvebex.android.AppTestSupport.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.localytics.android.AnalyticsListener;
import com.localytics.android.Localytics;
import com.ralvebex.android.AppTestSupport;
import com.ralvebex.android.R;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.TestBackend;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.RestApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.fragments.ActivateAccountFragment;
import com.ralvebex.android.fragments.AppSecurityFragment;
import com.ralvebex.android.fragments.DashboardFragment;
import com.ralvebex.android.fragments.InsuranceEditFragment;
import com.ralvebex.android.fragments.PasswordRecoveryFragment;
import com.ralvebex.android.fragments.SettingsFragment;
import com.ralvebex.android.fragments.SignInFragment;
import com.ralvebex.android.fragments.SignUpFragment;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.SecurityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Account jobs from the app's start: sign up, sign in, forgotten password, sign out, delete the
 * account, and the PIN and fingerprint lock; also the terms asked at sign-in when the answer comes
 * while the app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class AccountTest {

    /** The attributes of the last tagged event of each name. */
    private final Map<String, Map<String, String>> mEvents = new HashMap<>();

    /**
     * Controller of the main screen started in setUp; tests drive its lifecycle, and after
     * recreate mMain must be read from it again because a new activity instance replaces the old
     * one.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    /** The main screen that restartToLock started. */
    private ActivityController<MainActivity> mRestarted;

    @Before
    public void setUp() {
        // Must run before the app starts so that the client already points at the server and the
        // store holds nothing from an earlier test.
        TestBackend.reset();
        // Keeps only the latest attributes for each event name, so a later event with the same
        // name overwrites the earlier one; the session callbacks are left empty on purpose.
        Localytics.addAnalyticsListener(new AnalyticsListener() {
            public void localyticsSessionWillOpen(boolean first, boolean upgrade, boolean resume) { }
            public void localyticsSessionDidOpen(boolean first, boolean upgrade, boolean resume) { }
            public void localyticsSessionWillClose() { }
            public void localyticsDidTagEvent(String name, Map<String, String> attributes, long value) {
                mEvents.put(name, attributes);
            }
        });
        mController = coldStart();
        mMain = mController.get();
    }

    @Test
    public void signUpEndsOnTheSignedInDashboard() {
        ActionPromptActivity prompt = openSignIn();
        signUpToActivation(prompt);
        // Agreeing on the activation screen finishes the prompt; the main screen then goes on to
        // the starter and, once that is backed out of, to the sign-up completion screen.
        click(button(prompt, R.id.button_agree));
        waitFor(prompt::isFinishing);
        returnTo(mMain, prompt);

        RalveBexStarterActivity starter = follow(mMain, RalveBexStarterActivity.class);
        starter.onBackPressed();
        returnTo(mMain, starter);

        SignupCompletionActivity completion = follow(mMain, SignupCompletionActivity.class);
        waitFor(() -> current(completion) instanceof InsuranceEditFragment);
        // The completion toolbar must have the same background colour as the main toolbar; both
        // backgrounds are cast to ColorDrawable, so any other drawable type fails the cast.
        assertEquals("the other toolbars' colour", ((ColorDrawable) mMain.findViewById(R.id.toolbar).getBackground()).getColor(),
                ((ColorDrawable) completion.findViewById(R.id.toolbar).getBackground()).getColor());
        completion.onBackPressed();
        assertTrue(completion.isFinishing());
        returnTo(mMain, completion);

        assertTrue(PreferencesHelper.isSignedIn());
        assertEquals("nina@example.com", PreferencesHelper.getSavedEmail());
        assertTrue(current(mMain) instanceof DashboardFragment);
        // Asks the server itself, so the check covers the session cookie as well as the locally
        // stored preference.
        assertEquals("the new account's session", "nina@example.com", whoAmI());
    }

    @Test
    public void signUpRefusesAnEmailClearedAfterItsCheckAndCanBeLeftDuringACheck() {
        ActivityController<ActionPromptActivity> controller = openSignInController();
        ActionPromptActivity prompt = controller.get();
        signUpToActivation(prompt);
        // Going back from activation returns to the filled sign-up form, which is then reused with
        // its e-mail cleared.
        AppTestSupport.back(prompt);
        assertTrue(current(prompt) instanceof SignUpFragment);

        type(prompt, R.id.edit_email, "");
        click(button(prompt, R.id.button_next));
        idle(500);
        assertTrue("no account without an e-mail", current(prompt) instanceof SignUpFragment);
        // An empty e-mail is refused on the device: the form stays and a toast is shown, and no
        // account is created.
        assertEquals(prompt.getString(R.string.toast_signin_please_enter_a_valid_e_mail_and_password_), ShadowToast.getTextOfLatestToast());

        // An e-mail the server refuses, and the screen left before its answer.
        type(prompt, R.id.edit_email, "jane@example.com");
        // performClick returns true only when a click listener ran, which shows the request was
        // actually started.
        assertTrue(button(prompt, R.id.button_next).performClick());
        prompt.onBackPressed();
        assertTrue(prompt.isFinishing());
        // The prompt is destroyed before the refusal arrives; waitForAnswers then lets that late
        // answer reach a destroyed screen, and the test passes as long as nothing throws.
        controller.pause().stop().destroy();
        waitForAnswers(1500);
    }

    @Test
    public void leavingTheActivationOfANewAccountIsRecorded() {
        ActionPromptActivity prompt = openSignIn();
        signInToActivation(prompt, "new@example.com", "Temp1234");
        prompt.onBackPressed();
        assertTrue(prompt.isFinishing());
        // Backing out of activation tags "Activate Account" with Action "None"; if the event was
        // never tagged, get returns null and the test fails with an exception.
        assertEquals("None", mEvents.get("Activate Account").get("Action"));
    }

    @Test
    public void aPasswordChangeThatCannotReachTheServerLeavesTheFormUsable() {
        // A password to change at sign-in.
        ActionPromptActivity prompt = openSignIn();
        // The server sends this account to the activation screen, where the password has to be
        // changed.
        signInToActivation(prompt, "expired@example.com", "Password1");
        type(prompt, R.id.oldPassword, "Password8");
        type(prompt, R.id.newPassword, "Password8");
        sendOffline(button(prompt, R.id.button_agree));
        // After the failed send the same form must still be shown, so the user can try again.
        assertTrue(current(prompt) instanceof ActivateAccountFragment);
        // Closes the prompt so the second half runs on the main screen alone.
        prompt.finish();

        // A password changed from the settings.
        fillJohnsPasswordChange("Password2");
        sendOffline(button(mMain, R.id.button_agree));
        assertTrue(current(mMain) instanceof ActivateAccountFragment);
    }

    @Test
    public void aWrongPasswordShowsTheServerErrorThenTheRightOneSignsIn() {
        ActionPromptActivity prompt = openSignIn();
        type(prompt, R.id.edit_email, "jane@example.com");
        type(prompt, R.id.edit_password, "Password9");
        click(button(prompt, R.id.bSignIn));
        // Searches the whole window for the server's message text, because the error is not tied
        // to one known view id.
        waitFor(() -> text(prompt.getWindow().getDecorView(), "The e-mail address or the password is not correct.") != null);
        assertFalse(prompt.isFinishing());
        assertFalse(PreferencesHelper.isSignedIn());

        type(prompt, R.id.edit_password, "Password1");
        click(button(prompt, R.id.bSignIn));
        waitFor(prompt::isFinishing);
        // A successful sign-in closes the prompt with RESULT_OK, which the main screen receives in
        // returnTo.
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        returnTo(mMain, prompt);
        assertTrue(PreferencesHelper.isSignedIn());
        assertEquals("jane@example.com", PreferencesHelper.getSavedEmail());
    }

    @Test
    public void termsAskedAtSignInOpenAlsoWhenTheAnswerComesInTheBackground() {
        ActivityController<ActionPromptActivity> controller = openSignInController();
        ActionPromptActivity prompt = controller.get();
        type(prompt, R.id.edit_email, "terms@example.com");
        type(prompt, R.id.edit_password, "Password1");
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(button(prompt, R.id.bSignIn).performClick());
        // The user leaves the app before the server answers; the answer ends the sign-in's progress.
        controller.pause().stop();
        prompt.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Comparing against the dialog captured before the click makes sure this is the sign-in's
        // own progress dialog; it is no longer showing once the answer has arrived.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // While the app is in the background the terms screen has not replaced the sign-in form
        // yet.
        assertTrue(current(prompt) instanceof SignInFragment);

        // Brought back to the foreground, the prompt now shows the terms that were held back.
        controller.restart().start().resume();
        idle(100);
        assertTrue(current(prompt) instanceof ActivateAccountFragment);
        click(button(prompt, R.id.button_agree));
        waitFor(prompt::isFinishing);
        assertTrue(PreferencesHelper.isSignedIn());
    }

    @Test
    public void aForgottenPasswordIsSentByMail() {
        ActionPromptActivity prompt = openSignIn();
        click(view(prompt, R.id.bForgot));
        waitFor(() -> current(prompt) instanceof PasswordRecoveryFragment);
        type(prompt, R.id.edit_email, "jane@example.com");
        assertTrue(button(prompt, R.id.button_recover).performClick());
        // The progress dialog must be up right after the tap, before any answer comes back from
        // the server.
        assertTrue("dimmed until the answer", ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> current(prompt) instanceof SignInFragment);
        assertEquals(prompt.getString(R.string.toast_signin_a_forgot_password_e_mail_has_been_sent_),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAccountWithAReasonFromSettings() {
        signIn("john@example.com", "Password2");
        openSettings();
        // The settings screen is the current fragment, so its rows are looked up inside that
        // fragment's view.
        click(current(mMain).getView().findViewById(R.id.settings_delete_account));
        idle(100);
        View survey = dialog("DeleteAccountSurveyFragment");
        View delete = text(survey, mMain.getString(R.string.button_delete));
        // The delete button stays disabled until at least one reason is switched on.
        assertFalse("a reason is needed first", delete.isEnabled());
        RecyclerView reasons = (RecyclerView) survey.findViewById(R.id.recyclerview_questions_list);
        ((Switch) reasons.getChildAt(0).findViewById(R.id.switch_item)).setChecked(true);
        click(delete);
        waitFor(() -> !PreferencesHelper.isSignedIn());
        // Deleting the account signs out and starts WelcomeActivity.
        Intent next = shadowOf(mMain).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // whoAmI returns null once the server has no session, because its failure and error paths
        // leave the e-mail slot empty.
        assertNull(whoAmI());
    }

    @Test
    public void changeThePasswordFromSettings() {
        fillJohnsPasswordChange("Password2");
        click(button(mMain, R.id.button_agree));
        waitFor(() -> current(mMain) instanceof SettingsFragment);
        assertEquals(mMain.getString(R.string.toast_password_your_new_password_has_been_saved_),
                ShadowToast.getTextOfLatestToast());
        // The server now signs john in with the new password.
        AppTestSupport.signIn("john@example.com", "Password8");
    }

    @Test
    public void passwordAnswersAfterTheScreenTurnedKeepTheAppRunning() {
        // A change at sign-in that the server takes.
        ActivityController<ActionPromptActivity> controller = openSignInController();
        signInToActivation(controller.get(), "expired@example.com", "Password1");
        type(controller.get(), R.id.oldPassword, "Password8");
        type(controller.get(), R.id.newPassword, "Password8");
        assertTrue(button(controller.get(), R.id.button_agree).performClick());
        // Recreating the prompt while the change is still in flight checks that the answer is
        // still applied after rotation.
        controller.recreate();
        waitForAnswers(1500);
        assertTrue(PreferencesHelper.isSignedIn());

        // An edit from the settings that the server refuses.
        fillJohnsPasswordChange("Password9");
        assertTrue(button(mMain, R.id.button_agree).performClick());
        mController.recreate();
        // recreate replaces the activity, so mMain must point at the new instance before it is
        // used again.
        mMain = mController.get();
        waitForAnswers(1500);
        // A refused change leaves the form shown, even though it now lives in the recreated
        // activity.
        assertTrue(current(mMain) instanceof ActivateAccountFragment);
    }

    @Test
    public void aPinSetInSettingsLocksTheNextStartAndCountsAWrongEntry() {
        signIn("jane@example.com", "Password1");
        openSettings();
        click(current(mMain).getView().findViewById(R.id.settings_app_security));
        waitFor(() -> current(mMain) instanceof AppSecurityFragment);
        // The screen is counted each time it shows, not again as it is left.
        ShadowLog.clear();
        mController.pause().resume();
        assertEquals(1, ShadowLog.getLogsForTag("Localytics").stream().filter(log -> log.msg.equals("screen App Security")).count());
        RecyclerView rows = (RecyclerView) current(mMain).getView().findViewById(R.id.notificationsOptions);
        // The passcode row is found by its label text, because the rows have no ids of their own.
        click(row(rows, mMain.getString(R.string.label_enable_passcode)));
        PinActivity create = follow(mMain, PinActivity.class);
        enterPin(create, "1234");
        idle(300);
        // A confirm that differs starts the new PIN over, and is no wrong entry.
        enterPin(create, "5678");
        idle(1000);
        assertEquals(0, SecurityUtils.getFailureCount());
        enterPin(create, "1234");
        idle(300);
        enterPin(create, "1234");
        assertTrue(create.isFinishing());
        returnTo(mMain, create);
        assertTrue(SecurityUtils.getPinEnabled());

        // Cold-starts the app again so that the new PIN is asked for before the main screen is
        // shown.
        PinActivity lock = restartToLock();
        enterPin(lock, "9999");
        idle(1000);
        // One wrong entry on the lock raises the failure count to 1, and the error label shows it
        // through the fail_count_format string.
        assertEquals(1, SecurityUtils.getFailureCount());
        assertEquals(lock.getResources().getString(R.string.fail_count_format, 1),
                ((TextView) lock.findViewById(R.id.label_error_message)).getText().toString());
        int background = ((ColorDrawable) lock.findViewById(R.id.content_view).getBackground()).getColor();
        for (int label : new int[]{R.id.label_title, R.id.label_error_message}) {
            // Each label must reach a contrast ratio of at least 4.5 against the background, the
            // WCAG AA level for normal text; calculateContrast throws if the background is not
            // opaque.
            assertTrue("readable", ColorUtils.calculateContrast(((TextView) lock.findViewById(label)).getCurrentTextColor(), background) >= 4.5);
        }
        // No fingerprint hardware is set up in this test, so the App Security event reports "No".
        assertEquals("No fingerprint hardware here", "No",
                mEvents.get("App Security").get("Touch Id Available"));
        enterPin(lock, "1234");
        assertTrue(lock.isFinishing());
        // The right PIN finishes the lock with result code 8004 and sets the failure count back to
        // 0.
        assertEquals(8004, shadowOf(lock).getResultCode());
        assertEquals(0, SecurityUtils.getFailureCount());
    }

    @Test
    public void tenWrongPasscodesSignOutThoughTheMainScreenIsGoneBeforeTheAnswer() {
        // Sets the signed-in flag and the PIN directly, so the test skips the sign-in and PIN
        // screens.
        PreferencesHelper.setSignedIn(true);
        SecurityUtils.setPin("1234");
        PinActivity lock = restartToLock();
        // Ten wrong entries, each given time to be handled; after the tenth the lock finishes with
        // code 8002.
        for (int wrong = 1; wrong <= 10; wrong++) {
            enterPin(lock, "9999");
            idle(1000);
        }
        assertEquals(8002, shadowOf(lock).getResultCode());
        // Hands the lock's result to the restarted main screen, which is then destroyed before the
        // sign-out answer arrives, yet the sign-out must still finish.
        shadowOf(mMain).receiveResult(lock.getIntent(), 8002, null);
        mRestarted.pause().stop().destroy();
        waitFor(() -> !PreferencesHelper.isSignedIn());
    }

    @Test
    public void aFingerprintUnlocksTheStartAfterAnUnknownFinger() {
        PreferencesHelper.setSignedIn(true);
        SecurityUtils.setPin("1234");
        SecurityUtils.setTouchIdEnabled(true);
        // The shadow lets the test report hardware present with one enrolled fingerprint, and then
        // fire failed or successful scans by hand.
        ShadowFingerprintManager sensor = Shadow.extract(mMain.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        PinActivity lock = restartToLock();
        idle(100);
        DialogFragment dialog = (DialogFragment) lock.getSupportFragmentManager().findFragmentByTag("fingerprint");
        assertTrue(dialog.getDialog().isShowing());

        // An unknown finger keeps the lock open and the fingerprint dialog showing.
        sensor.authenticationFails();
        idle(100);
        assertFalse(lock.isFinishing());
        assertTrue(dialog.getDialog().isShowing());
        sensor.authenticationSucceeds();
        idle(100);
        // A recognised finger finishes the lock with the same result code as a right PIN.
        assertTrue(lock.isFinishing());
        assertEquals(8004, shadowOf(lock).getResultCode());
    }

    // --- helpers ---

    /** Opens the app again in a new process, whose static state starts over, up to its lock. */
    private PinActivity restartToLock() {
        // Sets the two statics to the values the test uses for a new process, with no open
        // activities and a lock check pending, so the next cold start goes to the lock.
        ReflectionHelpers.setStaticField(RalveBexApplication.class, "mOpenActivityCount", 0);
        ReflectionHelpers.setStaticField(RalveBexApplication.class, "mPendingLockCheck", true);
        // Kept in a field so tests can drive the lifecycle of the restarted main screen.
        mRestarted = coldStart();
        mMain = mRestarted.get();
        return follow(mMain, PinActivity.class);
    }

    /** The e-mail of the server session's user, or null without one. */
    private String whoAmI() {
        // Slot 0 holds the e-mail and slot 1 marks that an answer came; an array lets the
        // anonymous callbacks write to them.
        String[] email = {null, null};
        ApiClient.getWhoAmI(new ResponseAware<Results.WhoAmIResult>(mMain) {
            @Override
            public void onSuccess(Results.WhoAmIResult result) {
                // The e-mail is stored before the done mark is set, so the wait below never ends
                // with the e-mail still unset.
                email[0] = result.email;
                email[1] = "done";
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A failed request ends the wait with the e-mail left null.
                email[1] = "done";
            }

            @Override
            public void onError(List<String> errors, Map<String, List<String>> fieldErrors, Map<String, String> messages) {
                // A server error ends the wait the same way, so whoAmI returns null.
                email[1] = "done";
            }
        });
        waitFor(() -> email[1] != null);
        return email[0];
    }

    private ActionPromptActivity openSignIn() {
        return openSignInController().get();
    }

    /** The sign-in prompt from the dashboard's menu, with the controller that runs it. */
    private ActivityController<ActionPromptActivity> openSignInController() {
        // The menu click only records an intent; the prompt is then built from that intent, and
        // setup runs it through resume.
        shadowOf(mMain).clickMenuItem(R.id.action_dash_sign_in);
        ActivityController<ActionPromptActivity> controller =
                Robolectric.buildActivity(ActionPromptActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
        waitFor(() -> current(controller.get()) instanceof SignInFragment);
        return controller;
    }

    private void signIn(String email, String password) {
        shadowOf(mMain).clickMenuItem(R.id.action_dash_sign_in);
        signInFromPrompt(mMain, email, password);
        assertTrue(PreferencesHelper.isSignedIn());
    }

    private void openSettings() {
        // Opens section 7, which brings up the settings fragment that the wait below looks for.
        openSection(mMain, 7);
        waitFor(() -> current(mMain) instanceof SettingsFragment);
    }

    private static void enterPin(PinActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.edit_pin)).setText(pin);
        // Gives the PIN screen time to react to the new text before the next step.
        idle(300);
    }

    /** Signs up nina@example.com on the prompt, up to the activation of her account. */
    private static void signUpToActivation(ActionPromptActivity prompt) {
        click(view(prompt, R.id.bSignUp));
        waitFor(() -> current(prompt) instanceof SignUpFragment);
        type(prompt, R.id.edit_email, "nina@example.com");
        type(prompt, R.id.edit_password, "Password7");
        click(button(prompt, R.id.button_next));
        waitFor(() -> current(prompt) instanceof ActivateAccountFragment);
    }

    /** Signs in on the prompt with an account that the server sends on to its activation screen. */
    private static void signInToActivation(ActionPromptActivity prompt, String email, String password) {
        type(prompt, R.id.edit_email, email);
        type(prompt, R.id.edit_password, password);
        click(button(prompt, R.id.bSignIn));
        waitFor(() -> current(prompt) instanceof ActivateAccountFragment);
    }

    /** John's password change from the settings, filled in with the old password given. */
    private void fillJohnsPasswordChange(String oldPassword) {
        signIn("john@example.com", "Password2");
        openSettings();
        click(current(mMain).getView().findViewById(R.id.settings_change_password));
        waitFor(() -> current(mMain) instanceof ActivateAccountFragment);
        type(mMain, R.id.oldPassword, oldPassword);
        type(mMain, R.id.newPassword, "Password8");
        type(mMain, R.id.newPasswordConfirm, "Password8");
    }

    /** Taps the button with the server out of reach; the progress it shows then ends. */
    private static void sendOffline(View button) {
        // Points the client at an address where nothing answers, so the request fails.
        RestApiClient.setBaseUrl("http://127.0.0.1:1");
        Dialog before = ShadowDialog.getLatestDialog();
        click(button);
        // A new progress dialog must appear after the tap, showing that the request was sent.
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // start points the client back at the running server; it does not create a second server.
        TestBackend.start();
    }

    /** The Button inside an included button layout. */
    private static View button(FragmentsStackHostingActivity activity, int id) {
        // The id names the included layout, and the actual Button inside it has the id
        // R.id.button.
        return view(activity, id).findViewById(R.id.button);
    }

    private static void type(FragmentsStackHostingActivity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    private View dialog(String tag) {
        Fragment dialog = mMain.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as the message when no dialog fragment has that tag.
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    /** The row of the list that shows the text. */
    private static View row(ViewGroup list, String text) {
        // Returns the first child that has the text anywhere beneath it, or null when no row
        // matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view under root whose text is the given one. */
    private static View text(View root, String text) {
        // Depth-first search that needs an exact match of the whole text; it returns the first
        // match in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
