package com.draratro.songpal.app.view.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.draratro.songpal.R;
import com.draratro.songpal.app.standin.AgreementServerStandIn;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.start.StartFlow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adding a device from the main screen: the add button opens the setup flow, which (without NFC)
 * starts at the power-on guide; its next button leads to the Bluetooth pairing guide.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    private final AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);

    @Before
    public void setUp() throws Exception {
        agreementServer.start();
    }

    @After
    public void tearDown() {
        try {
            StartFlow.closeScreens();
        } finally {
            StartFlow.forgetEarlierRuns();
            agreementServer.stop();
        }
    }

    @Test
    public void addButtonOpensThePowerOnGuideWhichLeadsToPairing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);

        StartFlow.waitFor(main, "ha", v -> true).performClick();
        StartFlow.idle();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());

        FragmentActivity setup = (FragmentActivity) StartFlow.launch(next);
        Fragment first = setup.getSupportFragmentManager().findFragmentById(R.id.Q2);
        assertEquals(DevicePowerOnGuideManualFragment.class, first.getClass());

        first.getView().findViewById(R.id.w9).performClick();
        StartFlow.idle();
        Fragment second = setup.getSupportFragmentManager().findFragmentById(R.id.Q2);
        assertEquals(DeviceBtParingGuideFragment.class, second.getClass());
        assertNotNull(second.getView());
    }
}
