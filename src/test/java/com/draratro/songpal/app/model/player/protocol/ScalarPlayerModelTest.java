package com.draratro.songpal.app.model.player.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.PlayerModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The track a Wi-Fi speaker reports playing, as its player model keeps it for the player screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScalarPlayerModelTest {

    private WifiSpeakerOnFoundation link;
    private DeviceModel model;

    @Before
    public void connect() throws Exception {
        link = new WifiSpeakerOnFoundation();
        model = link.connect();
        assertNotNull("web API not connected", model);
        // What the speaker plays is read once it is connected.
        assertTrue("playing content not read", WifiSpeakerOnFoundation.await(
                () -> model.getPlayerModel().getScalarModel().getFunctionSource() != PlayerModel.DummySource.INSTANCE, 10_000));
    }

    @After
    public void close() {
        link.close();
    }

    /** An image URL with a space in it does not keep the track's text from being shown. */
    @Test
    public void aTrackWhoseImageUrlHasASpaceIsStillShown() {
        ScalarPlayerModel player = model.getPlayerModel().getScalarModel();

        player.updateSourceInfo("Song", "Album", "Artist", "http://127.0.0.1/art/cover 1.jpg");

        assertEquals("Song", player.getTitle());
        assertEquals("Artist", player.getArtistName());
    }
}
