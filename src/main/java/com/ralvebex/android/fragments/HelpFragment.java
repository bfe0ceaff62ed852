package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvebex.android.RalveBexApplication;

/**
 * Shows a help page from its address in a WebView; links stay in the page and Back goes back
 * through them. It sets no title, so HelpActivity keeps the one it was started with.
 */
public class HelpFragment extends HostingActivityAccessorFragment {

    @Nullable
    private WebView mWebView;

    /**
     * @param url the page to show; null shows an empty page
     */
    public static HelpFragment newInstance(@Nullable String url) {
        final HelpFragment fragment = new HelpFragment();
        final Bundle args = new Bundle();
        args.putString("com.ralvebex.android.EXTRA.URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getAnalyticsTag() {
        return "Help";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        mWebView.setWebViewClient(new WebViewClient());
        String url = getArguments() != null ? getArguments().getString("com.ralvebex.android.EXTRA.URL") : null;
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        mWebView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    /**
     * Back goes to the previous page first; on the first page HelpActivity finishes.
     */
    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
