package com.ralvebex.android.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvebex.android.R;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.utils.DebugUtils;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Receives the outcome of one request. Every callback runs on the main thread (or on the given
 * Handler), whether or not the fragment or activity that asked is still there: the callers check
 * that themselves where it matters.
 * </p><p>
 * onSuccess gets every 2xx body whose status is neither "error" nor "wait"; "error" goes to
 * onError (the four-argument form for results with extended errors), "wait" to onWait while the
 * client asks again after the given seconds, and an HTTP or transport failure to onFailure with
 * the HTTP status (0 when there is none) and a text fit to show.
 * </p>
 * Only getActivity is declared among the names the callers' fragments also have, so their
 * unqualified calls keep reaching the fragment.
 */
public abstract class ResponseAware<T extends Results.Result>
{
    private static final String TAG = "ResponseAware";

    @Nullable
    private final Fragment mFragment;
    @Nullable
    private final Activity mActivity;
    @Nullable
    private final Handler mHandler;

    public ResponseAware(@Nullable Fragment fragment)
    {
        mFragment = fragment;
        mActivity = null;
        mHandler = null;
    }

    /**
     * A null activity is allowed.
     */
    public ResponseAware(@Nullable Activity activity)
    {
        mFragment = null;
        mActivity = activity;
        mHandler = null;
    }

    /**
     * For a non-UI owner: the callbacks are posted to the handler.
     */
    public ResponseAware(Object owner, Handler handler)
    {
        mFragment = null;
        mActivity = null;
        mHandler = handler;
    }

    public abstract void onSuccess(T result);

    /**
     * Tells the user by default.
     */
    public void onFailure(int statusCode, String message)
    {
        DebugUtils.log_w(TAG, "Request failed: " + statusCode + " " + message);
        RalveBexApplication context = RalveBexApplication.getRalveBexApplicationContext();
        if (context != null) {
            Toast.makeText(context, TextUtils.isEmpty(message)
                    ? context.getString(R.string.toast_network_general_error) : message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs only; the callers show the errors themselves.
     */
    public void onError(@Nullable List<String> errors, @Nullable Map<String, List<String>> fieldErrors,
            @Nullable Map<String, String> fieldMessages)
    {
        DebugUtils.log_w(TAG, "Error reply: " + errors + " " + fieldErrors + " " + fieldMessages);
    }

    public void onError(@Nullable List<String> errors, @Nullable Map<String, List<String>> fieldErrors,
            @Nullable Map<String, String> fieldMessages, @Nullable Results.GenericResultWithExtendedErrors result)
    {
        onError(errors, fieldErrors, fieldMessages);
    }

    /**
     * The request is asked again after waitResult.wait seconds; nothing to do by default.
     */
    public void onWait(Results.GenericResult waitResult)
    {
    }

    /**
     * The asking fragment's current activity, the activity passed in, or null.
     */
    @Nullable
    protected Activity getActivity()
    {
        return mFragment != null ? mFragment.getActivity() : mActivity;
    }

    /**
     * Runs the callback on the owner's thread.
     */
    void dispatchToOwner(Runnable callback)
    {
        (mHandler != null ? mHandler : new Handler(Looper.getMainLooper())).post(callback);
    }
}
