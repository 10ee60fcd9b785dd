/*
 * Runs the USB browse flow end to end. The speaker is configured as a renderer whose USB storage
 * names the test server's UDN and container "1". The server from
 * HomeNetworkBrowseScreenTest.startServer holds folder "Music" with id 1 and tracks 11 and 12.
 * Choosing the USB function opens the browser straight on that container, with no server list
 * step. The test reuses HomeNetworkBrowseScreenTest's list, row and click helpers to pick a track,
 * then checks the speaker's transport and the mini player.
 */
package com.draratro.songpal.app.view.functions.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.dlna.browser.DlnaBrowseFragment;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerDlnaContentFragment;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.upnp.standin.MediaServerStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The USB storage of a Wi-Fi speaker (the stand-in, a DLNA renderer too), whose content a media
 * server (a stand-in) serves: the USB row of the speaker's function list opens the browser on
 * that server's container the speaker names, which lists its tracks, and a track chosen plays on
 * the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbStorageBrowseScreenTest {

    /**
     * Set inside the test, so tearDown checks for null in case the test failed before building it.
     */
    private WifiSpeakerScreens screens;
    private MediaServerStandIn server;

    @After
    public void tearDown() {
        try {
            // The screens are closed first; the finally block still stops the server and clears
            // its history if close throws.
            if (screens != null) screens.close();
        } finally {
            HomeNetworkBrowseScreenTest.stopServer(server);
        }
    }

    @Test
    public void theUsbRowBrowsesTheStorageAndPlaysATrackOnTheSpeaker() throws Exception {
        StartFlow.connectNetwork(RuntimeEnvironment.getApplication());
        // The lambda configures the speaker before the screens connect to it.
        screens = new WifiSpeakerScreens(speaker -> {
            speaker.declareDlnaRenderer();
            // "1" is the id startServer gives the "Music" container, so the browser opens on its
            // two tracks.
            speaker.addUsbStorage("uuid:" + HomeNetworkBrowseScreenTest.SERVER_UDN, "1");
        });
        // Started after the screens because it needs the linked speaker and the app's service to
        // announce the server to.
        server = HomeNetworkBrowseScreenTest.startServer(screens.link.speaker, screens.link.service);
        DeviceControlActivity control = screens.openControlScreen();
        WifiSpeakerScreens.chooseFunction(control, screens.model, DashboardPanelType.USB);

        ListView tracks = HomeNetworkBrowseScreenTest.list(control, DlnaBrowseFragment.class);
        // The test waits for the list to be enabled as well as for the row, so the click does not
        // land on a list that is still disabled.
        assertTrue("the storage's tracks are not listed", StartFlow.await(() ->
                HomeNetworkBrowseScreenTest.row(tracks, R.id.dlna_item_title, "Second Song") >= 0 && tracks.isEnabled()));
        assertTrue(HomeNetworkBrowseScreenTest.row(tracks, R.id.dlna_item_title, "First Song") >= 0);
        HomeNetworkBrowseScreenTest.click(tracks, HomeNetworkBrowseScreenTest.row(tracks, R.id.dlna_item_title, "Second Song"));

        assertTrue("the track does not play on the speaker",
                StartFlow.await(() -> "PLAYING".equals(screens.link.speaker.getTransportState())));
        // Track id 12 is served as /media/12.mp3 under the server's base URL.
        assertEquals(server.baseUrl() + "/media/12.mp3", screens.link.speaker.getTransportUri());
        assertTrue("the mini player does not show the track", StartFlow.await(() -> HomeNetworkBrowseScreenTest.shows(
                control.getSupportFragmentManager(), MiniPlayerDlnaContentFragment.class, "Second Song")));
    }
}
