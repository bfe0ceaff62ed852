/*
 * Fragment screen where a patient enters identity details and then either photographs an insurance
 * card or types its plan numbers, and submits them to the server. When created with pop-on-success
 * it also loads the current settings, may offer a remove button, and pops itself after saving;
 * otherwise a successful save finishes the hosting activity with RESULT_OK. Saving first checks
 * the patient fields. In camera mode it uploads the card photos, then resubmits with the returned
 * card id; in manual mode it sends the typed card numbers. Scanning chains a camera-permission
 * check, the card scanner and a preview activity through request codes handled in
 * onActivityResult. Entered text, photos, the loaded response and the camera/manual choice are
 * written into the fragment arguments in onPause and replayed once in onResume.
 */
package com.ralvebex.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.activities.MainActivity;
import com.ralvebex.android.activities.ScanCardPreviewActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.Params;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.ActivityUtils;
import com.ralvebex.android.utils.BitmapUtils;
import com.ralvebex.android.utils.DateUtils;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.EditTextUtils;
import com.ralvebex.android.utils.ErrorUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.KeyboardUtils;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.ResultUtils;
import com.ralvebex.android.utils.TagEventUtils;

import io.card.payment.CardIOActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the permission-result callback so that a camera grant can replay the scan press that
 * triggered the permission prompt.
 */
public class InsuranceEditFragment extends HostingActivityAccessorFragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Tag passed to every DebugUtils log call in this class and usable by hosts as the fragment
     * tag.
     */
    public static final String FRAGMENT_TAG = "InsuranceEditFragment";

    /**
     * Key of the nested bundle that onPause writes into the fragment arguments and onCreate reads
     * back; the keys declared after it name entries inside that nested bundle, not entries of the
     * arguments themselves.
     */
    private static final String SAVED_INSTANCE_STATE = "com.ralvebex.android.savedInstanceState";
    private static final String RESPONSE_DATA_KEY = "com.ralvebex.android.insurance_response_data";
    private static final String SHOWING_CAMERA_KEY = "com.ralvebex.android.showing_camera";
    private static final String FIRST_NAME_KEY = "com.ralvebex.android.insurance_edit_first_name";
    private static final String LAST_NAME_KEY = "com.ralvebex.android.insurance_edit_last_name";
    private static final String DATE_OF_BIRTH_KEY = "com.ralvebex.android.insurance_edit_date_of_birth";
    private static final String GENDER_KEY = "com.ralvebex.android.insurance_edit_gender";
    private static final String ZIP_KEY = "com.ralvebex.android.insurance_edit_zip";
    private static final String POLICYHOLDER_KEY = "com.ralvebex.android.insurance_edit_policyholder";
    private static final String BIN_KEY = "com.ralvebex.android.insurance_edit_bin";
    private static final String PCN_KEY = "com.ralvebex.android.insurance_edit_pcn";
    private static final String GROUP_ID_KEY = "com.ralvebex.android.insurance_edit_group_id";
    private static final String MEMBER_ID_KEY = "com.ralvebex.android.insurance_edit_member_id";
    private static final String PERSON_CODE_KEY = "com.ralvebex.android.insurance_edit_person_code";
    /**
     * Card images are stored in the nested bundle as Parcelable bitmaps, not as files, so they
     * survive the fragment leaving the screen.
     */
    private static final String BITMAP_FRONT_KEY = "com.ralvebex.android.insurance_bitmap_front";
    private static final String BITMAP_BACK_KEY = "com.ralvebex.android.insurance_edit_bitmap_back";

    /**
     * These flags are copied from the arguments in onCreate; nextScreen reads them to decide
     * whether to show the saved toast, whether to pop this fragment or finish the activity, and
     * whether to start the main activity first.
     */
    private Boolean mRequiresMainStart = false;
    private Boolean mShowConfirmation = false;
    /**
     * Filled from the same POP_ON_SUCCESS argument as mPopOnSuccess, so loading the current
     * settings on open and popping after a successful save always go together.
     */
    private Boolean mLoadData = false;
    private Boolean mPopOnSuccess = false;

    /**
     * Request codes for startActivityForResult. The two scan codes also travel through the preview
     * activity as ORIGINAL_REQUEST_CODE, so that the image coming back from the preview is
     * assigned to the correct side of the card.
     */
    private static final int REQUEST_SCAN_FRONT = 9011;
    private static final int REQUEST_SCAN_BACK = 9012;
    private static final int REQUEST_PREVIEW = 9013;
    private static final int REQUEST_CONFIRMATION = 9014;

    /**
     * While true, the focus listener built in onCreateView shows no hint toasts. It is set around
     * programmatic visibility changes and before navigating away, so that focus moving by itself
     * does not produce a toast. onResume clears it again.
     */
    private boolean mIgnoreFocusGained = false;

    /**
     * Last settings result from the server. refreshData copies it into the fields, onBackPressed
     * compares the fields against it to detect edits, and onPause serializes it so a return to
     * this fragment does not reload it.
     */
    private Results.InsuranceSettingsResult mResponseData;
    /**
     * Looked up in onCreateView, looked up again in onActivityResult and nulled in onDestroyView;
     * it is passed to dim and restore around every server call and scanner launch.
     */
    @Nullable
    private FrameLayout mDimmer;
    /**
     * Decoded scan images. onDestroyView leaves them set, so they outlive the view. The
     * camera-mode upload needs the front image; the back image is optional in sendCardPhotos.
     */
    private Bitmap mBitmapFront;
    private Bitmap mBitmapBack;
    /**
     * Kept so that showBackMissingDialog can close it when the user dismisses the back-photo
     * warning.
     */
    private AlertDialog m24hDialog;
    /**
     * The order of this array defines the relationship codes used by the server: the entry at
     * index i corresponds to code i + 1, both when saving and in refreshData and onBackPressed.
     */
    private String[] mPolicyHolderStrings;

    // states
    private boolean mDiscardChanges;
    /**
     * Set just before programmatic navigation (the pop after a save, the back after a canceled
     * prompt) so that onBackPressed skips the unsaved-changes dialog; mDiscardChanges plays the
     * same role once the user has confirmed discarding.
     */
    private boolean mIgnoreChangesCheck;
    /**
     * Non-null only from onCreate finding stored state until the end of the next onResume. While
     * it is set, processOnGetInsuranceSuccess does not launch the pending-insurance prompt again.
     */
    private Bundle mSavedInstanceState;

    /**
     * Request code (front or back) of the scan press that triggered the camera permission prompt;
     * onRequestPermissionsResult passes it back to onScanPress after a grant.
     */
    private int mPendingCameraButtonPress;
    /**
     * Server id of the uploaded card, taken from the loaded settings or from the upload response.
     * A value above zero is sent with the patient details only on the second, post-upload save
     * pass.
     */
    private int mInsuranceCardId;

    /**
     * Maps server field names to their inputs. setErrors uses it to place field errors from error
     * responses, and onCreateView attaches the hint focus listener to every value. onDestroyView
     * clears it and onCreateView fills it again for the new view.
     */
    private final ArrayMap<String, EditText> mEditTextMap = new ArrayMap<>();
    /**
     * The six patient fields that must be non-empty before either save pass proceeds.
     */
    private final Set<EditText> mPatientInfoEditTextSet = new HashSet<>();
    /**
     * Holds only BIN and member ID; it is checked only when the manual-entry view is active.
     */
    private final Set<EditText> mRequiredInsuranceCardEditTextSet = new HashSet<>();
    /**
     * Taken from IS_INITIAL_SETUP and handed to the date and spinner pickers in onCreateView.
     */
    private boolean mAutoselectNextFieldFromSpinner = false;

    // views
    private View mainContentView;
    /**
     * Taken from the SOURCE_SCREEN argument and attached to the analytics event for each save
     * outcome.
     */
    @Nullable
    String mSourceScreenName;
    private EditText mEditFirstName;
    private EditText mEditLastName;
    private EditText mEditDob;
    private EditText mEditGender;
    private EditText mEditZipCode;
    private EditText mEditPolicyHolder;
    private EditText mEditBin;
    private EditText mEditPcn;
    private EditText mEditGroupId;
    private EditText mEditMemberId;
    private EditText mEditPersonCode;
    private ViewSwitcher mSwitcherStep2;
    private ViewSwitcher mSwitcherFront;
    private ViewSwitcher mSwitcherBack;
    private ImageView mImageFront;
    private ImageView mImageBack;

    /**
     * Null means no choice has been made yet, so refreshData picks the view from whether a card id
     * exists; true shows the camera child and false shows the manual-entry child.
     */
    @Nullable
    private Boolean mIsShowingCamera;

    /**
     * Packs the flags into the arguments that onCreate reads. popOnSuccess also turns on loading
     * the existing settings, because onCreate assigns that one argument to both mLoadData and
     * mPopOnSuccess. Later, onPause adds the saved-state bundle to these same arguments.
     */
    public static InsuranceEditFragment newInstance(boolean mainStarted, boolean showConfirmation, boolean popOnSuccess, boolean isInitialSetup, @NonNull String sourceScreen) {
        InsuranceEditFragment f = new InsuranceEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.ralvebex.android.EXTRA.MAIN_STARTED", mainStarted);
        args.putBoolean("com.ralvebex.android.EXTRA.SHOW_CONFIRMATION", showConfirmation);
        args.putBoolean("com.ralvebex.android.EXTRA.POP_ON_SUCCESS", popOnSuccess);
        args.putBoolean("com.ralvebex.android.EXTRA.IS_INITIAL_SETUP", isInitialSetup);
        args.putString("com.ralvebex.android.EXTRA.SOURCE_SCREEN", sourceScreen);
        f.setArguments(args);
        return f;
    }

    /**
     * Empty public constructor so the framework can recreate the fragment; all configuration
     * arrives through the arguments set in newInstance.
     */
    public InsuranceEditFragment() {
    }

    /**
     * Shortcut for the save paths; isRemoving only changes which confirmation toast text is shown.
     */
    private void nextScreen(Boolean success) {
        nextScreen(success, false);
    }

    /**
     * Leaves the screen after a server round trip. On success it either pops this fragment
     * (pop-on-success mode) or finishes the hosting activity. On failure it stays on the screen,
     * undims and shows a toast.
     */
    private void nextScreen(Boolean success, boolean isRemoving) {
        // In pop mode the fragment stays in the activity, so the dimmer is cleared before popping;
        // in the finish path the whole activity goes away.
        if (mPopOnSuccess) {
            restore(mDimmer);
        }

        if (success) {
            if (mShowConfirmation) {
                showToast(isRemoving ? R.string.toast_insuranceedit_insurance_information_removed : R.string.toast_insuranceedit_insurance_information_saved);
            }

            if (mPopOnSuccess) {
                // Marks the change check as skipped so that, if onBackPressed runs during the pop,
                // it returns false without asking to discard the just-saved data.
                mIgnoreChangesCheck = true;
                popCurrentFragment();
            } else {
                if (mRequiresMainStart) {
                    Interaction.startMainActivity(getActivity());
                }

                // The caller of this activity receives RESULT_OK; when MAIN_STARTED was set, the
                // main activity is started first.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            // Reached when the update response arrives but its status is not a success status.
            DebugUtils.log_w(FRAGMENT_TAG, "nextScreen: malformed response, shouldn't get here");
            restore(mDimmer);
            showToast(R.string.toast_insuranceedit_couldn_t_save_that_information);
        }
    }

    private void onSaveAction() {
        onSaveAction(false);
    }

    /**
     * Two-pass save. The first pass comes from the submit button or the keyboard Done action with
     * skipCardInfoUpdate false. In camera mode it only starts the photo upload, and the upload's
     * success callback calls back here with true, sending the patient details plus the new card id
     * and no typed card numbers.
     */
    private void onSaveAction(boolean skipCardInfoUpdate) {
        KeyboardUtils.hideKeyboard(getActivity());

        // Both passes require the patient fields, and the error marks this sets stay visible when
        // the method returns early.
        if (!validatePatientInfoPresent()) {
            return;
        }

        // isShown is true only while the front-photo switcher and its ancestors are visible,
        // meaning the camera child of mSwitcherStep2 is displayed. In that case the second pass
        // (skip true) falls through without manual validation, because the card data has already
        // been uploaded as photos.
        if (mSwitcherFront.isShown()) {
            if (!skipCardInfoUpdate) {
                processCameraForm();
                return;
            }
        } else if (!validateCardManualForm()) {
            return;
        }

        Params.InsuranceSettingsParam param = new Params.InsuranceSettingsParam();
        param.first_name = mEditFirstName.getText().toString();
        param.last_name = mEditLastName.getText().toString();
        param.birth_date = mEditDob.getText().toString();
        param.zip_code = mEditZipCode.getText().toString();
        param.gender = mEditGender.getText().toString();

        // Turns the displayed relationship label back into a 1-based code. For example, if the
        // user picked the third array entry, the loop stops at i = 2 and sends "3". If the text
        // matches no entry, patient_relationship_code stays unset.
        String policyHolder = mEditPolicyHolder.getText().toString();
        for (int i = 0; i < mPolicyHolderStrings.length; i++) {
            if (mPolicyHolderStrings[i].equals(policyHolder)) {
                param.patient_relationship_code = "" + (i + 1);
                break;
            }
        }

        // The card id is attached only on the post-upload pass and only when the server returned a
        // positive id.
        if (mInsuranceCardId > 0 && skipCardInfoUpdate) {
            param.insurance_card_id = mInsuranceCardId;
        }

        // On the first pass in manual mode the typed card numbers are sent instead of a card id;
        // optional fields go as empty strings.
        if (!skipCardInfoUpdate) {
            param.bin = mEditBin.getText().toString();
            param.pcn = mEditPcn.getText().toString();
            param.group_id = mEditGroupId.getText().toString();
            param.member_id = mEditMemberId.getText().toString();
            param.person_code = mEditPersonCode.getText().toString();
        }

        ApiClient.updateInsuranceSettings(param, new ResponseAware<Results.InsuranceUpdateResult>(this) {
            @Override
            public void onWait(Results.GenericResult waitResult) {
                if (waitResult.feedback != null) {
                    updateProgressDialogText(waitResult.feedback);
                }
            }

            @Override
            public void onSuccess(Results.InsuranceUpdateResult result) {
                // Any response reaching onSuccess is tagged as a successful save for analytics,
                // and the insurance status string is stored, before the status field is checked.
                sendLocalyticsEvent(true, mSourceScreenName);
                PreferencesHelper.setInsuranceStatusString(result.insurance_status);

                boolean isSuccess = ResultUtils.isStatusSuccess(result.status);
                // Only a successful status makes a MainActivity host reload its account data, so
                // screens behind this one see the new insurance state. Other hosts are left alone.
                if (isSuccess) {
                    // forcing main activity WhoAmI data reload
                    FragmentsStackHostingActivity hostingActivityAccessor = getHostingActivity();
                    if ((hostingActivityAccessor != null) && (hostingActivityAccessor instanceof MainActivity)) {
                        MainActivity mainActivity = (MainActivity) hostingActivityAccessor;
                        mainActivity.reloadWhoAmIData(false);
                    }
                }

                // nextScreen handles both outcomes; a non-success status leads to its failure
                // toast branch.
                nextScreen(isSuccess);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                super.onFailure(statusCode, errorMessage);
                sendLocalyticsEvent(false, mSourceScreenName);
                restore(mDimmer);
            }

            @Override
            public void onError(List<String> errors, Map<String, List<String>> errorMap, Map<String, String> errorMessages, Results.GenericResultWithExtendedErrors result) {
                // The superclass handling runs first and the dimmer is cleared before any field
                // errors or dialog are shown.
                super.onError(errors, errorMap, errorMessages, result);
                sendLocalyticsEvent(false, mSourceScreenName);
                restore(mDimmer);

                // Field errors go onto the matching inputs. Without them, one popup is shown: the
                // extended message if present, otherwise the text of the first general error,
                // otherwise an empty message under the header.
                if (errorMap != null) {
                    setErrors(errorMap);
                } else {
                // Error message to be displayed in a popup window if no field errors are returned
                String errorMsg = result.extended_error_message;
                if (errorMsg == null) {
                    if (result.general_errors != null && result.general_errors.keySet().size() > 0) {
                        final Set<String> errorSet = result.general_errors.keySet();
                        final Iterator<String> iterator = errorSet.iterator();
                        // Takes whichever key the map's iterator returns first, so with several
                        // general errors only one is shown.
                        if (iterator.hasNext()) {
                            String value = iterator.next();
                            errorMsg = result.general_errors.get(value);
                        } else {
                            errorMsg = "";
                        }
                    } else {
                        errorMsg = "";
                    }
                }

                    showOnErrorDialog(result.header, errorMsg);
                }
            }
        });

        // Dimming happens after the request is queued; the failure and error callbacks above, and
        // nextScreen on the success path, undo it.
        dim(mDimmer);
    }

    /**
     * The request code is remembered across the permission prompt. The permission request code here
     * must match the case in onRequestPermissionsResult, which replays this press once permission is
     * granted.
     */
    private void onScanPress(int requestCodeId) {
        // Checks the camera permission first. If it is denied, the press is remembered and the
        // permission is requested through the hosting activity with the shared camera request
        // code; otherwise the scanner is launched directly.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_DENIED) {
            mPendingCameraButtonPress = requestCodeId;
            // Without a hosting activity nothing is requested, and the remembered press stays
            // unused until a later press.
            if (getHostingActivity() != null) {
                ActivityCompat.requestPermissions(getHostingActivity(),
                        new String[] { Manifest.permission.CAMERA },
                        Interaction.PERMISSION_CAMERA_REQUEST_CODE);
            }
        } else {
            // Dimmed while the scanner is open; the scan cases in onActivityResult restore it.
            dim(mDimmer);

            final Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
            // Live card recognition and manual entry are turned off, and the card image is
            // requested. onActivityResult therefore expects RESULT_SCAN_SUPPRESSED with
            // EXTRA_CAPTURED_CARD_IMAGE and treats any other non-cancel result as a failure.
            scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_SCAN, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_RETURN_CARD_IMAGE, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);

            // The request code tells onActivityResult, and later the preview, which side of the
            // card is being captured.
            startActivityForResult(scanIntent, requestCodeId);
        }
    }

    /**
     * First-pass handling in camera mode. With no front photo, the user is offered manual entry.
     * With a front photo, the 24-hour notice whose Continue button starts the upload is shown. If
     * the back photo is also missing, a warning opens on top of that notice, and closing the
     * warning in either way also closes the notice, so the upload does not start on that pass.
     */
    private void processCameraForm() {
        if (mBitmapFront == null) {
            showStepIncompleteDialog();
        } else {
            show24hDialog();
            if (mBitmapBack == null) {
                showBackMissingDialog();
            }
        }
    }

    /**
     * Common handling for freshly loaded settings and for settings restored in onResume.
     */
    private void processOnGetInsuranceSuccess(Results.InsuranceSettingsResult result) {
        mResponseData = result;
        // A pending status on a fresh open launches the pending-insurance prompt instead of
        // showing the form. The content stays invisible as onCreateView left it, and only the
        // dimmer is cleared. The REQUEST_CONFIRMATION case in onActivityResult reveals the content
        // when a result with that code arrives.
        if (ResultUtils.isInsuranceStatusPending(mResponseData.insurance_status) && mSavedInstanceState == null) {
            mIgnoreFocusGained = true;
            Interaction.startActionPromptActivityForInsurancePending(this,
                    R.drawable.insurance_pending_icon,
                    R.drawable.action_bar_icon_settings,
                    getTitleResId());
            restore(mDimmer);
        } else {
            // Making the content visible can move focus into a field; the flag is raised around it
            // so that no hint toast appears, then lowered again.
            mIgnoreFocusGained = true;
            mainContentView.setVisibility(View.VISIBLE);
            mIgnoreFocusGained = false;
            refreshData();
        }
    }

    /**
     * Any key missing from the bundle, or an empty value, clears the field. Because onPause stores
     * only non-empty fields, a field the user emptied comes back empty rather than keeping a
     * server value that refreshData set earlier.
     */
    private void putStringFromBundleIntoTextView(@NonNull String key, @NonNull Bundle bundle, @NonNull TextView textView) {
        CharSequence value = bundle.getCharSequence(key);
        if (!TextUtils.isEmpty(value)) {
            textView.setText(value);
        } else {
            textView.setText("");
        }
    }

    /**
     * Copies every server value into its field, using an empty string for null or empty values. It
     * then chooses between the camera and manual views and clears the dimmer, which also ends the
     * dimming from a load or a card cancel.
     */
    private void refreshData() {
        if (TextUtils.isEmpty(mResponseData.first_name)) {
            mEditFirstName.setText("");
        } else {
            mEditFirstName.setText(mResponseData.first_name);
        }

        if (TextUtils.isEmpty(mResponseData.last_name)) {
            mEditLastName.setText("");
        } else {
            mEditLastName.setText(mResponseData.last_name);
        }

        if (TextUtils.isEmpty(mResponseData.birth_date)) {
            mEditDob.setText("");
        } else {
            // The server date is reformatted for display; onBackPressed applies the same
            // formatting before comparing, so an unchanged date does not count as an edit.
            mEditDob.setText(DateUtils.getEditTextFormattedDate(mResponseData.birth_date));
        }

        if (TextUtils.isEmpty(mResponseData.gender)) {
            mEditGender.setText("");
        } else {
            mEditGender.setText(mResponseData.gender);
        }

        if (TextUtils.isEmpty(mResponseData.zip_code)) {
            mEditZipCode.setText("");
        } else {
            mEditZipCode.setText(mResponseData.zip_code);
        }

        if (TextUtils.isEmpty(mResponseData.patient_relationship_code)) {
            mEditPolicyHolder.setText("");
        } else {
            // Reverse of the mapping in onSaveAction: code "3" selects mPolicyHolderStrings[2].
            mEditPolicyHolder.setText(mPolicyHolderStrings[Integer.parseInt(mResponseData.patient_relationship_code) - 1]);
        }

        if (TextUtils.isEmpty(mResponseData.bin)) {
            mEditBin.setText("");
        } else {
            mEditBin.setText(mResponseData.bin);
        }

        if (TextUtils.isEmpty(mResponseData.pcn)) {
            mEditPcn.setText("");
        } else {
            mEditPcn.setText(mResponseData.pcn);
        }

        if (TextUtils.isEmpty(mResponseData.group_id)) {
            mEditGroupId.setText("");
        } else {
            mEditGroupId.setText(mResponseData.group_id);
        }

        if (TextUtils.isEmpty(mResponseData.member_id)) {
            mEditMemberId.setText("");
        } else {
            mEditMemberId.setText(mResponseData.member_id);
        }

        if (TextUtils.isEmpty(mResponseData.person_code)) {
            mEditPersonCode.setText("");
        } else {
            mEditPersonCode.setText(mResponseData.person_code);
        }

        // Kept so that the post-upload save and the card cancel in onActivityResult can refer to
        // the card on file.
        mInsuranceCardId = mResponseData.insurance_card_id;

        // A choice saved from an earlier visit wins. Otherwise a card id other than zero opens the
        // manual view showing its numbers, and zero opens the camera view.
        if (mIsShowingCamera != null) {
            updateSwitcherForCameraState(mIsShowingCamera);
        } else {
            if (mInsuranceCardId != 0) {
                updateSwitcherForCameraState(false);
            } else {
                updateSwitcherForCameraState(true);
            }
        }
        restore(mDimmer);
    }

    /**
     * Writes the captured bitmaps to temporary files and uploads them. On success the returned
     * card id is kept and the second save pass runs. Every callback deletes the temporary files,
     * and only the success path continues the save.
     */
    private void sendCardPhotos() {
        final Params.InsuranceCardParam param = new Params.InsuranceCardParam();
        // The front image is required for the upload; the back image is written only if one was
        // captured.
        param.front = BitmapUtils.writeBitmapToTempFile(mBitmapFront);
        if (mBitmapBack != null) {
            param.back = BitmapUtils.writeBitmapToTempFile(mBitmapBack);
        }

        // A null front file means writing the bitmap failed, so nothing is sent and the toast in
        // the else branch reports it.
        if (param.front != null) {
            ApiClient.sendInsuranceCard(param, new ResponseAware<Results.InsuranceCardResult>(this) {
                @Override
                public void onSuccess(Results.InsuranceCardResult result) {
                    // Stored before the second pass, because onSaveAction(true) sends
                    // mInsuranceCardId only when it is above zero.
                    mInsuranceCardId = result.insurance_card_id;
                    param.front.delete();
                    if (param.back != null) {
                        param.back.delete();
                    }

                    // Sends the patient details with the new card id. That call dims again, so the
                    // screen stays dimmed until the update finishes.
                    onSaveAction(true);
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    super.onFailure(statusCode, errorMessage);
                    // Upload failures clear the dimmer and leave the form as it is, so the user
                    // can submit again.
                    restore(mDimmer);
                    param.front.delete();
                    if (param.back != null) {
                        param.back.delete();
                    }
                }

                @Override
                public void onError(List<String> errors, Map<String, List<String>> errorMap, Map<String, String> errorMessages) {
                    // Upload error fields have no matching input here, so they are joined into a
                    // single toast instead of being placed on the fields.
                    super.onError(errors, errorMap, errorMessages);
                    restore(mDimmer);
                    if (errorMap != null) {
                        showToast(ErrorUtils.listMapToString(errorMap));
                    } else {
                        showToast(R.string.toast_unknown_error);
                    }
                    param.front.delete();
                    if (param.back != null) {
                        param.back.delete();
                    }
                }
            });
            dim(mDimmer);
        } else {
            showToast(R.string.toast_insuranceedit_error_occurred_preparing_photos);
            DebugUtils.log_e(FRAGMENT_TAG, "Failed to write bitmaps to files");
            if (param.front != null) {
                param.front.delete();
            }
            if (param.back != null) {
                param.back.delete();
            }
        }
    }

    /**
     * Sends one tagged analytics event per save outcome, with the success flag and the source
     * screen name.
     */
    private void sendLocalyticsEvent(boolean success, @Nullable String sourceScreenName) {
        Map<String, String> data = TagEventUtils.getAddInsuranceDataMap(success, sourceScreenName);
        RalveBexApplication.getRalveBexApplicationContext().tagEvent("Add Insurance Data", data);
    }

    /**
     * Decodes the image bytes returned by the preview and shows them on the side named by
     * ORIGINAL_REQUEST_CODE, which onActivityResult put on the preview intent and which the
     * preview's result is expected to carry back.
     */
    private void setCardImage(Intent data) {
        byte[] cardImage = data.getByteArrayExtra(CardIOActivity.EXTRA_CAPTURED_CARD_IMAGE);
        // The decoded bitmap replaces any earlier capture of the same side and is later saved in
        // onPause.
        Bitmap bmp = BitmapFactoryInstrumentation.decodeByteArray(cardImage, 0, cardImage.length);

        int origCode = data.getIntExtra("com.ralvebex.android.EXTRA.ORIGINAL_REQUEST_CODE", 0);
        if (REQUEST_SCAN_BACK == origCode) {
            mBitmapBack = bmp;
            mImageBack.setImageBitmap(mBitmapBack);
            // Child 1 of a side's switcher shows the captured image in place of the scan prompt.
            mSwitcherBack.setDisplayedChild(1);
        } else if (REQUEST_SCAN_FRONT == origCode) {
            mBitmapFront = bmp;
            mImageFront.setImageBitmap(mBitmapFront);
            mSwitcherFront.setDisplayedChild(1);
        } else {
            // A code that is neither scan code leaves both images unchanged and is only logged.
            DebugUtils.log_wtf(FRAGMENT_TAG, "INTERNAL: setCardImage, got unknown origCode " + origCode);
        }
    }

    /**
     * Every error key is either a general error, which is shown as a toast, or a server field
     * name. Field names are looked up in mEditTextMap, whose keys must match the server's field
     * names.
     */
    private void setErrors(Map<String, List<String>> errorMap) {
        for (Map.Entry<String, List<String>> entry : errorMap.entrySet()) {
            if (ErrorUtils.isGeneral(entry.getKey())) {
                // General errors have no field to show on, so show a toast instead
                showToast(R.string.toast_unknown_error);
            } else {
                // Several messages for one field are joined into a single error text on that
                // input.
                mEditTextMap.get(entry.getKey()).setError(ErrorUtils.listToString(entry.getValue()));
            }
        }
    }

    /**
     * Opened only when a front photo exists. Continue starts the upload and Cancel does nothing,
     * so nothing is sent. The dialog is stored so the back-missing warning can close it.
     */
    private void show24hDialog() {
        m24hDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_insuranceedit_please_be_aware)
                .setMessage(R.string.message_insuranceedit_may_take_24h)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCardPhotos();
                    }
                })
                .show();
    }

    /**
     * Shown only while the hosting activity is running, because creating a dialog for a finished
     * activity would fail. The title falls back to a default string when the server sends no
     * header.
     */
    private void showOnErrorDialog(String dialogTitle, String messageText) {
        if (ActivityUtils.isActivityRunning(getHostingActivity())) {
            if (dialogTitle == null) {
                dialogTitle = getString(R.string.default_insurance_setup_error_title);
            }

            // make phone numbers in the message clickable
            SpannableString s = new SpannableString(messageText);
            // Turns phone numbers in the server message into tappable links.
            Linkify.addLinks(s, Linkify.PHONE_NUMBERS);

            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

            // set title
            dialog.setTitle(dialogTitle);

            dialog.setMessage(s);

            // The message view is looked up only after show(), once the dialog's views exist.
            // Without LinkMovementMethod the linked numbers would not respond to taps.
            dialog.show();

            ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Warning for a missing back photo, opened on top of the 24-hour notice.
     */
    private void showBackMissingDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_insuranceedit_card_back_photo_missing)
                .setMessage(R.string.message_insuranceedit_back_missing_message)
                .setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK, or canceling the warning in the listener below, closes the
                        // notice as well, so no upload starts from it.
                        if (m24hDialog != null) {
                            m24hDialog.dismiss();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (m24hDialog != null) {
                            m24hDialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Shown when camera mode is submitted without a front photo; Enter manually switches to the
     * manual-entry view, and Cancel leaves camera mode.
     */
    private void showStepIncompleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_insuranceedit_step_2_not_completed)
                .setMessage(R.string.message_insuranceedit_picture_required)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.button_enter_manually, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After switching, the next submit runs validateCardManualForm instead of
                        // processCameraForm.
                        updateSwitcherForCameraState(false);
                    }
                })
                .show();
    }

    /**
     * Decides what view to display and sets {@link #mIsShowingCamera} - either step2 view with card preview or manual entry view.
     * @param showingCamera true to display camera preview, false to display manual entry view
     */
    private void updateSwitcherForCameraState(@NonNull Boolean showingCamera) {
        // Child 0 of mSwitcherStep2 is the photo step and child 1 is the manual entry form; the
        // choice is also recorded so that onPause can save it.
        mSwitcherStep2.setDisplayedChild(showingCamera ? 0 : 1);
        mIsShowingCamera = showingCamera;
    }

    /**
     * Checks every required card field instead of stopping at the first empty one, so all empty
     * fields get an error mark, and then shows a single toast.
     */
    private boolean validateCardManualForm() {
        boolean isCompleted = true;

        boolean missingValues = false;
        for (EditText editText : mRequiredInsuranceCardEditTextSet) {
            if (editText.getText().length() < 1) {
                editText.setError(getString(R.string.error_required));
                missingValues = true;
            }
        }

        if (missingValues) {
            showToast(R.string.toast_insuranceedit_insurance_card_info_missing);
            isCompleted = false;
        }
        return isCompleted;
    }

    /**
     * Same pattern as the card check, applied to the six patient fields that both save passes
     * require.
     */
    private boolean validatePatientInfoPresent() {
        boolean isCompleted = true;

        boolean missingValues = false;
        for (EditText editText : mPatientInfoEditTextSet) {
            if (editText.getText().length() < 1) {
                editText.setError(getString(R.string.error_required));
                missingValues = true;
            }
        }

        if (missingValues) {
            showToast(R.string.toast_insuranceedit_patient_info_required);
            isCompleted = false;
        }
        return isCompleted;
    }

    @Override
    public String getAnalyticsTag() {
        return "Insurance Setup";
    }

    @Override
    public int getTitleResId() {
        return R.string.title_signup_account_setup;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // look up views again from the fragment view where they are missing
        final View view = getView();
        // The dimmer is always looked up again from the current view; the image and switcher
        // references are looked up only when onDestroyView has nulled them, so a result arriving
        // after the view was rebuilt still reaches live views.
        if (view != null) {
            mDimmer = (FrameLayout) view.findViewById(R.id.dimmer);
        }

        if ((null == mImageFront) && (null != view)) {
            mImageFront = (ImageView) view.findViewById(R.id.image_card_front);
        }

        if ((null == mImageBack) && (null != view)) {
            mImageBack = (ImageView) view.findViewById(R.id.image_card_back);
        }

        if ((null == mSwitcherFront) && (null != view)) {
            mSwitcherFront = (ViewSwitcher) view.findViewById(R.id.switcher_card_front);
        }

        if ((null == mSwitcherBack) && (null != view)) {
            mSwitcherBack = (ViewSwitcher) view.findViewById(R.id.switcher_card_back);
        }

        switch (requestCode) {
            case REQUEST_SCAN_BACK:
            case REQUEST_SCAN_FRONT:
                // The dimmer set in onScanPress is cleared whatever the scanner returned.
                restore(mDimmer);

                // With live scanning suppressed, a successful capture comes back under this code.
                // The image is not used yet; it is first sent to the preview activity.
                if (CardIOActivity.RESULT_SCAN_SUPPRESSED == resultCode) {
                    if (data.hasExtra(CardIOActivity.EXTRA_CAPTURED_CARD_IMAGE)) {
                        // Copying the scanner's result intent keeps the captured image extra,
                        // which is then retargeted at the preview activity.
                        final Intent preview = new Intent(data);
                        preview.setClass(getActivity(), ScanCardPreviewActivity.class);
                        // Records which side was captured, so that setCardImage or a retake knows
                        // the side after the preview returns.
                        preview.putExtra("com.ralvebex.android.EXTRA.ORIGINAL_REQUEST_CODE", requestCode);
                        if (getHostingActivity() != null) {
                            preview.putExtra("com.ralvebex.android.EXTRA.LOGO_RES_ID", getHostingActivity().getIconRes());
                        }
                        // The preview reports back under REQUEST_PREVIEW: retake, accept, or
                        // cancel.
                        startActivityForResult(preview, REQUEST_PREVIEW);
                    } else {
                        DebugUtils.log_e(FRAGMENT_TAG, "Received intent doesn't have extra EXTRA_CAPTURED_CARD_IMAGE " + data);
                        showToast(R.string.toast_insuranceedit_card_capture_failed);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    DebugUtils.log_i(FRAGMENT_TAG, "User canceled card capture");
                    showToast(R.string.toast_insuranceedit_card_capture_canceled);
                } else {
                    DebugUtils.log_e(FRAGMENT_TAG, "Scan result code incorrect " + resultCode);
                    showToast(R.string.toast_insuranceedit_card_capture_failed);
                }

                break;
            case REQUEST_PREVIEW:
                // Retake in the preview asks to launch the camera again
                if (Activity.RESULT_FIRST_USER == resultCode) {
                    // A retake launches the scanner again for the same side, going through the
                    // permission check again.
                    onScanPress(data.getIntExtra("com.ralvebex.android.EXTRA.ORIGINAL_REQUEST_CODE", 0));
                } else if (Activity.RESULT_OK == resultCode) {
                    // RESULT_OK means the user accepted the image, which is then decoded and
                    // shown.
                    setCardImage(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    DebugUtils.log_i(FRAGMENT_TAG, "User canceled card capture");
                    showToast(R.string.toast_insuranceedit_card_capture_canceled);
                }
                break;

            case REQUEST_CONFIRMATION:
                // Result of the pending-insurance prompt. Cancel leaves the screen without the
                // discard check; any other result reveals the form and cancels the card on file
                // before refreshing the fields.
                if (Activity.RESULT_CANCELED == resultCode) {
                    // Prompt canceled, go back to previous screen
                    mIgnoreChangesCheck = true;
                    getActivity().onBackPressed();
                } else {
                    // Shows the content that stayed invisible while the prompt was open and turns
                    // hint toasts back on.
                    mainContentView.setVisibility(View.VISIBLE);
                    mIgnoreFocusGained = false;

                    dim(mDimmer);
                    // Cancels the card id from the loaded settings; on success refreshData fills
                    // the fields and clears the dimmer, and on error or failure only the dimmer is
                    // cleared.
                    ApiClient.cancelInsuranceCard(mResponseData.insurance_card_id, new ResponseAware<Results.GenericResult>(this) {
                        @Override
                        public void onSuccess(Results.GenericResult result) {
                            refreshData();
                        }

                        @Override
                        public void onError(List<String> errors, Map<String, List<String>> errorMap, Map<String, String> errorMessages) {
                            super.onError(errors, errorMap, errorMessages);
                            restore(mDimmer);
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMessage) {
                            super.onFailure(statusCode, errorMessage);
                            restore(mDimmer);
                        }
                    });
                }
                break;

                default:
                    break;
        }

        // The superclass still receives every result, including the ones handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        boolean someDataChanged = false;
        // Both flags skip the check: one is set after the user confirms discarding, the other
        // before programmatic navigation.
        if (!mDiscardChanges && !mIgnoreChangesCheck) {
            // When the server returned any non-empty value, each field is compared with the value
            // it was filled from. When the server returned nothing, any non-empty field counts as
            // an edit.
            if (mResponseData != null &&
                    (!TextUtils.isEmpty(mResponseData.first_name)
                            || !TextUtils.isEmpty(mResponseData.last_name)
                            || !TextUtils.isEmpty(mResponseData.birth_date)
                            || !TextUtils.isEmpty(mResponseData.gender)
                            || !TextUtils.isEmpty(mResponseData.zip_code)
                            || !TextUtils.isEmpty(mResponseData.patient_relationship_code)
                            || !TextUtils.isEmpty(mResponseData.bin)
                            || !TextUtils.isEmpty(mResponseData.pcn)
                            || !TextUtils.isEmpty(mResponseData.group_id)
                            || !TextUtils.isEmpty(mResponseData.member_id)
                            || !TextUtils.isEmpty(mResponseData.person_code)))
            {
                // equalsNullAsEmpty treats a missing server value and an empty field as equal, so
                // untouched blank fields do not count as edits.
                someDataChanged = !EditTextUtils.equalsNullAsEmpty(mEditFirstName.getText(), mResponseData.first_name)
                                || !EditTextUtils.equalsNullAsEmpty(mEditLastName.getText(), mResponseData.last_name)
                                || !EditTextUtils.equalsNullAsEmpty(mEditGender.getText(), mResponseData.gender)
                                || !EditTextUtils.equalsNullAsEmpty(mEditDob.getText(), DateUtils.getEditTextFormattedDate(mResponseData.birth_date))
                                || !EditTextUtils.equalsNullAsEmpty(mEditZipCode.getText(), mResponseData.zip_code)
                                || !TextUtils.equals(mEditPolicyHolder.getText(), TextUtils.isEmpty(mResponseData.patient_relationship_code) ? "" : mPolicyHolderStrings[Integer.parseInt(mResponseData.patient_relationship_code) - 1])
                                || !EditTextUtils.equalsNullAsEmpty(mEditBin.getText(), mResponseData.bin)
                                || !EditTextUtils.equalsNullAsEmpty(mEditPcn.getText(), mResponseData.pcn)
                                || !EditTextUtils.equalsNullAsEmpty(mEditGroupId.getText(), mResponseData.group_id)
                                || !EditTextUtils.equalsNullAsEmpty(mEditMemberId.getText(), mResponseData.member_id)
                                || !EditTextUtils.equalsNullAsEmpty(mEditPersonCode.getText(), mResponseData.person_code);
            } else if (!TextUtils.isEmpty(mEditFirstName.getText())
                            || !TextUtils.isEmpty(mEditLastName.getText())
                            || !TextUtils.isEmpty(mEditDob.getText())
                            || !TextUtils.isEmpty(mEditGender.getText())
                            || !TextUtils.isEmpty(mEditZipCode.getText())
                            || !TextUtils.isEmpty(mEditPolicyHolder.getText())
                            || !TextUtils.isEmpty(mEditBin.getText())
                            || !TextUtils.isEmpty(mEditPcn.getText())
                            || !TextUtils.isEmpty(mEditGroupId.getText())
                            || !TextUtils.isEmpty(mEditMemberId.getText())
                            || !TextUtils.isEmpty(mEditPersonCode.getText())) {
                someDataChanged = true;
            }

            if (someDataChanged) {
                // Asks before discarding edits. Confirming sets mDiscardChanges and sends the back
                // press to the host again, and this time the check is skipped, so navigation
                // continues.
                RalveBexConfirmationFragment f = RalveBexConfirmationFragment.newInstance(getString(R.string.label_insurance_changes_discard), getString(R.string.button_ok), getString(R.string.button_cancel));
                f.setOnConfirmationListener(new RalveBexConfirmationFragment.OnConfirmationListener() {
                    @Override
                    public void onConfirmation() {
                        mDiscardChanges = true;
                        final FragmentsStackHostingActivity hostingActivityAccessor = getHostingActivity();
                        if (hostingActivityAccessor != null) {
                            // Hint toasts are suppressed while the screen goes away, so focus
                            // moving during the transition shows none.
                            mIgnoreFocusGained = true;
                            hostingActivityAccessor.onBackPressed();
                        }
                    }
                });
                f.show(getActivity().getSupportFragmentManager(), "confirm_discard_changes");
            } else {
                // Nothing changed, so back proceeds at once with hint toasts suppressed.
                mIgnoreFocusGained = true;
            }
        }

        return someDataChanged;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mRequiresMainStart = args.getBoolean("com.ralvebex.android.EXTRA.MAIN_STARTED");
        mShowConfirmation = args.getBoolean("com.ralvebex.android.EXTRA.SHOW_CONFIRMATION");
        // Both flags come from one argument, so only pop-on-success screens load the existing
        // settings.
        mLoadData = mPopOnSuccess = args.getBoolean("com.ralvebex.android.EXTRA.POP_ON_SUCCESS");
        mAutoselectNextFieldFromSpinner = args.getBoolean("com.ralvebex.android.EXTRA.IS_INITIAL_SETUP", false);
        mSourceScreenName = args.getString("com.ralvebex.android.EXTRA.SOURCE_SCREEN");
        setHasOptionsMenu(true);

        // Restoring the response here lets onCreateView skip the network load; the field texts and
        // images are applied later, in onResume, once the views exist.
        Bundle storedState = args.getBundle(SAVED_INSTANCE_STATE);
        if (storedState != null) {
            mSavedInstanceState = storedState;
            mResponseData = (Results.InsuranceSettingsResult) mSavedInstanceState.getSerializable(RESPONSE_DATA_KEY);

            if (mSavedInstanceState.containsKey(SHOWING_CAMERA_KEY)) {
                mIsShowingCamera = mSavedInstanceState.getBoolean(SHOWING_CAMERA_KEY);
            }

            // Suppresses hint toasts while restored values are applied; onResume clears it.
            mIgnoreFocusGained = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the host put in the menu before inflating this screen's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_security, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, wires every input and button, and starts the settings load when needed.
        // Field contents are filled later by refreshData or onResume.
        final View view = inflater.inflate(R.layout.fragment_insurance_edit, container, false);

        mDimmer = (FrameLayout) view.findViewById(R.id.dimmer);

        // Starts undimmed; a load or a scan dims it again as needed.
        restore(mDimmer);
        mainContentView = view.findViewById(R.id.layout_content);

        DebugUtils.setDebugContentDescription((TextView) view.findViewById(R.id.label_insuranceedit_step1), "label_insuranceedit_step_1");
        DebugUtils.setDebugContentDescription((TextView) view.findViewById(R.id.label_insuranceedit_patient_info), "label_insuranceedit_patient_info");
        DebugUtils.setDebugContentDescription((TextView) view.findViewById(R.id.label_insuranceedit_enter_your_insurance_info), "label_insuranceedit_enter_your_insurance_info");
        DebugUtils.setDebugContentDescription((TextView) view.findViewById(R.id.label_insuranceedit_step2), "label_insuranceedit_step_2");
        DebugUtils.setDebugContentDescription((TextView) view.findViewById(R.id.label_insuranceedit_insurance_card), "label_insuranceedit_insurance_card");

        final TextView labelEditFirstName = (TextView) view.findViewById(R.id.label_edit_first_name);
        final TextView labelEditLastName = (TextView) view.findViewById(R.id.label_edit_last_name);
        final TextView labelEditDob = (TextView) view.findViewById(R.id.label_edit_dob);
        final TextView labelEditGender = (TextView) view.findViewById(R.id.label_edit_gender);
        final TextView labelEditZip = (TextView) view.findViewById(R.id.label_edit_zip);
        final TextView labelEditPolicyHolder = (TextView) view.findViewById(R.id.label_edit_policy_holder);
        final TextView labelEditBin = (TextView) view.findViewById(R.id.label_edit_bin);
        final TextView labelEditPcn = (TextView) view.findViewById(R.id.label_edit_pcn);
        final TextView labelEditGroup = (TextView) view.findViewById(R.id.label_edit_group);
        final TextView labelEditMember = (TextView) view.findViewById(R.id.label_edit_member);
        final TextView labelEditPersonCode = (TextView) view.findViewById(R.id.label_edit_person_code);

        DebugUtils.setDebugContentDescription(labelEditFirstName, "label_insuranceedit_edit_text");
        DebugUtils.setDebugContentDescription(labelEditLastName, "label_insuranceedit_edit_text");
        DebugUtils.setDebugContentDescription(labelEditDob, "label_insuranceedit_edit_text");
        DebugUtils.setDebugContentDescription(labelEditGender, "label_insuranceedit_edit_text");
        DebugUtils.setDebugContentDescription(labelEditZip, "label_insuranceedit_edit_text");
        DebugUtils.setDebugContentDescription(labelEditPolicyHolder, "label_insuranceedit_edit_text");
        DebugUtils.setDebugContentDescription(labelEditBin, "label_insuranceedit_edit_text");
        DebugUtils.setDebugContentDescription(labelEditPcn, "label_insuranceedit_edit_text");
        DebugUtils.setDebugContentDescription(labelEditGroup, "label_insuranceedit_edit_text");
        DebugUtils.setDebugContentDescription(labelEditMember, "label_insuranceedit_edit_text");
        DebugUtils.setDebugContentDescription(labelEditPersonCode, "label_insuranceedit_edit_text");

        mEditFirstName = findEditTextById(view, R.id.edit_first_name);
        mEditLastName = findEditTextById(view, R.id.edit_last_name);
        mEditDob = findEditTextById(view, R.id.edit_dob);
        mEditGender = findEditTextById(view, R.id.edit_gender);
        mEditZipCode = findEditTextById(view, R.id.edit_zip);
        mEditPolicyHolder = findEditTextById(view, R.id.edit_policy_holder);
        mEditBin = findEditTextById(view, R.id.edit_bin);
        mEditPcn = findEditTextById(view, R.id.edit_pcn);
        mEditGroupId = findEditTextById(view, R.id.edit_group);
        mEditMemberId = findEditTextById(view, R.id.edit_member);
        mEditPersonCode = findEditTextById(view, R.id.edit_person_code);

        DebugUtils.setDebugContentDescription(mEditFirstName, "edit_first_name");
        DebugUtils.setDebugContentDescription(mEditLastName, "edit_last_name");
        DebugUtils.setDebugContentDescription(mEditDob, "edit_birth_date");
        DebugUtils.setDebugContentDescription(mEditGender, "edit_gender");
        DebugUtils.setDebugContentDescription(mEditZipCode, "edit_zip_code");
        DebugUtils.setDebugContentDescription(mEditPolicyHolder, "edit_patient_relationship_code");
        DebugUtils.setDebugContentDescription(mEditBin, "edit_bin");
        DebugUtils.setDebugContentDescription(mEditPcn, "edit_pcn");
        DebugUtils.setDebugContentDescription(mEditGroupId, "edit_group");
        DebugUtils.setDebugContentDescription(mEditMemberId, "edit_member_id");
        DebugUtils.setDebugContentDescription(mEditPersonCode, "edit_person_code");

        mEditPcn.setHint(R.string.label_if_on_your_card);
        mEditPersonCode.setHint(R.string.label_if_on_your_card);
        mEditGroupId.setHint(R.string.label_if_on_your_card);
        // Loaded before any code that maps relationship codes to labels; refreshData, onSaveAction
        // and onBackPressed all index into it.
        mPolicyHolderStrings = getResources().getStringArray(R.array.policy_holder_array);

        mSwitcherStep2 = (ViewSwitcher) view.findViewById(R.id.switcher);

        // Load insurance settings from the server unless already available
        if (mLoadData && mResponseData == null) {
            // The form stays hidden until the load finishes, so empty fields are not shown before
            // the server values arrive. processOnGetInsuranceSuccess or the failure paths make it
            // visible again.
            dim(mDimmer);
            mainContentView.setVisibility(View.INVISIBLE);
            ApiClient.getInsuranceSettings(new ResponseAware<Results.InsuranceSettingsResult>(this) {
                @Override
                public void onSuccess(Results.InsuranceSettingsResult result) {
                    processOnGetInsuranceSuccess(result);
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    super.onFailure(statusCode, errorMessage);
                    mainContentView.setVisibility(View.VISIBLE);
                    restore(mDimmer);
                }

                @Override
                public void onError(List<String> errors, Map<String, List<String>> errorMap, Map<String, String> errorMessages) {
                    super.onError(errors, errorMap, errorMessages);
                    mainContentView.setVisibility(View.VISIBLE);
                    restore(mDimmer);
                }
            });
        }

        if (mLoadData) {
            // The remove option appears only in the loading mode and only when the preferences say
            // insurance is set up, also with a restored response.
            if (PreferencesHelper.hasInsurance()) {
                // A reused layout block; its chevron is hidden and its button is relabeled as the
                // remove action.
                final View layoutButtonRed = view.findViewById(R.id.button_delete);
                layoutButtonRed.setVisibility(View.VISIBLE);
                DebugUtils.setDebugContentDescription(layoutButtonRed, "layout_button_red");

                View chevron = findChevronViewById(view, R.id.button_delete);
                chevron.setVisibility(View.GONE);

                Button delete = findButtonById(view, R.id.button_delete);
                delete.setText(R.string.label_remove_insurance);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RalveBexConfirmationFragment f = RalveBexConfirmationFragment.newInstance(getString(R.string.label_delete_insurance), getString(R.string.button_delete), getString(R.string.button_cancel));
                        f.setOnConfirmationListener(new RalveBexConfirmationFragment.OnConfirmationListener() {
                            @Override
                            public void onConfirmation() {
                                // Removal runs only after the confirmation dialog; on success the
                                // stored insurance status is reset and nextScreen leaves with the
                                // removed toast.
                                dim(mDimmer);
                                ApiClient.deleteInsuranceSettings(new ResponseAware<Results.InsuranceSettingsResult>(InsuranceEditFragment.this) {
                                    @Override
                                    public void onSuccess(Results.InsuranceSettingsResult result) {
                                        // Reset the stored insurance status
                                        PreferencesHelper.setInsuranceStatus(null);
                                        restore(mDimmer);
                                        // isRemoving true switches the confirmation toast to the
                                        // removed message; navigation is the same as after a save.
                                        nextScreen(true, true);
                                    }

                                    @Override
                                    public void onError(List<String> errors, Map<String, List<String>> errorMap, Map<String, String> errorMessages) {
                                        super.onError(errors, errorMap, errorMessages);
                                        restore(mDimmer);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String errorMessage) {
                                        super.onFailure(statusCode, errorMessage);
                                        restore(mDimmer);
                                    }
                                });
                            }
                        });
                        f.show(getActivity().getSupportFragmentManager(), "confirm_delete_insurance");
                    }
                });
            }
        }

        // Filled on every view creation; onDestroyView clears the sets so that the old view's
        // inputs do not remain in them.
        mPatientInfoEditTextSet.add(mEditFirstName);
        mPatientInfoEditTextSet.add(mEditLastName);
        mPatientInfoEditTextSet.add(mEditDob);
        mPatientInfoEditTextSet.add(mEditGender);
        mPatientInfoEditTextSet.add(mEditZipCode);
        mPatientInfoEditTextSet.add(mEditPolicyHolder);

        // Only BIN and member ID are required in manual mode. PCN, group and person code get a
        // leave-blank hint instead.
        mRequiredInsuranceCardEditTextSet.add(mEditBin);
        mRequiredInsuranceCardEditTextSet.add(mEditMemberId);

        // Keys are the server's field names, so setErrors can route an error for "member_id" to
        // the member input.
        mEditTextMap.put("first_name", mEditFirstName);
        mEditTextMap.put("last_name", mEditLastName);
        mEditTextMap.put("birth_date", mEditDob);
        mEditTextMap.put("gender", mEditGender);
        mEditTextMap.put("zip_code", mEditZipCode);
        mEditTextMap.put("patient_relationship_code", mEditPolicyHolder);
        mEditTextMap.put("bin", mEditBin);
        mEditTextMap.put("pcn", mEditPcn);
        mEditTextMap.put("group_id", mEditGroupId);
        mEditTextMap.put("member_id", mEditMemberId);
        mEditTextMap.put("person_code", mEditPersonCode);

        // Hint shown when an empty field gains focus; every input in mEditTextMap has an entry, so
        // the lookup in the listener finds a message.
        final SimpleArrayMap<View, Integer> toastMap = new SimpleArrayMap<>();
        toastMap.put(mEditFirstName, R.string.toast_insuranceedit_enter_first_name);
        toastMap.put(mEditLastName, R.string.toast_insuranceedit_enter_last_name);
        toastMap.put(mEditDob, R.string.toast_insuranceedit_select_date_of_birth);
        toastMap.put(mEditGender, R.string.toast_insuranceedit_select_gender);
        toastMap.put(mEditZipCode, R.string.toast_insuranceedit_select_zip_code);
        toastMap.put(mEditPolicyHolder, R.string.toast_insuranceedit_select_policy_holder);
        toastMap.put(mEditBin, R.string.toast_insuranceedit_enter_6_digit_bin);
        toastMap.put(mEditPcn, R.string.toast_insuranceedit_leave_blank_if);
        toastMap.put(mEditGroupId, R.string.toast_insuranceedit_leave_blank_if);
        toastMap.put(mEditMemberId, R.string.toast_insuranceedit_enter_member_id);
        toastMap.put(mEditPersonCode, R.string.toast_insuranceedit_leave_blank_if);
        final View.OnFocusChangeListener mandatoryListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hints appear only on focus gained by the user's own navigation, not during
                // restores or visibility changes, and only while the field is still empty.
                if (hasFocus && !mIgnoreFocusGained) {
                    if (!(v instanceof EditText) || ((EditText) v).getText().length() <= 0) {
                        showToast(toastMap.get(v).intValue());
                    }
                }
            }
        };

        // One shared listener for all eleven inputs; it finds the message for each input in
        // toastMap.
        for (EditText editText : mEditTextMap.values()) {
            editText.setOnFocusChangeListener(mandatoryListener);
        }

        EditTextUtils.setMaxLength(mEditFirstName, getResources().getInteger(R.integer.first_name_max_length));
        EditTextUtils.setMaxLength(mEditLastName, getResources().getInteger(R.integer.last_name_max_length));
        // Date of birth and the two spinner fields are filled through pickers; with the
        // initial-setup flag, a pick moves on to the next field.
        EditTextUtils.setupDateOfBirth(mEditDob, getActivity(), mAutoselectNextFieldFromSpinner);
        EditTextUtils.setupSpinner(mEditGender, R.string.toast_insuranceedit_select_gender, getResources().getStringArray(R.array.gender_array), getActivity(), mAutoselectNextFieldFromSpinner);
        EditTextUtils.setInputTypeNumbers(mEditZipCode);
        EditTextUtils.setMaxLength(mEditZipCode, getResources().getInteger(R.integer.zip_max_length));
        EditTextUtils.setupSpinner(mEditPolicyHolder, R.string.toast_insuranceedit_select_policy_holder, mPolicyHolderStrings, getActivity(), mAutoselectNextFieldFromSpinner);
        EditTextUtils.setInputTypeNumbers(mEditBin);
        EditTextUtils.setMaxLength(mEditBin, getResources().getInteger(R.integer.bin_max_length));
        EditTextUtils.setMaxLength(mEditPcn, getResources().getInteger(R.integer.pcn_max_length));
        EditTextUtils.addTextChangedErrorClearer(mEditPcn);
        EditTextUtils.setMaxLength(mEditGroupId, getResources().getInteger(R.integer.group_max_length));
        EditTextUtils.addTextChangedErrorClearer(mEditGroupId);
        EditTextUtils.setMaxLength(mEditMemberId, getResources().getInteger(R.integer.memberid_max_length));
        EditTextUtils.addTextChangedErrorClearer(mEditMemberId);
        EditTextUtils.setInputTypeNumbers(mEditPersonCode);
        EditTextUtils.setMaxLength(mEditPersonCode, getResources().getInteger(R.integer.person_code_max_length));
        // The last field shows a Done key that submits the form, the same as the submit button.
        mEditPersonCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditPersonCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSaveAction();
                // Returning false lets the keyboard's default Done handling run after the save
                // starts.
                return false;
            }
        });

        // Each info button tags which help topic was opened and then opens the matching help page
        // in a web view.
        final ImageButton infoPatient = (ImageButton) view.findViewById(R.id.button_info_step1);
        DebugUtils.setDebugContentDescription(infoPatient, "button_info");

        infoPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RalveBexApplication.getRalveBexApplicationContext().tagEvent("Info Button",
                        TagEventUtils.getInfoButtonPressedMap("Insurance Setup (Patient Info)"));
                Interaction.startWebViewActivity(getActivity(),
                        "https://api.pharmahelp.example/v0/web/help_patient_info");
            }
        });

        final ImageButton infoHelp = (ImageButton) view.findViewById(R.id.button_info_step2);
        DebugUtils.setDebugContentDescription(infoHelp, "button_info");

        infoHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RalveBexApplication.getRalveBexApplicationContext().tagEvent("Info Button",
                        TagEventUtils.getInfoButtonPressedMap("Insurance Setup (Help)"));
                Interaction.startWebViewActivity(getActivity(),
                        "https://api.pharmahelp.example/v0/web/help_insurance");
            }
        });

        final ImageButton infoPhotos = (ImageButton) view.findViewById(R.id.button_info_process_time);
        DebugUtils.setDebugContentDescription(infoPhotos, "button_info");

        infoPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RalveBexApplication.getRalveBexApplicationContext().tagEvent("Info Button",
                        TagEventUtils.getInfoButtonPressedMap("Insurance Setup (Photos)"));
                Interaction.startWebViewActivity(getActivity(),
                        "https://api.pharmahelp.example/v0/web/help_insurance_processing");
            }
        });

        final Button cameraButton = (Button) view.findViewById(R.id.button_camera);
        DebugUtils.setDebugContentDescription(cameraButton, "button_camera");

        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera and manual buttons only switch mSwitcherStep2; nothing already
                // entered or captured is cleared.
                updateSwitcherForCameraState(true);
            }
        });

        final Button manualButton = (Button) view.findViewById(R.id.button_manual);
        DebugUtils.setDebugContentDescription(manualButton, "button_manual");

        manualButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateSwitcherForCameraState(false);
            }
        });

        // Submit runs the first save pass.
        Button save = findButtonById(view, R.id.button_save);
        DebugUtils.setDebugContentDescription(save, "layout_button_green");
        save.setText(R.string.button_submit);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveAction();
            }
        });

        // Tapping either card side starts a scan with that side's request code; onActivityResult
        // uses the code to place the image.
        mSwitcherFront = (ViewSwitcher) view.findViewById(R.id.switcher_card_front);
        DebugUtils.setDebugContentDescription(mSwitcherFront, "switcher_card_front");

        mSwitcherFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanPress(REQUEST_SCAN_FRONT);
            }
        });

        mSwitcherBack = (ViewSwitcher) view.findViewById(R.id.switcher_card_back);
        DebugUtils.setDebugContentDescription(mSwitcherBack, "switcher_card_back");

        mSwitcherBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanPress(REQUEST_SCAN_BACK);
            }
        });

        // Image views that show the captured bitmaps; onResume and setCardImage put images into
        // them.
        mImageFront = (ImageView) view.findViewById(R.id.image_card_front);
        DebugUtils.setDebugContentDescription(mImageFront, "image_card_front");

        mImageBack = (ImageView) view.findViewById(R.id.image_card_back);
        DebugUtils.setDebugContentDescription(mImageBack, "image_card_back");

        return view;
    }

    @Override
    public void onDestroyView() {
        // These collections hold EditText instances; onCreateView adds the new ones, and without
        // clearing, the old inputs would stay in the validation sets.
        mEditTextMap.clear();
        mPatientInfoEditTextSet.clear();
        mRequiredInsuranceCardEditTextSet.clear();
        mainContentView = null;
        mSwitcherStep2 = null;
        mSwitcherFront = null;
        mSwitcherBack = null;
        mImageFront = null;
        mImageBack = null;
        mEditFirstName = null;
        mEditLastName = null;
        mEditDob = null;
        mEditGender = null;
        mEditZipCode = null;
        mEditPolicyHolder = null;
        mEditBin = null;
        mEditPcn = null;
        mEditGroupId = null;
        mEditMemberId = null;
        mEditPersonCode = null;
        mDimmer = null;

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared menu handler gets the first chance at the item, then the superclass.
        return (mOptionsMenuHandler.onOptionsItemSelected(item, this) || super.onOptionsItemSelected(item));
    }

    @Override
    public void onPause() {
        // Saves the entered data into the arguments, so it survives the fragment leaving the
        // screen and is applied again by onCreate and onResume.
        super.onPause();
        Bundle args = getArguments();

        // Stores the entered fields in the arguments when moving away from the fragment
        // Nothing is stored while data is still being loaded from the server
        if (mResponseData != null || !mLoadData) {
            // A fresh bundle replaces any earlier one, so a field the user emptied is left out and
            // comes back empty.
            Bundle storedState = new Bundle();
            if (mResponseData != null) {
                // Forwarding response to store it
                storedState.putSerializable(RESPONSE_DATA_KEY, mResponseData);
            }

            // Each field is stored only when non-empty; putStringFromBundleIntoTextView turns a
            // missing key back into empty text.
            if (!TextUtils.isEmpty(mEditFirstName.getText())) {
                storedState.putCharSequence(FIRST_NAME_KEY, mEditFirstName.getText());
            }

            if (!TextUtils.isEmpty(mEditLastName.getText())) {
                storedState.putCharSequence(LAST_NAME_KEY, mEditLastName.getText());
            }

            if (!TextUtils.isEmpty(mEditDob.getText())) {
                storedState.putCharSequence(DATE_OF_BIRTH_KEY, mEditDob.getText());
            }

            if (!TextUtils.isEmpty(mEditGender.getText())) {
                storedState.putCharSequence(GENDER_KEY, mEditGender.getText());
            }

            if (!TextUtils.isEmpty(mEditZipCode.getText())) {
                storedState.putCharSequence(ZIP_KEY, mEditZipCode.getText());
            }

            if (!TextUtils.isEmpty(mEditPolicyHolder.getText())) {
                storedState.putCharSequence(POLICYHOLDER_KEY, mEditPolicyHolder.getText());
            }

            if (!TextUtils.isEmpty(mEditBin.getText())) {
                storedState.putCharSequence(BIN_KEY, mEditBin.getText());
            }

            if (!TextUtils.isEmpty(mEditPcn.getText())) {
                storedState.putCharSequence(PCN_KEY, mEditPcn.getText());
            }

            if (!TextUtils.isEmpty(mEditGroupId.getText())) {
                storedState.putCharSequence(GROUP_ID_KEY, mEditGroupId.getText());
            }

            if (!TextUtils.isEmpty(mEditMemberId.getText())) {
                storedState.putCharSequence(MEMBER_ID_KEY, mEditMemberId.getText());
            }

            if (!TextUtils.isEmpty(mEditPersonCode.getText())) {
                storedState.putCharSequence(PERSON_CODE_KEY, mEditPersonCode.getText());
            }

            // The bitmaps are stored as Parcelables; a restore brings back both sides and their
            // switchers.
            if (mBitmapFront != null) {
                storedState.putParcelable(BITMAP_FRONT_KEY, mBitmapFront);
            }

            if (mBitmapBack != null) {
                storedState.putParcelable(BITMAP_BACK_KEY, mBitmapBack);
            }

            // Stored only once a choice exists, so a restore keeps null and refreshData decides
            // again.
            if (mIsShowingCamera != null) {
                storedState.putBoolean(SHOWING_CAMERA_KEY, mIsShowingCamera);
            }

            // Written into the fragment arguments, not into an onSaveInstanceState bundle.
            args.putBundle(SAVED_INSTANCE_STATE, storedState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case Interaction.PERMISSION_CAMERA_REQUEST_CODE:  {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    onScanPress(mPendingCameraButtonPress);
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        // Turns hint toasts back on, tags the screen, then applies any stored state once.
        super.onResume();
        mIgnoreFocusGained = false;

        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());

        if (mSavedInstanceState != null) {
            // Text is restored only when the response is also available or no load is needed;
            // otherwise the load started in onCreateView fills the fields.
            if (mResponseData != null || !mLoadData) {
                // Restores the entered fields when returning to this fragment
                if (mResponseData != null) {
                    // Applies the stored response first through the normal path. Because
                    // mSavedInstanceState is still set, no pending prompt opens, and refreshData
                    // fills the fields before the saved edits below overwrite them.
                    processOnGetInsuranceSuccess(mResponseData);
                }

                // The saved text wins over the server values; for example, a first name edited
                // before leaving comes back as edited, not as the server value.
                putStringFromBundleIntoTextView(FIRST_NAME_KEY, mSavedInstanceState, mEditFirstName);
                putStringFromBundleIntoTextView(LAST_NAME_KEY, mSavedInstanceState, mEditLastName);
                putStringFromBundleIntoTextView(GENDER_KEY, mSavedInstanceState, mEditGender);
                putStringFromBundleIntoTextView(DATE_OF_BIRTH_KEY, mSavedInstanceState, mEditDob);
                putStringFromBundleIntoTextView(ZIP_KEY, mSavedInstanceState, mEditZipCode);
                putStringFromBundleIntoTextView(POLICYHOLDER_KEY, mSavedInstanceState, mEditPolicyHolder);
                putStringFromBundleIntoTextView(BIN_KEY, mSavedInstanceState, mEditBin);
                putStringFromBundleIntoTextView(PCN_KEY, mSavedInstanceState, mEditPcn);
                putStringFromBundleIntoTextView(GROUP_ID_KEY, mSavedInstanceState, mEditGroupId);
                putStringFromBundleIntoTextView(MEMBER_ID_KEY, mSavedInstanceState, mEditMemberId);
                putStringFromBundleIntoTextView(PERSON_CODE_KEY, mSavedInstanceState, mEditPersonCode);
            }

            // A bitmap from the bundle replaces the one in the field. When the bundle has none, a
            // bitmap still held in the field is shown again, because onDestroyView does not clear
            // it.
            Bitmap parcelableBitmapFront = mSavedInstanceState.getParcelable(BITMAP_FRONT_KEY);
            if (parcelableBitmapFront != null) {
                mBitmapFront = parcelableBitmapFront;
            }

            if (mBitmapFront != null) {
                mImageFront.setImageBitmap(mBitmapFront);
                mSwitcherFront.setDisplayedChild(1);
            }

            Bitmap parcelableBitmapBack = mSavedInstanceState.getParcelable(BITMAP_BACK_KEY);
            if (parcelableBitmapBack != null) {
                mBitmapBack = parcelableBitmapBack;
            }

            if (mBitmapBack != null) {
                mImageBack.setImageBitmap(mBitmapBack);
                mSwitcherBack.setDisplayedChild(1);
            }

            // Applied last, so the saved camera/manual choice overrides the one refreshData picked
            // from the card id.
            if (mSavedInstanceState.containsKey(SHOWING_CAMERA_KEY)) {
                mIsShowingCamera = mSavedInstanceState.getBoolean(SHOWING_CAMERA_KEY);
                updateSwitcherForCameraState(mIsShowingCamera);
            }

            // Cleared so the restore runs only once, and so later loads may open the pending
            // prompt again.
            mSavedInstanceState = null;
        }
    }
}
