package com.draratro.songpal.app.debug;

import static org.junit.Assert.assertNotNull;

import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The debug screen of a device's Tandem capability, opened for a Wi-Fi speaker: the speaker has no
 * Tandem, so the screen has no capability to show when the services are bound.
 */
@RunWith(RobolectricTestRunner.class)
public class TandemCapabilityFragmentTest {

    private WifiSpeakerOnFoundation link;

    @After
    public void close() {
        if (link != null) link.close();
    }

    @Test
    public void aSpeakerWithoutTandemIsTakenWhenTheServicesAreBound() throws Exception {
        link = new WifiSpeakerOnFoundation();
        DeviceModel model = link.connect();
        assertNotNull("web API not connected", model);

        TandemCapabilityFragment screen = TandemCapabilityFragment.newInstance(model.getDevice().getId());
        screen.onSongPalServicesBound(new SongPalServicesConnectionEvent(link.service, null));
    }
}
