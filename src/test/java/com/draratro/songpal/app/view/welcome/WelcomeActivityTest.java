package com.draratro.songpal.app.view.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import com.draratro.songpal.R;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.util.ThreadProvider;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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

    /**
     * The user leaves the welcome screen while it loads the agreements again, the phone's Wi-Fi
     * still connecting: the error that comes back meanwhile waits for the user's return, where the
     * agreements load once the phone is online.
     */
    @Test
    public void anErrorArrivingInTheBackgroundWaitsForTheReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.registerServices(app);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(wifi(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING));
        StartFlow.connectNetwork(app);
        Activity welcome = StartFlow.start(app, StartFlow.launcherIntent(app));
        goHome(welcome);
        StartFlow.backOn(welcome);
        goHome(welcome);
        ThreadPoolExecutor background = (ThreadPoolExecutor) ThreadProvider.getNormalExecutor();
        assertTrue(StartFlow.await(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty()));
        StartFlow.idle();

        shadowOf(cm).setActiveNetworkInfo(wifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
        StartFlow.backOn(welcome);
        StartFlow.waitFor(welcome, "s0", View::isEnabled);
    }

    private static NetworkInfo wifi(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    /** The home button: Android pauses, saves and stops the screen. */
    private static void goHome(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnSaveInstanceState(screen, new Bundle());
    }
}
