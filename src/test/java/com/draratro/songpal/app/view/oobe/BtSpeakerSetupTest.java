package com.draratro.songpal.app.view.oobe;

import static com.draratro.songpal.app.view.oobe.BtSetupSteps.current;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adding a Bluetooth speaker from the main screen: while the guide to the phone's Bluetooth
 * settings is shown, a speaker without network connects over SPP; the setup screen's connection
 * observer takes it to the completion step, which keeps the back key; its done button ends the
 * setup with the speaker ready and its id as the result.
 */
@RunWith(RobolectricTestRunner.class)
public class BtSpeakerSetupTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private SppSpeakerOnFoundation speaker;

    @After
    public void disconnect() {
        if (speaker != null) {
            speaker.close();
        }
    }

    @Test
    public void aSpeakerPairedDuringTheGuideIsSetUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity setup = BtSetupSteps.open(app);

        TandemSpeakerStandIn btOnly = new TandemSpeakerStandIn("1.00", new byte[] {0x01}, 10, 30);
        btOnly.setModelInfo(ModelInfo.MINI_WITHOUT_NETWORK.getCode());
        speaker = new SppSpeakerOnFoundation(btOnly, ((SongPal) app).notifyServiceConnected().getService());
        DeviceModel model = speaker.connectAndLink();

        assertTrue("no completion step", StartFlow.await(() -> current(setup) instanceof OobeCompletionFragment));
        // The completion step keeps the back key: the setup ends only through its done button.
        setup.onBackPressed();
        StartFlow.idle();
        assertTrue(current(setup) instanceof OobeCompletionFragment);
        assertFalse(setup.isFinishing());
        BtSetupSteps.done(setup, model);
        assertTrue(model.isReady());
    }
}
