/*
 * Walks from the main screen through the phone card into the device control activity, opens the
 * debug menu from its options menu and checks its rows. Setup clears earlier start-flow runs and
 * starts an agreement server object. Teardown stops that server, winds the activity through pause,
 * stop and destroy, and closes the start-flow screens. In a finally block it then unbinds the
 * application's services and clears the runs again, so the next test begins from the same state.
 * The helpers shown and title report which fragment is visible and what a list row displays.
 */
package com.draratro.songpal.app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.standin.AgreementServerStandIn;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.start.StartFlow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * The debug menu, opened from the menu of the phone's control screen: its first row shows the
 * assert mode and switches it, the next opens the assertion log. While a debug screen is shown the
 * control screen offers no menu of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuFragmentTest {

    /**
     * Started in setUp and stopped first in tearDown, before the activity is wound down.
     */
    private final AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);
    private ActivityController<DeviceControlActivity> control;

    @Before
    public void setUp() throws Exception {
        StartFlow.forgetEarlierRuns();
        agreementServer.start();
    }

    @After
    public void tearDown() {
        agreementServer.stop();
        try {
            // control stays null if the test failed before building the activity, so the lifecycle
            // is only wound down when the activity exists.
            if (control != null) {
                control.pause().stop().destroy();
            }
            StartFlow.closeScreens();
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
            StartFlow.forgetEarlierRuns();
        }
    }

    /**
     * Looks the fragment up with its class name as the tag and returns it only while it is
     * visible. An added but hidden fragment therefore counts as not shown, which lets await poll
     * until it really appears.
     */
    private static Fragment shown(DeviceControlActivity screen, Class<?> cls) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(cls.getName());
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    private static String title(ListView rows, int position) {
        // Gets the row's view from the adapter instead of reading a laid-out child, so the title
        // can be read whether or not the list has been laid out.
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void theDebugMenuSwitchesTheAssertModeAndOpensTheAssertionLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = MainScreen.tapPhoneCard(app, MainScreen.open(app));
        control = Robolectric.buildActivity(DeviceControlActivity.class, next).setup();
        DeviceControlActivity screen = control.get();
        // Waits until the view "mb" has at least one child, so the control screen is populated
        // before the menu item is clicked.
        StartFlow.waitFor(screen, "mb", v -> ((RecyclerView) v).getChildCount() > 0);

        shadowOf(screen).clickMenuItem(R.id.l);
        assertTrue("the debug menu was not shown", StartFlow.await(() -> shown(screen, DebugMenuFragment.class) != null));
        ListView rows = shown(screen, DebugMenuFragment.class).getView().findViewById(R.id.D7);
        // Row 0's title is the S2 string, a space, and then the string of the current mode, which
        // is T2 before any click.
        String assertMode = app.getString(R.string.S2) + " ";
        assertEquals(assertMode + app.getString(R.string.T2), title(rows, 0));

        // The title is read again with no wait, so the switch from T2 to R2 must already be
        // visible once performItemClick returns.
        rows.performItemClick(null, 0, 0);
        assertEquals(assertMode + app.getString(R.string.R2), title(rows, 0));

        // Row 1 opens the assertion log. Its fragment appears later, so it is awaited rather than
        // checked at once.
        rows.performItemClick(null, 1, 1);
        assertTrue("the assertion log was not shown", StartFlow.await(() -> shown(screen, AssertionLogFragment.class) != null));
        assertTrue(DebugFunctionUtil.isDebugFragmentShown(screen));
        // onCreateOptionsMenu returning false means the control screen offers no menu while a
        // debug fragment is shown.
        assertFalse("the control screen's menu is offered over a debug screen", screen.onCreateOptionsMenu(new RoboMenu(screen)));
    }
}
