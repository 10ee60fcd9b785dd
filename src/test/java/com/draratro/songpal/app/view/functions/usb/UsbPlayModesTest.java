package com.draratro.songpal.app.view.functions.usb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.AvailablePlayModes;
import com.draratro.songpal.app.view.functions.SppSpeakerScreenTestBase;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The play modes of a Bluetooth speaker's USB source (the stand-in at the far end of the app's SPP
 * link, its USB source offering repeat and shuffle): the modes the speaker tells stay offered
 * together, as the USB player's repeat and shuffle buttons show them.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbPlayModesTest extends SppSpeakerScreenTestBase {

    @Test
    public void theSpeakersShuffleKeepsItsRepeatOffered() throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.USB.byteCode()}, 10, 30);
        speaker.offerUsbTracks("Intro");
        speaker.offerUsbPlayModes();
        link = SppSpeakerOnFoundation.onAppServices(speaker);
        DeviceModel model = link.connectAndLink();

        speaker.tellUsbPlayModes();
        assertTrue("the speaker's shuffle did not come", StartFlow.await(() ->
                !playModes(model).getShuffleModes().isEmpty(), WAIT_MS));
        assertFalse("the speaker's repeat is no longer offered", playModes(model).getRepeatModes().isEmpty());
    }

    private static AvailablePlayModes playModes(DeviceModel model) {
        return model.getPlayerModel().getTandemPlayerModel().getAvailablePlayModes();
    }
}
