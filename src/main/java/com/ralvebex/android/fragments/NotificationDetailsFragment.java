/*
 * Shows the full body of one notification in a WebView. newInstance stores the notification in the
 * arguments and onCreate reads it back. onCreateView shows a loading text, fetches the current
 * copy by id, loads its HTML body and then marks the notification read on the server. Links inside
 * the body never navigate in place; they are handed to other apps through intents.
 */
package com.ralvebex.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;

/**
 * Displays a WebView with a notification's full body.
 */
public class NotificationDetailsFragment extends HostingActivityAccessorFragment {

    public static final String FRAGMENT_TAG   = "NotificationDetailsFragment";

    @Nullable
    private WebView mWebView;

    /**
     * Starts as the copy from the arguments and is replaced by the fetched one in reloadData. Its
     * notification_id keys both server calls.
     */
    private Results.NotificationResult mNotification;

    public static NotificationDetailsFragment newInstance(final Results.NotificationResult result) {
        final NotificationDetailsFragment frag = new NotificationDetailsFragment();
        final Bundle args = new Bundle();
        args.putSerializable("com.ralvebex.android.EXTRA.NOTIFICATION", result);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public String getAnalyticsTag() { return "Notification Details"; }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Relies on arguments set by newInstance, which stores the value with putSerializable
        // under this same key.
        mNotification = (Results.NotificationResult) args.getSerializable("com.ralvebex.android.EXTRA.NOTIFICATION");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_notification_web_view, container, false);

        mWebView = (WebView) v.findViewById(R.id.webView);
        mWebView.setWebViewClient(new UrlDetectingWebViewClient());
        // This placeholder stays on screen until the fetch succeeds; if the fetch fails, it
        // remains.
        mWebView.loadData(getString(R.string.label_loading_), "text/html", null);

        // The id becomes a String by concatenation with an empty string. On success the body is
        // shown first and the notification is then marked read, so marking uses the id from the
        // fetched copy.
        ApiClient.getNotification(mNotification.notification_id + "", new ResponseAware<Results.NotificationResult>(this) {

            @Override
            public void onSuccess(Results.NotificationResult result) {
                reloadData(result);
                markNotificationAsRead();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a response arriving after the view is destroyed skips loading instead of
        // writing into a detached WebView.
        mWebView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    private void reloadData(final Results.NotificationResult updatedNotification) {
        mNotification = updatedNotification;
        if (mWebView != null) {
            // The base URL lets relative links and resources in the body resolve against the
            // service host.
            mWebView.loadDataWithBaseURL("https://api.sample-service.example/v0", updatedNotification.body, "text/html", null, null);
        }
    }

    private void markNotificationAsRead() {
        ApiClient.markNotificationAsRead(mNotification.notification_id + "", new ResponseAware<Results.GenericResult>(this) {
            @Override
            public void onSuccess(Results.GenericResult result) {
                // no-op
            }
        });
    }

    /**
     * Opens 'tel:' links with a dial action and all other links with a view action.
     */
    private class UrlDetectingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // A link starting with tel: opens the dialer with the number filled in, without
            // placing a call. Any other link, such as an https address, gets a generic view
            // intent.
            final boolean isTel = url != null && url.startsWith("tel:");
            final String action = isTel ? Intent.ACTION_DIAL : Intent.ACTION_VIEW;
            final Intent intent = new Intent(action);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            return true; // Always intercept links.
        }
    }
}
