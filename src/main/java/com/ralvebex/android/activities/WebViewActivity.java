package com.ralvebex.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.utils.TagEventUtils;

/**
 * Shows a web page from its address (extra EXTRA.URL). A 'tel:' link opens the dialer and is
 * tagged with the screen, drug and BIN the page was opened for; other links stay in the page.
 */
public class WebViewActivity extends AppCompatActivity {

    private String mSourceScreen;
    private String mDrug;
    private String mRxBin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras other than the URL are only present when the caller had them.
        Intent intent = getIntent();
        String url = intent.getStringExtra("com.ralvebex.android.EXTRA.URL");
        mSourceScreen = intent.getStringExtra("com.ralvebex.android.EXTRA.SOURCE_SCREEN");
        mDrug = intent.getStringExtra("com.ralvebex.android.EXTRA.DRUG");
        mRxBin = intent.getStringExtra("com.ralvebex.android.EXTRA.RXBIN");

        WebView webView = new WebView(this);
        webView.setWebViewClient(new PhoneDetectingWebViewClient());
        setContentView(webView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PhoneDetectingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || !url.startsWith("tel:")) {
                return false;
            }
            RalveBexApplication.getRalveBexApplicationContext().tagEvent("Call Phone Number",
                    TagEventUtils.getCallPhoneNumberMap(mSourceScreen, mDrug, mRxBin, url));
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        }
    }
}
