/*
 * Hosts HelpFragment in an empty activity and inspects its WebView through Robolectric's shadow.
 * The first test checks that the URL given to newInstance is the first page loaded. The second
 * calls the view's client as a navigation would: another page under the same help path is loaded
 * in place and starts nothing, while a link to another host starts an ACTION_VIEW intent and
 * leaves the last loaded page unchanged. The last test checks that
 * ConciergeController.findDirectType maps an action id string to its DirectType constant.
 */
package com.draratro.songpal.app.view.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    private static final String HELP_URL = "https://devices.example/direct/help?id=1";

    private FragmentActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HelpFragment fragment = HelpFragment.newInstance(HELP_URL);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Looked up after commitNow, when the fragment's view exists.
        webView = fragment.getView().findViewById(R.id.F5);
    }

    @Test
    public void opensTheConciergePageInItsWebView() {
        assertEquals(HELP_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void supportLinksStayInsideAndOthersGoToTheBrowser() {
        ShadowWebView shadow = shadowOf(webView);
        String next = "https://devices.example/direct/help?id=2";
        // Calling the client directly stands in for a link tap inside the page.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, next);
        assertEquals(next, shadow.getLastLoadedUrl());
        // A link kept inside the view starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        String other = "https://shop.example/page";
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, other);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(other, started.getDataString());
        // The external link did not replace the page the view last loaded.
        assertEquals(next, shadow.getLastLoadedUrl());
    }

    @Test
    public void aDirectActionIsFoundByItsActionId() {
        assertEquals(ConciergeContextData.DirectType.SONY_2DEVICE_MULTIPOINT_GUIDE,
                ConciergeController.findDirectType("2DEVICE_MULTIPOINT_GUIDE"));
    }
}
