/*
 * Robolectric tests that drive MainActivity through the Rx card screens (discount card, insurance
 * card and its editor, coupon settings), plus one test that drives SignupCompletionActivity on its
 * own. Before each test, setUp resets TestBackend and cold-starts MainActivity, and the tests then
 * move between screens with drawer positions, clicks and menu items. Helpers at the end hide the
 * layout details. Form fields are wrappers whose inner EditText has the id edittext. Each
 * capture() call consumes one started card.io intent and returns the preview activity that opens
 * for the faked photo.
 */
package com.ralvebex.android.fragments;

import static com.ralvebex.android.AppTestSupport.click;
import static com.ralvebex.android.AppTestSupport.coldStart;
import static com.ralvebex.android.AppTestSupport.current;
import static com.ralvebex.android.AppTestSupport.follow;
import static com.ralvebex.android.AppTestSupport.idle;
import static com.ralvebex.android.AppTestSupport.returnTo;
import static com.ralvebex.android.AppTestSupport.waitFor;
import static com.ralvebex.android.AppTestSupport.waitForAnswers;
import static com.ralvebex.android.AppTestSupport.signInFromPrompt;
import static com.ralvebex.android.AppTestSupport.signInOn;
import static com.ralvebex.android.AppTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvebex.android.R;
import com.ralvebex.android.TestBackend;
import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.activities.ScanCardPreviewActivity;
import com.ralvebex.android.activities.SignupCompletionActivity;
import com.ralvebex.android.activities.WebViewActivity;
import com.ralvebex.android.utils.TagEventUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import io.card.payment.CardIOActivity;

/**
 * Rx cards (job 23), insurance (job 24) and coupon eligibility (job 25), from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class RxCardsTest {

    /**
     * The controller is kept, not just the activity, so a test can call recreate(). After that
     * call mMain must be fetched again, because it then points at the old instance.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    @Before
    public void setUp() {
        // The reset comes before coldStart, so the new activity starts against the backend as
        // reset and not as an earlier test left it.
        TestBackend.reset();
        mController = coldStart();
        mMain = mController.get();
    }

    @Test
    public void rxCardsShowForTheUserWhoSignsInOnThem() {
        openRxCards();
        // No one is signed in here, yet the discount card shows.
        assertEquals(View.VISIBLE, view(mMain, R.id.container_discount_card).getVisibility());
        // Each card's logo takes the place of its title.
        waitFor(() -> logo(R.id.container_discount_card) != null);
        ImageView logo = (ImageView) view(mMain, R.id.container_discount_card).findViewById(R.id.image_secondary_logo);
        assertTrue("the RalveBex logo shows", logo.isShown() && logo.getDrawable() != null);
        // Before any sign-in, the insurance card's overlay shows the tap-to-add label.
        assertEquals(mMain.getString(R.string.label_tap_to_add_insurance), ((TextView) view(mMain, R.id.overlay_insurance_card)).getText().toString());

        // Signed out, the insurance card offers to sign in.
        click(view(mMain, R.id.container_insurance_card));
        // The idle gives the guide fragment time to be added. Without it, findFragmentByTag
        // returns null and getView() throws.
        idle(100);
        // button_optional_one on the guide leads to ActionPromptActivity, which the next line
        // follows.
        click(((AppGuideFragment) mMain.getSupportFragmentManager().findFragmentByTag("AppGuideFragment")).getView().findViewById(R.id.button_optional_one));
        ActionPromptActivity prompt = follow(mMain, ActionPromptActivity.class);
        assertNotNull("the prompt has the app's logo", ((Toolbar) prompt.findViewById(R.id.toolbar)).getLogo());
        // The checks below expect this account to come back with member id JD0001, BIN 610014 and
        // group RX1234.
        signInOn(mMain, prompt, "jane@example.com", "Password1");

        // Signing in there opens the insurance editor; back shows the cards.
        waitFor(() -> current(mMain) instanceof InsuranceEditFragment && edit(R.id.edit_member).length() > 0);
        mMain.onBackPressed();
        waitFor(() -> current(mMain) instanceof MyRxCardFragment && "JD0001".equals(card(R.id.container_insurance_card, R.id.rxid)));
        assertEquals("610014", card(R.id.container_insurance_card, R.id.rxbin));
        assertEquals("RX1234", card(R.id.container_insurance_card, R.id.rxgroup));
        // Once the card holds data its overlay is gone, unlike the tap-to-add label seen before
        // sign-in.
        assertEquals(View.GONE, view(mMain, R.id.overlay_insurance_card).getVisibility());
        waitFor(() -> logo(R.id.container_insurance_card) != null);

        click(view(mMain, R.id.container_insurance_card).findViewById(R.id.button_rx_card_info));
        // getNextStartedActivity consumes the intent, so the same intent cannot be read from the
        // shadow a second time.
        Intent info = shadowOf(mMain).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(TagEventUtils.SOURCE_SCREEN_INSURANCE_INFO, info.getStringExtra("com.ralvebex.android.EXTRA.SOURCE_SCREEN"));
    }

    @Test
    public void rxCardsLeftBeforeTheirAnswerKeepTheAppRunning() {
        // Help is chosen before the card's answer, which a slow network brings later.
        mMain.onNavigationDrawerItemSelected(5);
        mMain.onNavigationDrawerItemSelected(6);
        // idle(0) runs the pending tasks so the switch to help happens. waitForAnswers(1500) then
        // lets the late card answer arrive over a fragment that is already gone. The test passes
        // if nothing throws and help is still current.
        idle(0);
        waitForAnswers(1500);
        assertTrue(current(mMain) instanceof HelpChooserFragment);
    }

    @Test
    public void aTurnedInsuranceEditorKeepsItsRemoveButtonAndCardPhoto() {
        // A signed-in user is needed for this test to use button_rx_card_edit.
        signIn("jane@example.com", "Password1");
        openRxCards();
        click(view(mMain, R.id.button_rx_card_edit));
        waitFor(() -> current(mMain) instanceof InsuranceEditFragment && edit(R.id.edit_member).length() > 0);
        assertEquals(View.VISIBLE, view(mMain, R.id.button_delete).getVisibility());
        // button_camera switches the editor to photo mode. Only then does tapping the front
        // switcher ask for the camera permission.
        click(view(mMain, R.id.button_camera));
        click(view(mMain, R.id.switcher_card_front));
        ShadowActivity.PermissionsRequest asked = shadowOf(mMain).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is handed back with request code 0, the code the permission test below
        // expects from the request.
        mMain.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ScanCardPreviewActivity preview = capture();
        click(preview.findViewById(R.id.button_use_photo));
        returnTo(mMain, preview);
        // Child 1 of the switcher is the one expected once a photo is used.
        assertEquals(1, ((ViewSwitcher) view(mMain, R.id.switcher_card_front)).getDisplayedChild());

        // recreate() tears down the activity and builds a new one. The delete button and the photo
        // must survive that.
        mController.recreate();
        mMain = mController.get();
        waitFor(() -> current(mMain) instanceof InsuranceEditFragment && edit(R.id.edit_member).length() > 0);
        assertEquals(View.VISIBLE, view(mMain, R.id.button_delete).getVisibility());
        assertEquals("the photo shows", 1, ((ViewSwitcher) view(mMain, R.id.switcher_card_front)).getDisplayedChild());
    }

    @Test
    public void aSkipOfTheCouponSetupThatIsDeclinedStaysOnIt() {
        // With both extras set, the activity opens straight on the coupon step, which the next
        // assert checks.
        Intent setup = new Intent(mMain, SignupCompletionActivity.class)
                .putExtra("com.ralvebex.android.EXTRA.MAIN_STARTED", true)
                .putExtra("com.ralvebex.android.EXTRA.SKIP_INSURANCE_SETUP", true);
        SignupCompletionActivity completion = Robolectric.buildActivity(SignupCompletionActivity.class, setup).setup().get();
        assertTrue(current(completion) instanceof CouponEditFragment);
        // The clickable view sits inside button_skip under the id button, as it does for
        // button_save.
        click(view(completion, R.id.button_skip).findViewById(R.id.button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertNull(shadowOf(completion).getNextStartedActivity());
        assertFalse(completion.isFinishing());

        click(view(completion, R.id.button_skip).findViewById(R.id.button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(MainActivity.class.getName(), shadowOf(completion).getNextStartedActivity().getComponent().getClassName());
        assertTrue(completion.isFinishing());
    }

    @Test
    public void insuranceTypedInIsShownOnTheCard() {
        // john is signed in without insurance, so the editor opens empty.
        openInsuranceEditor();
        // Manual entry replaces the photo area, and button_camera is left as the way back.
        click(view(mMain, R.id.button_manual));
        assertTrue("the way back to the card photos", view(mMain, R.id.button_camera).isShown());
        typePatient();
        type(R.id.edit_bin, "003858");
        type(R.id.edit_pcn, "MER");
        type(R.id.edit_member, "JR77");
        click(view(mMain, R.id.button_save).findViewById(R.id.button));
        waitFor(() -> current(mMain) instanceof MyRxCardFragment && "JR77".equals(card(R.id.container_insurance_card, R.id.rxid)));
        assertEquals(mMain.getString(R.string.toast_insuranceedit_insurance_information_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("003858", card(R.id.container_insurance_card, R.id.rxbin));
        // The card's savings label shows the patient's first and last name. trim() keeps
        // whitespace around it from failing the check.
        assertEquals("John Roe", card(R.id.container_insurance_card, R.id.label_savings).trim());
        assertEquals(View.GONE, view(mMain, R.id.overlay_insurance_card).getVisibility());
    }

    @Test
    public void insuranceWithCardPhotosIsSentAndPending() {
        openInsuranceEditor();
        // Photo mode is in effect here without clicking button_camera, unlike the rotation test.
        click(view(mMain, R.id.switcher_card_front));
        // The camera is asked for (code 0) and granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(mMain).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mMain.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ScanCardPreviewActivity preview = capture();
        // Retaken: the camera opens again for the same side.
        click(preview.findViewById(R.id.button_retake_photo));
        returnTo(mMain, preview);
        // Retake opens card.io again, so capture() finds a new intent to consume.
        preview = capture();
        click(preview.findViewById(R.id.button_use_photo));
        returnTo(mMain, preview);
        click(view(mMain, R.id.switcher_card_back));
        preview = capture();
        click(preview.findViewById(R.id.button_use_photo));
        returnTo(mMain, preview);

        typePatient();
        click(view(mMain, R.id.button_save).findViewById(R.id.button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current(mMain) instanceof MyRxCardFragment
                && mMain.getString(R.string.label_insurance_pending).equals(((TextView) view(mMain, R.id.overlay_insurance_card)).getText().toString()));

        // A pending card is not edited before the user confirms.
        click(view(mMain, R.id.button_rx_card_edit));
        // peek leaves the intent in place, so getNextStartedActivity below reads the same one. The
        // test expects content type 3 for a pending card.
        waitFor(() -> shadowOf(mMain).peekNextStartedActivity() != null
                && shadowOf(mMain).peekNextStartedActivity().hasExtra("com.ralvebex.android.EXTRA.CONTENT_TYPE"));
        assertEquals(3, shadowOf(mMain).getNextStartedActivity().getIntExtra("com.ralvebex.android.EXTRA.CONTENT_TYPE", -1));
    }

    @Test
    public void aMissingMemberIdIsRefusedAndTheServerRefusesAnUnknownBin() {
        openInsuranceEditor();
        click(view(mMain, R.id.button_manual));
        typePatient();
        // The member id is left empty, so the first save stops at the required-field check in the
        // editor.
        type(R.id.edit_bin, "999999");
        click(view(mMain, R.id.button_save).findViewById(R.id.button));
        assertEquals(mMain.getString(R.string.toast_insuranceedit_insurance_card_info_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(mMain.getString(R.string.error_required), editText(R.id.edit_member).getError().toString());

        type(R.id.edit_member, "JR77");
        click(view(mMain, R.id.button_save).findViewById(R.id.button));
        // The BIN error arrives after the server answers, so the test waits for it. The text it
        // expects is the backend's message.
        waitFor(() -> editText(R.id.edit_bin).getError() != null);
        assertEquals("We could not find a plan with this BIN.", editText(R.id.edit_bin).getError().toString());
        assertTrue(current(mMain) instanceof InsuranceEditFragment);
    }

    @Test
    public void couponSettingsAreSavedAndReadBack() {
        signIn("john@example.com", "Password2");
        // Drawer position 7 opens settings.
        mMain.onNavigationDrawerItemSelected(7);
        waitFor(() -> current(mMain) instanceof SettingsFragment);
        click(view(mMain, R.id.settings_coupon));
        waitFor(() -> current(mMain) instanceof CouponEditFragment);
        type(R.id.edit_dob, "03/05/1975");
        type(R.id.edit_zip, "19103");
        type(R.id.edit_gender, "Male");
        click(view(mMain, R.id.button_save).findViewById(R.id.button));
        waitFor(() -> current(mMain) instanceof SettingsFragment);
        assertEquals(mMain.getString(R.string.toast_couponedit_your_coupon_information_has_been_saved_), ShadowToast.getTextOfLatestToast());

        click(view(mMain, R.id.settings_coupon));
        // The fields are filled only once the saved coupon data is read back, so the wait requires
        // a non-empty zip.
        waitFor(() -> current(mMain) instanceof CouponEditFragment && edit(R.id.edit_zip).length() > 0);
        assertEquals("19103", edit(R.id.edit_zip));
        assertEquals("03/05/1975", edit(R.id.edit_dob));
        assertEquals("Male", edit(R.id.edit_gender));
    }

    // --- helpers ---

    private void openRxCards() {
        mMain.onNavigationDrawerItemSelected(5);
        // The discount card's BIN 015995 shows that the card data has been bound, not just that
        // the fragment is on screen.
        waitFor(() -> current(mMain) instanceof MyRxCardFragment && "015995".equals(card(R.id.container_discount_card, R.id.rxbin)));
    }

    /** Signed in with no insurance: a tap on the faded insurance card opens its editor. */
    private void openInsuranceEditor() {
        signIn("john@example.com", "Password2");
        openRxCards();
        click(view(mMain, R.id.container_insurance_card));
        // The editor's fragment can be current before its content is shown, so the wait also
        // checks layout_content.
        waitFor(() -> current(mMain) instanceof InsuranceEditFragment && view(mMain, R.id.layout_content).getVisibility() == View.VISIBLE);
    }

    private void signIn(String email, String password) {
        // Sign-in starts from the action_dash_sign_in menu item, and signInFromPrompt completes
        // the prompt that it opens.
        shadowOf(mMain).clickMenuItem(R.id.action_dash_sign_in);
        signInFromPrompt(mMain, email, password);
    }

    private void typePatient() {
        type(R.id.edit_first_name, "John");
        type(R.id.edit_last_name, "Roe");
        type(R.id.edit_dob, "07/01/1970");
        type(R.id.edit_gender, "Male");
        type(R.id.edit_zip, "19103");
        type(R.id.edit_policy_holder, "Self");
    }

    /** The camera hands back a photo as card.io does; the preview of it opens. */
    private ScanCardPreviewActivity capture() {
        // This consumes the next started intent. Each call must therefore follow exactly one
        // action that opens the camera, or the class check fails.
        Intent camera = shadowOf(mMain).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), camera.getComponent().getClassName());
        // It opens: card.io checks its manifest entry first.
        Robolectric.buildActivity(CardIOActivity.class, camera).create();
        Bitmap photo = Bitmap.createBitmap(60, 38, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The result carries JPEG bytes in EXTRA_CAPTURED_CARD_IMAGE, so the bitmap is compressed,
        // at quality 90.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(mMain).receiveResult(camera, CardIOActivity.RESULT_SCAN_SUPPRESSED,
                new Intent().putExtra(CardIOActivity.EXTRA_CAPTURED_CARD_IMAGE, jpeg.toByteArray()));
        idle(50);
        ScanCardPreviewActivity preview = follow(mMain, ScanCardPreviewActivity.class);
        assertNotNull("the photo shows", ((ImageView) preview.findViewById(R.id.image_card_preview)).getDrawable());
        return preview;
    }

    /**
     * This returns null until a drawable is bound, which the waits in the first test rely on.
     */
    private Object logo(int containerId) {
        return ((ImageView) view(mMain, containerId).findViewById(R.id.image_primary_logo)).getDrawable();
    }

    private String card(int containerId, int id) {
        return ((TextView) view(mMain, containerId).findViewById(id)).getText().toString();
    }

    /**
     * The ids passed in are of wrapper views, and the text field inside each one has the id
     * edittext.
     */
    private EditText editText(int id) {
        return (EditText) view(mMain, id).findViewById(R.id.edittext);
    }

    private String edit(int id) {
        return editText(id).getText().toString();
    }

    private void type(int id, String text) {
        // setText writes the field directly, with no keyboard or focus events.
        editText(id).setText(text);
    }
}
