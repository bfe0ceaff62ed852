package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.ErrorUtils;
import com.ralvebex.android.utils.TagEventUtils;

import java.util.List;
import java.util.Map;

/**
 * Fragment class responsible for presenting the UI and logic required to recover the password for an existing
 * user. The email address entered by the user is sent with {@link ApiClient#sendPasswordReset}, and any error
 * messages returned are shown on the email input.
 */
public class PasswordRecoveryFragment extends HostingActivityAccessorFragment {

    // Data members
    @Nullable private EditText mInputEmail;
    @Nullable private FrameLayout mDimmer;

    // Constant members
    public static final String FRAGMENT_TAG = "PasswordRecoveryFragment";

    /**
     * Create a new instance of this Fragment and return it to the caller.
     *
     * @return The new instance of this Fragment created.
     */
    public static PasswordRecoveryFragment newInstance() {

        // Create new instance for this fragment's data to be bundled to and attach arguments bundle
        PasswordRecoveryFragment fragment = new PasswordRecoveryFragment();
        // An empty bundle is attached so getArguments() never returns null for this fragment.
        fragment.setArguments(new Bundle());

        // Return the new instance that was created
        return fragment;
    }

    /**
     * Method that gets the email to recover password for, but verifies it is not empty first and displays an
     * error if it is, otherwise performs password recovery and displays success or failure UI accordingly.
     */
    private void recoverPassword() {

        // Verify we have input before attempting to recover password from API
        if (mInputEmail == null || mInputEmail.getText().length() > 0) {

            // Every callback below restores the dimmer
            dim(mDimmer);

            // Call the method to send the password recovery request and use anonymous class to implement callback
            ApiClient.sendPasswordReset((mInputEmail != null) ? mInputEmail.getText().toString() : "",
                                new ResponseAware<Results.GenericResultWithErrorsList>(this) {

                                    @Override
                                    public void onError(List<String> errors, Map<String, List<String>> fieldErrors,
                                                                                    Map<String, String> messages) {
                                        super.onError(errors, fieldErrors, messages);
                                        restore(mDimmer);
                                        // The request can finish after onDestroyView has cleared
                                        // mInputEmail, so error text is set only while the input
                                        // still exists and the server sent a message list.
                                        if (errors != null && null != mInputEmail) {
                                            mInputEmail.setError(ErrorUtils.listToString(errors));
                                        }
                                    }

                                    // A transport failure only restores the dimmer. No message is
                                    // set on the email input.
                                    @Override
                                    public void onFailure(int code, String error) {
                                        super.onFailure(code, error);
                                        restore(mDimmer);
                                    }

                                    @Override
                                    public void onSuccess(Results.GenericResultWithErrorsList result) {
                                        // The event name matches getAnalyticsTag(), so the screen
                                        // tag and the success event share one label.
                                        RalveBexApplication
                                                        .getRalveBexApplicationContext()
                                                        .tagEvent(
                                                                        "Recover Password",
                                                                        TagEventUtils
                                                                                        .getRecoverPasswordMap("Recover"));

                                        // Handle the result and perform any required UI actions here
                                        restore(mDimmer);
                                        // The toast is shown before the fragment is popped, while
                                        // this fragment is still current.
                                        showToast(R.string.toast_signin_a_forgot_password_e_mail_has_been_sent_);

                                        // Navigate back from this view
                                        popCurrentFragment();
                                    }
                                });
        } else {

            // Set the error for the invalid email
            mInputEmail.setError(getString(R.string.label_email_is_not_valid));
        }
    }

    @Override
    public String getAnalyticsTag() {
        return "Recover Password";
    }

    @Override
    public int getTitleResId() {
        return R.string.title_recover_password;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                    @Nullable Bundle savedInstanceState) {

        // Inflate the main layout for this fragment's view
        View view = inflater.inflate(R.layout.fragment_password_recovery, container, false);

        // Find the dimmer view and initialize to off
        mDimmer = (FrameLayout) view.findViewById(R.id.dimmer);
        // The dimmer starts in its restored state each time the view is built.
        restore(mDimmer);

        // Get references to all the views and controls we need to set on the UI
        mInputEmail = (EditText) view.findViewById(R.id.edit_email);
        // If the layout lacks edit_email and assertions are off, the calls below dereference null.
        assert (null != mInputEmail) : "Error creating view for Password Recovery Fragment, Email Input view unexpectedly null";
        DebugUtils.setDebugContentDescription(mInputEmail, "edit_email");
        Button button = findButtonById(view, R.id.button_recover);
        DebugUtils.setDebugContentDescription(button, "layout_button_green");
        button.setText(R.string.button_recover);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                recoverPassword();
            }
        });

        mInputEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Any editor action starts recovery, whatever its actionId. Returning false leaves
                // the action unconsumed, so the keyboard's default handling still runs.
                recoverPassword();
                return false;
            }
        });

        // Return the fragment's root view that we created
        return view;
    }

    @Override
    public void onDestroyView() {

        // Clear any view references that might cause memory leaks
        mInputEmail = null;
        // Callbacks from a pending request check these fields for null, so clearing them here
        // keeps late responses away from a destroyed view.
        mDimmer = null;

        // Complete view destruction per base class
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        // Resume base functionality, then perform post-resume tasks
        super.onResume();
        // This runs on every resume, so coming back to this screen records the screen view again.
        RalveBexApplication
                        .getRalveBexApplicationContext()
                        .tagScreen(getAnalyticsTag());
    }
}
