/*
 * Checks that pages reached from the main screen open correctly: the help chooser and the security
 * guide start HelpActivity with the expected title or URL, and the card info button opens a web
 * page that sends phone links to the dialer. Each test cold-starts MainActivity against a freshly
 * reset backend, then builds the started activity from the intent the main screen recorded. One
 * test brings the app to the foreground again and again to check that the rate prompt first shows
 * on the fourth open, survives a recreate without being logged as left, and opens the store page.
 */
package com.ralvebex.android.activities;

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

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.localytics.android.AnalyticsListener;
import com.localytics.android.Localytics;
import com.ralvebex.android.R;
import com.ralvebex.android.TestBackend;
import com.ralvebex.android.constants.HelpUrls;
import com.ralvebex.android.fragments.HelpChooserFragment;
import com.ralvebex.android.fragments.HelpFragment;
import com.ralvebex.android.fragments.RateAppFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Help pages from the help section, and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class HelpTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void helpPageOpensFromTheHelpChooser() {
        MainActivity main = coldStart().get();
        // Section 6 is the one that shows the help chooser.
        openSection(main, 6);
        assertTrue(current(main) instanceof HelpChooserFragment);
        click(current(main).getView().findViewById(R.id.row_help_faq));

        Intent intent = shadowOf(main).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertTrue(current(help) instanceof HelpFragment);
        assertEquals(main.getString(R.string.help_chooser_faq), help.getSupportActionBar().getTitle().toString());
        // The help fragment's root view is the WebView, and it must have loaded the FAQ URL.
        assertEquals(HelpUrls.FAQ, shadowOf((WebView) current(help).getView()).getLastLoadedUrl());
    }

    @Test
    public void securityAndPrivacyOpenThePrivacyPolicyFromTheHelpSection() {
        MainActivity main = coldStart().get();
        // The app guide shown at the first start is dismissed, and the idle lets it go away,
        // before the help section is opened.
        click(main.getSupportFragmentManager().findFragmentByTag("AppGuideFragment").getView()
                .findViewById(R.id.button_dismiss));
        idle(1000);
        openSection(main, 6);
        shadowOf(main).clickMenuItem(R.id.menu_item_security);
        idle(100);
        // The security menu item shows the guide again, and its optional button opens the privacy
        // page in HelpActivity.
        click(main.getSupportFragmentManager().findFragmentByTag("AppGuideFragment").getView()
                .findViewById(R.id.button_optional_one));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://vendor.example/privacy", intent.getStringExtra("com.ralvebex.android.EXTRA.URL"));
    }

    @Test
    public void ratePromptShowsOnTheFourthOpen() {
        ActivityController<MainActivity> main = coldStart();
        click(main.get().getSupportFragmentManager().findFragmentByTag("AppGuideFragment").getView()
                .findViewById(R.id.button_dismiss));
        idle(1000);
        // The cold start is open 1; each pass checks that there is no prompt yet and then makes
        // one more open, so the passes cover opens 2, 3 and 4 and the prompt is checked only after
        // the fourth.
        for (int open = 2; open <= 4; open++) {
            assertNull(main.get().getSupportFragmentManager().findFragmentByTag(RateAppFragment.FRAGMENT_TAG));
            main.pause().stop();
            // The trim is sent to the application, which is what ends the app's open between
            // passes.
            RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            main.restart().start().resume();
            idle(100);
        }
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag(RateAppFragment.FRAGMENT_TAG) instanceof RateAppFragment);
        // Turned, the prompt shows again and was not left.
        Map<String, String> left = new HashMap<>();
        // Registered only after the prompt shows, so it records just a "Rate App Prompt" event
        // that recreate itself would tag.
        Localytics.addAnalyticsListener(new AnalyticsListener() {
            public void localyticsSessionWillOpen(boolean first, boolean upgrade, boolean resume) { }
            public void localyticsSessionDidOpen(boolean first, boolean upgrade, boolean resume) { }
            public void localyticsSessionWillClose() { }
            public void localyticsDidTagEvent(String name, Map<String, String> attributes, long value) {
                if ("Rate App Prompt".equals(name)) {
                    left.putAll(attributes);
                }
            }
        });
        main.recreate();
        idle(100);
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag(RateAppFragment.FRAGMENT_TAG) instanceof RateAppFragment);
        assertTrue(left.toString(), left.isEmpty());
        // Rate opens the app's page in the store.
        click(main.get().getSupportFragmentManager().findFragmentByTag(RateAppFragment.FRAGMENT_TAG).getView().findViewById(R.id.button_dismiss));
        assertEquals("market://details?id=com.ralvebex.android", shadowOf(main.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void cardInfoPageOpensAndSendsPhoneLinksToTheDialer() {
        MainActivity main = coldStart().get();
        openSection(main, 5);
        // Waits until the button has a click listener, because a click before that would do
        // nothing.
        waitFor(() -> shadowOf((View) main.findViewById(R.id.button_rx_card_info)).getOnClickListener() != null);
        click(main.findViewById(R.id.button_rx_card_info));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("com.ralvebex.android.EXTRA.URL");

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(url, web.getLastLoadedUrl());
        // A tel: link is taken over by the client, which returns true and starts an ACTION_DIAL
        // intent with the same number.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, "tel:18005550100"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18005550100", dial.getDataString());
        assertFalse("other links stay in the page", web.getWebViewClient().shouldOverrideUrlLoading(null, url));
    }
}
