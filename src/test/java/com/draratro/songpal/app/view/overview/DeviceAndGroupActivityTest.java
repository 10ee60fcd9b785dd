package com.draratro.songpal.app.view.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.standin.AgreementServerStandIn;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.overview.adapter.CardAdapter;
import com.draratro.songpal.start.StartFlow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen after the EULA was accepted: the phone itself is listed as the first card, and
 * tapping it starts the phone's control screen for the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndGroupActivityTest {

    private final AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);

    /** A clean install each time: the app's static caches outlive an Application. */
    @Before
    public void setUp() throws Exception {
        StartFlow.forgetEarlierRuns();
        agreementServer.start();
    }

    @After
    public void tearDown() {
        agreementServer.stop();
        try {
            StartFlow.closeScreens();
        } finally {
            StartFlow.forgetEarlierRuns();
        }
    }

    @Test
    public void listsThePhoneAndItsCardOpensItsControlScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.connectNetwork(app);
        StartFlow.registerServices(app);
        Activity main = StartFlow.accept(app, StartFlow.start(app, StartFlow.launcherIntent(app)));
        assertEquals(DeviceAndGroupActivity.class, main.getClass());

        RecyclerView list = (RecyclerView) StartFlow.waitFor(main, "D7", v -> {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) v).getAdapter();
            return adapter != null && adapter.getItemCount() > 0 && ((RecyclerView) v).getChildCount() > 0;
        });
        View card = list.getChildAt(0);
        TextView name = card.findViewById(R.id.device_name);
        assertEquals(app.getString(R.string.ci), name.getText().toString());

        // The dashboard is opened from a worker thread that posts the start to the main looper.
        card.performClick();
        long end = System.currentTimeMillis() + 30_000;
        do {
            Thread.sleep(50);
            StartFlow.idle();
        } while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end);
        // The control screen itself is not launched here: its mini player (MiniPlayerFragment) does
        // not come up under Robolectric yet.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("tapping the phone's card started no screen", next);
        assertEquals(DeviceControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((CardAdapter) list.getAdapter()).getCard(0).getDeviceId().getUuid(),
                next.getSerializableExtra("TARGET_DEVICE_UUID"));
    }
}
