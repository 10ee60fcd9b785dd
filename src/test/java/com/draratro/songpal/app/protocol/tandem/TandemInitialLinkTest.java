/*
 * Drives the Tandem initial link over SPP between SppSpeakerOnFoundation and a
 * TandemSpeakerStandIn, then inspects the resulting DeviceModel. Each test builds the speaker with
 * its source ids and two volume figures, connects and waits for the speaker to report the link
 * complete. It then waits for the model to show the state the speaker was built with. The third
 * test makes the speaker start the link over and expects the short command that skips the
 * exchange, followed by a model rebuilt from what was stored. The link is closed after each test.
 */
package com.draratro.songpal.app.protocol.tandem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.SupportedNetworkSettingType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Reading a speaker's capabilities: once the SPP connection mission has given the speaker a device
 * model, the Tandem initializer runs the initial capability exchange with it, and the model holds
 * the speaker's name, volume range, volume and mute control, and its current volume. The exchange
 * is stored: when the speaker starts the link over, the model is rebuilt from the store and the
 * speaker is only asked to confirm the link.
 */
@RunWith(RobolectricTestRunner.class)
public class TandemInitialLinkTest {

    /**
     * Together, these two bytes form the command the speaker must receive when a restarted link
     * skips the capability exchange.
     */
    private static final byte CONNECT_INITIAL_LINK = 0x0f;
    private static final byte OMIT_RECEIVING_ACC_INFO = 0x03;

    private SppSpeakerOnFoundation link;

    @After
    public void close() {
        link.close();
    }

    @Test
    public void initialLinkGivesTheModelTheSpeakersCapabilities() throws Exception {
        // The two numbers reappear in the model: 12 as the volume level and 40 as maxVolume, with
        // minVolume at 0.
        TandemSpeakerStandIn speaker = new TandemSpeakerStandIn("1.02",
                new byte[] {SourceId.TUNER.byteCode(), SourceId.USB.byteCode()}, 12, 40);
        speaker.setModelName("KITCHEN-1");
        link = new SppSpeakerOnFoundation(speaker);
        // connect returns the speaker's device model, or null when no connection is made.
        DeviceModel model = link.connect();
        assertNotNull("not connected", model);

        // Waits up to 30 seconds; false means the speaker never saw the link end.
        assertTrue("initial link not ended", speaker.awaitLinkComplete(30_000));
        VolumeModel volume = model.getVolumeModel();
        // Both conditions must hold within 10 seconds: TANDEM_BT is marked connected, and the
        // level equals the 12 given to the speaker.
        assertTrue("protocol not ready", SppSpeakerOnFoundation.await(
                () -> model.isProtocolConnected(Protocol.TANDEM_BT) && volume.getVolumeLevel() == 12, 10_000));
        assertEquals("KITCHEN-1", model.getDevice().getCapability().getModelName());
        AudioVolume audioVolume = volume.getAudioVolume();
        assertEquals(0, audioVolume.minVolume);
        assertEquals(40, audioVolume.maxVolume);
        // Absolute volume control and direct mute are expected from the capabilities the speaker
        // sends during the exchange.
        assertTrue(audioVolume.supportsVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE));
        assertTrue(audioVolume.hasMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY));
    }

    @Test
    public void theNetworkSettingTypesTheSpeakerTellsReachTheModel() throws Exception {
        TandemSpeakerStandIn speaker = new TandemSpeakerStandIn("1.02",
                new byte[] {SourceId.TUNER.byteCode()}, 5, 20);
        // The single type offered here must come back as the model's whole list, as a one-element
        // list.
        speaker.offerNetworkSettingTypes(SupportedNetworkSettingType.WIFI_OSUSOWAKE);
        link = new SppSpeakerOnFoundation(speaker);
        DeviceModel model = link.connect();
        assertNotNull("not connected", model);
        assertTrue("initial link not ended", speaker.awaitLinkComplete(30_000));

        // equals on lists also checks order and size, so an extra or duplicated type fails the
        // test.
        assertEquals(Collections.singletonList(SupportedNetworkSettingType.WIFI_OSUSOWAKE),
                model.getSupportedNetworkSettingTypes());
    }

    @Test
    public void aSpeakerStartingTheLinkOverIsRestoredFromTheStoredExchange() throws Exception {
        TandemSpeakerStandIn speaker = new TandemSpeakerStandIn("1.02",
                new byte[] {SourceId.TUNER.byteCode()}, 5, 20);
        link = new SppSpeakerOnFoundation(speaker);
        DeviceModel model = link.connect();
        assertNotNull("not connected", model);
        assertTrue("initial link not ended", speaker.awaitLinkComplete(30_000));
        // The first link must be fully up before the restart, or the stored exchange would not
        // exist yet.
        assertTrue("protocol not ready", SppSpeakerOnFoundation.await(
                () -> model.isProtocolConnected(Protocol.TANDEM_BT), 10_000));

        // The speaker starts the link over on an already connected model.
        speaker.announce();

        // Returns the matching command, or null if that exact two-byte pair is not received within
        // 10 seconds.
        assertNotNull("the exchange was not omitted",
                speaker.awaitCommand(new byte[] {CONNECT_INITIAL_LINK, OMIT_RECEIVING_ACC_INFO}, 10_000));
        assertTrue("restored link not ended", speaker.awaitLinkComplete(10_000));
        // cleared for the new link, then rebuilt from the stored exchange
        assertNotNull(model.getSettingsTree().getTdmSettingItem());
        // 20 is the maximum the speaker was built with, now read back from the rebuilt model.
        assertEquals(20, model.getVolumeModel().getAudioVolume().maxVolume);
    }
}
