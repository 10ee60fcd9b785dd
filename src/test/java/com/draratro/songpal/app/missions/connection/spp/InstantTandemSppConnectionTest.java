package com.draratro.songpal.app.missions.connection.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own SPP connection to a speaker: the device registry of the running FoundationService
 * takes the linked Tandem, the service gives the device a DeviceModel and hands it to the Tandem
 * initializer, and the mission reports that model as connected. The speaker answers after a
 * garbage collection, which the Tandem under connection must outlive.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantTandemSppConnectionTest {

    private SppSpeakerOnFoundation link;

    @After
    public void close() {
        link.close();
    }

    @Test
    public void connectedSpeakerGetsADeviceModelReadyForInitialization() throws Exception {
        link = new SppSpeakerOnFoundation(new TandemSpeakerStandIn("1.02",
                new byte[] {SourceId.TUNER.byteCode(), SourceId.USB.byteCode()}, 10, 30));

        DeviceModel model = link.connect();

        assertNotNull("not connected", model);
        Tandem tandem = model.getDevice().getTandem(Transport.SPP);
        assertNotNull(tandem);
        assertEquals("1.02", tandem.getCapability().firmwareVersion);
        assertEquals(SppSpeakerOnFoundation.ADDRESS,
                model.getDevice().getCapability().getFirstBdAddress().formatColon());
        // the name the phone knows the speaker by over Bluetooth is its BT device name
        assertEquals("Speaker", model.getDevice().getCapability().getModelSeries());
        assertSame(model, link.service.getDeviceModel(model.getDevice().getId()));
        // handed to the Tandem initializer, which listens to the speaker for this model
        assertNotNull(model.getNotificationListeners().getTandemListener());
    }
}
