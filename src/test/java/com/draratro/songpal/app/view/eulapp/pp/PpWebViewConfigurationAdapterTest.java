/*
 * Sets up a PpWebViewConfigurationAdapter on a fresh WebView and checks that a mailto link from
 * the loaded page, which no activity on the device resolves, is consumed by the client (true)
 * without an exception escaping.
 */
package com.draratro.songpal.app.view.eulapp.pp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PpWebViewConfigurationAdapterTest {

    /** A link in the loaded page that no app on the phone opens is left alone. */
    @Test
    public void aLinkNoAppOpensIsLeftAlone() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebView web = new WebView(activity);
        new PpWebViewConfigurationAdapter(activity, web, new Button(activity), new TextView(activity), new ProgressBar(activity))
                .setupWebView(web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page is reported as finished first, as it is before the user can tap a link in it.
        client.onPageFinished(web, "http://127.0.0.1:18080/agreements/pp/ww/pp_whole_ww.html");
        // With this setting Robolectric resolves started intents and throws
        // ActivityNotFoundException when no activity matches, instead of just recording the
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:privacy@example.com"));
    }
}
