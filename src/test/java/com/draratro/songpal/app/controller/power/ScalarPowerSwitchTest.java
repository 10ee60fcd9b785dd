package com.draratro.songpal.app.controller.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Switching a Wi-Fi speaker off and on through the device model's own power switch: the speaker
 * takes the change, and its power notification comes back into the model.
 */
@RunWith(RobolectricTestRunner.class)
public class ScalarPowerSwitchTest {

    private WifiSpeakerOnFoundation link;
    private DeviceModel model;

    @Before
    public void connect() throws Exception {
        link = new WifiSpeakerOnFoundation();
        model = link.connect();
        // The model is null when the web API did not connect, and the test stops here with that
        // message.
        assertNotNull("web API not connected", model);
    }

    @After
    public void close() {
        link.close();
    }

    @Test
    public void powerSetThroughTheSwitchReachesTheSpeaker() throws Exception {
        model.getControllers().getPowerSwitch().setPower(false);

        // Waiting on the model first ensures the notification round trip is done before the
        // speaker's status is read. false maps to STANDBY and "standby".
        assertTrue("power not notified", WifiSpeakerOnFoundation.await(
                () -> model.getPowerManager().getPowerState() == DevicePowerState.STANDBY, 10_000));
        assertEquals("standby", link.speaker.getPowerStatus());

        model.getControllers().getPowerSwitch().setPower(true);

        // true maps to ON and "active".
        assertTrue("power not notified", WifiSpeakerOnFoundation.await(
                () -> model.getPowerManager().getPowerState() == DevicePowerState.ON, 10_000));
        assertEquals("active", link.speaker.getPowerStatus());
    }
}
