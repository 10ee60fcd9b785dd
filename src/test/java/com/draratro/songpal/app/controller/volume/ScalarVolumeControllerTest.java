package com.draratro.songpal.app.controller.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.model.device.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Changing a Wi-Fi speaker's volume and mute through the device model's own volume controller:
 * the speaker takes the change, and its volume notification comes back into the volume model.
 */
@RunWith(RobolectricTestRunner.class)
public class ScalarVolumeControllerTest {

    private WifiSpeakerOnFoundation link;
    private DeviceModel model;

    @Before
    public void connect() throws Exception {
        link = new WifiSpeakerOnFoundation();
        model = link.connect();
        assertNotNull("web API not connected", model);
        // The speaker's range comes with its volume information, after the web API connected.
        assertTrue("no volume capability", WifiSpeakerOnFoundation.await(
                () -> model.getVolumeModel().getAudioVolume().maxVolume == 50, 10_000));
    }

    @After
    public void close() {
        link.close();
    }

    @Test
    public void volumeAndMuteSetThroughTheControllerReachTheSpeaker() throws Exception {
        VolumeController volume = model.getControllers().getVolumeController(null);
        volume.setVolume(17);

        assertTrue("volume not notified", WifiSpeakerOnFoundation.await(
                () -> model.getVolumeModel().getVolumeLevel() == 17, 10_000));
        assertEquals(17, link.speaker.getVolume(""));

        volume.setMute(true);

        assertTrue("mute not notified", WifiSpeakerOnFoundation.await(
                () -> model.getVolumeModel().isMuted(), 10_000));
        assertTrue(link.speaker.isMuted(""));
    }

    /** The up and down buttons send a step relative to the speaker's own level ("+1", "-1"). */
    @Test
    public void upAndDownStepFromTheSpeakersLevel() throws Exception {
        VolumeController volume = model.getControllers().getVolumeController(null);
        volume.volumeUp();

        assertTrue("volume not notified", WifiSpeakerOnFoundation.await(
                () -> model.getVolumeModel().getVolumeLevel() == 11, 10_000));

        volume.volumeDown();
        volume.volumeDown();

        assertTrue("volume not notified", WifiSpeakerOnFoundation.await(
                () -> model.getVolumeModel().getVolumeLevel() == 9, 10_000));
        assertEquals(9, link.speaker.getVolume(""));
    }
}
