package com.draratro.songpal.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.app.view.welcome.WelcomeActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: a first start shows the welcome screen with the EULA acceptance; once the user has
 * accepted, the main screen; a later start goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    @Test
    public void firstStartAsksForTheEulaAndTheNextGoesToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.connectNetwork(app);
        StartFlow.registerServices(app);

        Activity first = StartFlow.start(app, StartFlow.launcherIntent(app));
        assertEquals(WelcomeActivity.class, first.getClass());

        Activity accepted = StartFlow.accept(app, first);
        assertEquals(DeviceAndGroupActivity.class, accepted.getClass());

        Activity second = StartFlow.start(app, StartFlow.launcherIntent(app));
        assertEquals(DeviceAndGroupActivity.class, second.getClass());
    }
}
