package com.draratro.songpal.app.view.ev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A car audio unit connected over Bluetooth is listed on the main screen; its card opens the
 * automotive control screen (not the control screen of other devices), which shows the car's
 * function list.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomotiveControlActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private SppSpeakerOnFoundation car;

    @After
    public void disconnect() {
        if (car != null) {
            car.close();
        }
    }

    @Test
    public void theCarsCardOpensTheAutomotiveScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);

        TandemSpeakerStandIn unit = new TandemSpeakerStandIn("1.00", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        unit.setModelInfo(ModelInfo.SMART_PHONE_CENTRIC_CAR_AUDIO.getCode());
        car = new SppSpeakerOnFoundation(unit, ((SongPal) app).notifyServiceConnected().getService());
        DeviceModel model = car.connectAndLink();
        assertTrue(model.isCarAudio());

        MainScreen.tapCard(main, model.getDevice().getId());
        Intent next = null;
        long end = System.currentTimeMillis() + 30_000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            StartFlow.idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the car's card started no screen", next);
        assertEquals(AutomotiveControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(model.getDevice().getId().getUuid(), next.getSerializableExtra("TARGET_DEVICE_UUID"));

        FragmentActivity screen = (FragmentActivity) StartFlow.launch(next);
        Fragment functions = screen.getSupportFragmentManager().findFragmentByTag(AutomotiveFunctionListFragment.class.getName());
        assertNotNull("no function list", functions);
        assertTrue(functions.isVisible());
    }

    /** The position of the device's card in the list, or -1. */}
