/*
 * Connects a speaker object over an SPP link, waits until the speaker reports its initial link
 * complete and the device model marks the TANDEM_BT protocol connected, then drives volume and
 * mute through the model's volume controller. Each test checks both sides: the app's volume model,
 * polled until the answer arrives, and the value the speaker object itself holds. The link opened
 * in connect is closed after every test.
 */
package com.draratro.songpal.app.controller.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Changing a Bluetooth speaker's volume and mute through the device model's own volume controller:
 * the speaker takes the change, and its answer comes back into the volume model.
 */
@RunWith(RobolectricTestRunner.class)
public class TandemVolumeControllerTest {

    private SppSpeakerOnFoundation link;
    private TandemSpeakerStandIn speaker;
    private DeviceModel model;

    @After
    public void close() {
        // Runs after every test, so each test starts with a fresh link and speaker.
        link.close();
    }

    @Before
    public void connect() throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        link = new SppSpeakerOnFoundation(speaker);
        model = link.connect();
        assertNotNull("not connected", model);
        // No test sends a command until the speaker reports its initial exchange complete, within
        // 30 seconds, and the protocol is marked connected.
        assertTrue("initial link not ended", speaker.awaitLinkComplete(30_000));
        assertTrue("protocol not ready", SppSpeakerOnFoundation.await(
                () -> model.isProtocolConnected(Protocol.TANDEM_BT), 10_000));
    }

    @Test
    public void volumeSetThroughTheControllerReachesTheSpeaker() throws Exception {
        // The controller is looked up with a null argument. The change goes to the speaker, and
        // its reply updates the volume model later, which is why the wait below polls.
        model.getControllers().getVolumeController(null).setVolume(17);

        assertTrue("volume not answered", SppSpeakerOnFoundation.await(
                () -> model.getVolumeModel().getVolumeLevel() == 17, 10_000));
        // Checked only after the model shows 17, so by then the speaker has already answered with
        // the new value.
        assertEquals(17, speaker.getVolume());
    }

    @Test
    public void muteSetThroughTheControllerReachesTheSpeaker() throws Exception {
        model.getControllers().getVolumeController(null).setMute(true);

        assertTrue("mute not answered", SppSpeakerOnFoundation.await(
                () -> model.getVolumeModel().isMuted(), 10_000));
        assertTrue(speaker.isMuted());
    }
}
