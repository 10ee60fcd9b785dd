/*
 * Builds a MediaRendererStandIn and a Upnp client for it through MediaRendererControlTest.upnpOf.
 * The test drives a DlnaVolumeController made from the client's rendering control and a
 * VolumeModel. It reads the renderer's actual volume back with GetVolume on instance "0", channel
 * "Master". The renderer is stopped after each test.
 */
package com.draratro.songpal.app.controller.volume;

import static org.junit.Assert.assertEquals;

import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.upnp.MediaRendererControlTest;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.standin.MediaRendererStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The volume of a UPnP renderer (a stand-in speaker on loopback) set through the app's DLNA volume
 * controller.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaVolumeControllerTest {

    private MediaRendererStandIn renderer;
    private Upnp upnp;

    @Before
    public void setUp() throws Exception {
        renderer = new MediaRendererStandIn("Kitchen Speaker", "uuid:0000-spk-1");
        upnp = MediaRendererControlTest.upnpOf(renderer);
    }

    @After
    public void tearDown() {
        renderer.stop();
    }

    /**
     * The level is compared as text because the argument arrives as a string.
     */
    private String rendererVolume() throws Exception {
        return upnp.getRcsClient().getVolume("0", "Master").getArgument("CurrentVolume");
    }

    @Test
    public void aLevelSetAfterVolumeUpAtTheTopIsStillSent() throws Exception {
        // The model starts at 100, so volumeUp asks for 101.
        VolumeModel model = new VolumeModel(null);
        model.setVolumeLevel(100);
        DlnaVolumeController controller = new DlnaVolumeController(upnp.getRcsClient(), model);

        // At the top the renderer refuses the next level up (101).
        controller.volumeUp();
        // This gives the refused volumeUp time to finish before setVolume is sent.
        Thread.sleep(500);
        controller.setVolume(60);

        // Polls for up to 5 seconds every 100 ms; the final assertEquals reports the last value on
        // timeout.
        long end = System.currentTimeMillis() + 5000;
        while (!"60".equals(rendererVolume()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("60", rendererVolume());
    }
}
