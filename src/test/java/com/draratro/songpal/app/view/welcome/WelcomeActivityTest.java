package com.draratro.songpal.app.view.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.draratro.songpal.R;
import com.draratro.songpal.start.StartFlow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The welcome screen of a first start without a network: it says that the agreements cannot be
 * loaded and leaves the EULA box disabled; once the phone is online it loads them and the box can
 * be ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    @Test
    public void offlineTheAgreementsWaitForTheNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.registerServices(app);

        Activity welcome = StartFlow.start(app, StartFlow.launcherIntent(app));
        assertEquals(WelcomeActivity.class, welcome.getClass());
        assertNotNull("no network error shown", ((FragmentActivity) welcome).getSupportFragmentManager()
                .findFragmentByTag("EULA_NETWORK_ERROR_DIALOG_TAG"));
        assertFalse(welcome.findViewById(R.id.s0).isEnabled());

        StartFlow.connectNetwork(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartFlow.waitFor(welcome, "s0", View::isEnabled);
    }
}
