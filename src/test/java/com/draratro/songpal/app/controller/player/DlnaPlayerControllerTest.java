package com.draratro.songpal.app.controller.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.upnp.standin.MediaRendererStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * A network speaker that renders over UPnP is played through its device model's DLNA player
 * controller: a track handed to it plays on the speaker, and the app's pause pauses it there.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaPlayerControllerTest {

    private static final String UDN = "uuid:00000000-0000-1010-8000-0a0b0c0d0e0f";

    private MediaRendererStandIn renderer;
    private ServiceController<FoundationService> controller;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        renderer = new MediaRendererStandIn("Kitchen Speaker", UDN);
        controller = Robolectric.buildService(FoundationService.class).create();
    }

    /** The device database is one per process: the speaker it learnt of is forgotten again. */
    @After
    public void tearDown() {
        controller.destroy();
        renderer.stop();
        // deviceId stays null if the test failed before the speaker was found, and then there is
        // no entry to remove.
        if (deviceId != null) {
            FoundationDatabase db = new FoundationDatabase(PackageUtil.getVersionCode());
            db.clearEntry(deviceId);
            db.removeEntry(deviceId);
        }
    }

    /**
     * Polls for up to 15 seconds, idling the main looper and sleeping 50 ms each round. The final
     * assertTrue turns a timeout into a failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aTrackHandedToTheSpeakerPlaysThereAndPausesFromTheApp() throws Exception {
        FoundationService service = controller.get();
        StartFlow.announce(UDN, renderer.descriptionUrl());
        await(() -> !service.getDeviceModels().isEmpty());
        DeviceModel speaker = service.getDeviceModels().values().iterator().next();
        deviceId = speaker.getDevice().getId().toString();

        DlnaPlayerController player = speaker.getControllers().getDlnaPlayerController();
        assertNotNull(player);
        player.playUri("http://127.0.0.1:61151/m/1.mp3");
        // PLAYING and PAUSED_PLAYBACK are UPnP AVTransport transport states. Only the state is
        // checked, not the media URI.
        await(() -> "PLAYING".equals(renderer.getTransportState()));

        player.pause();
        await(() -> "PAUSED_PLAYBACK".equals(renderer.getTransportState()));
    }
}
