package com.draratro.songpal.app.view.functions.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseStackManager;
import com.draratro.songpal.app.view.functions.dlna.browser.DlnaBrowseFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.DlnaFullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerDlnaContentFragment;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.upnp.standin.MediaServerStandIn;
import com.draratro.stubs.speaker.SpeakerStandIn;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The home network of a Wi-Fi speaker (the stand-in, a DLNA renderer too), as its control screen
 * offers it: the function list's "home network" entry opens the list of media servers found on
 * the network (a media server stand-in), choosing the server lists its folders, choosing a folder
 * its tracks, and choosing a track plays it on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNetworkBrowseScreenTest {

    public static final String SERVER_UDN = "00000000-0000-0000-0000-00000000d5a2";

    private WifiSpeakerOnFoundation link;
    private ServiceController<PlaybackService> playback;
    private MediaServerStandIn server;
    private DeviceModel model;
    private ActivityController<DeviceControlActivity> control;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.connectNetwork(app);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        // The app's services: its FoundationService is the one the speaker is found by.
        link = new WifiSpeakerOnFoundation();
        link.speaker.declareDlnaRenderer();
        Intent intent = new Intent(app, FoundationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FoundationService.class), link.service.onBind(intent));
        playback = Robolectric.buildService(PlaybackService.class).create();
        intent = new Intent(app, PlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PlaybackService.class), playback.get().onBind(intent));
        model = link.connect();
        assertNotNull("the speaker was not connected", model);
        server = startServer(link.speaker, link.service);
    }

    /**
     * The media server (its folder "Music", id 1, holds two tracks), announced on the network and
     * found by the app's FoundationService and shown to the speaker. {@link #stopServer} stops it.
     */
    public static MediaServerStandIn startServer(SpeakerStandIn speaker, FoundationService service) throws Exception {
        // Another device than the speaker: an address of its own (the speaker is at 127.0.0.1).
        MediaServerStandIn server = new MediaServerStandIn("Living Room NAS", "NAS-100", "uuid:" + SERVER_UDN,
                new InetSocketAddress("127.0.0.2", 0), "/cds/control");
        server.addContainer("1", "0", "Music");
        server.addTrack("11", "1", "First Song", "Band A");
        server.addTrack("12", "1", "Second Song", "Band B");
        StartFlow.announce("uuid:" + SERVER_UDN, server.descriptionUrl());
        speaker.seeMediaServer(server.descriptionUrl());
        if (!StartFlow.await(() -> !service.getDmsList().isEmpty())) {
            server.stop();
            throw new AssertionError("the server was not found");
        }
        return server;
    }

    /** Stops the server of {@link #startServer}, and the app forgets it and its browse history. */
    public static void stopServer(MediaServerStandIn server) {
        // The browse history is one per process.
        BrowseStackManager.getInstance().clear();
        if (server != null) server.stop();
        new FoundationDatabase(PackageUtil.getVersionCode()).removeHistoricalDms(SERVER_UDN);
    }

    @After
    public void tearDown() {
        try {
            if (control != null) control.pause().stop().destroy();
            StartFlow.idle();
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
            stopServer(server);
            link.close();
            playback.destroy();
        }
    }

    @Test
    public void theHomeNetworkEntryBrowsesTheServerAndPlaysATrackOnTheSpeaker() throws Exception {
        DeviceControlActivity screen = openControlScreen();
        playTrack(screen, model, "Second Song");

        assertTrue("the track does not play on the speaker",
                StartFlow.await(() -> "PLAYING".equals(link.speaker.getTransportState())));
        assertEquals(server.baseUrl() + "/media/12.mp3", link.speaker.getTransportUri());
    }

    /**
     * The speaker playing a track goes to its home-network source and tells it, and its renderer's
     * events tell the track: the mini player and the DLNA full player show its title, and the full
     * player's pause and next reach the speaker (next plays the folder's next track). Closed, the full
     * player opens again from the mini player by a finger on its track.
     */
    @Test
    public void theTrackPlayingShowsInThePlayersWhosePauseAndNextReachTheSpeaker() throws Exception {
        DeviceControlActivity screen = openControlScreen();
        playTrack(screen, model, "First Song");

        assertTrue("the players do not show the track", StartFlow.await(() ->
                shows(screen.getSupportFragmentManager(), MiniPlayerDlnaContentFragment.class, "First Song")
                        && shows(screen.getSupportFragmentManager(), DlnaFullPlayerFragment.class, "First Song")));
        assertEquals("dlna:music", link.speaker.getPlayingUri());
        View full = screen.findViewById(R.id.fullPlayerContainer);
        full.findViewById(R.id.W9).performClick();
        assertTrue("pause does not reach the speaker",
                StartFlow.await(() -> "PAUSED_PLAYBACK".equals(link.speaker.getTransportState())));
        full.findViewById(R.id.U9).performClick();
        assertTrue("next does not play the folder's next track", StartFlow.await(() ->
                (server.baseUrl() + "/media/12.mp3").equals(link.speaker.getTransportUri())
                        && shows(screen.getSupportFragmentManager(), DlnaFullPlayerFragment.class, "Second Song")));

        // Back on the control screen, a finger on the mini player's track opens the full player again.
        screen.onBackPressed();
        assertTrue("the full player does not close", StartFlow.await(() ->
                !shows(screen.getSupportFragmentManager(), DlnaFullPlayerFragment.class, "Second Song")));
        StartFlow.tap(screen.findViewById(R.id.T8));
        assertTrue("the mini player does not open the full player", StartFlow.await(() ->
                shows(screen.getSupportFragmentManager(), DlnaFullPlayerFragment.class, "Second Song")));
    }

    /**
     * The speaker switched to its home network on the speaker itself, before its renderer tells a
     * track: its control screen opens, with that source's mini player.
     */
    @Test
    public void theSpeakersOwnHomeNetworkSourceOpensItsControlScreen() throws Exception {
        link.speaker.selectSource("dlna:music");
        assertTrue("the speaker's source is not told", StartFlow.await(() ->
                model.getPlayerModel().getDetectedFunctionSource().getType() == FunctionSource.Type.HOME_NETWORK));
        DeviceControlActivity screen = openControlScreen();
        assertTrue("the home network's mini player does not show", StartFlow.await(() ->
                shows(screen.getSupportFragmentManager(), MiniPlayerDlnaContentFragment.class, "Next")));
    }

    /** Whether a resumed fragment of this class, among these or their children, shows the text. */
    public static boolean shows(FragmentManager fragments, Class<? extends Fragment> type, String text) {
        for (Fragment f : fragments.getFragments()) {
            if (type.isInstance(f) && f.isResumed() && f.getView() != null && StartFlow.hasText(f.getView(), text)
                    || f.isAdded() && shows(f.getChildFragmentManager(), type, text)) return true;
        }
        return false;
    }

    /** The track of the server's folder "Music", chosen from the function list's home network entry. */
    public static void playTrack(DeviceControlActivity screen, DeviceModel model, String title) throws InterruptedException {
        WifiSpeakerScreens.chooseFunction(screen, model, DashboardPanelType.HOME_NETWORK);

        // The list of servers, with the one found on the network.
        ListView servers = list(screen, DmsListFragment.class);
        assertTrue("the server is not listed", StartFlow.await(() -> row(servers, R.id.dms_name, "Living Room NAS") >= 0));
        click(servers, row(servers, R.id.dms_name, "Living Room NAS"));

        // Its root folder, then the folder chosen.
        ListView folders = list(screen, DlnaBrowseFragment.class);
        assertTrue("the server's folder is not listed", StartFlow.await(() -> row(folders, R.id.dlna_item_title, "Music") >= 0));
        click(folders, row(folders, R.id.dlna_item_title, "Music"));
        assertTrue("the folder's tracks are not listed",
                StartFlow.await(() -> row(folders, R.id.dlna_item_title, "Second Song") >= 0 && folders.isEnabled()));
        assertTrue(row(folders, R.id.dlna_item_title, "First Song") >= 0);
        click(folders, row(folders, R.id.dlna_item_title, title));
    }

    /** Without Wi-Fi the entry asks to turn it on, and no server list opens. */
    @Test
    public void withoutWifiTheHomeNetworkEntryAsksForIt() throws Exception {
        DeviceControlActivity screen = openControlScreen();
        RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).setWifiEnabled(false);
        WifiSpeakerScreens.chooseFunction(screen, model, DashboardPanelType.HOME_NETWORK);
        assertTrue("no request to turn on Wi-Fi", StartFlow.await(
                () -> screen.getSupportFragmentManager().findFragmentByTag("WIFI_CONNECTION_TAG") != null));
        StartFlow.idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(DmsListFragment.class.getName()));
    }

    private DeviceControlActivity openControlScreen() {
        Application app = RuntimeEnvironment.getApplication();
        control = Robolectric.buildActivity(DeviceControlActivity.class, new Intent(app, DeviceControlActivity.class)
                .putExtra("TARGET_DEVICE_UUID", model.getDevice().getId().getUuid())).setup();
        return control.get();
    }

    /** The list of the screen's fragment of this class, once it is shown. */
    static ListView list(DeviceControlActivity screen, Class<? extends Fragment> type) throws InterruptedException {
        AtomicReference<ListView> list = new AtomicReference<>();
        assertTrue(type.getSimpleName() + " did not open", StartFlow.await(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentByTag(type.getName());
            View v = f == null || !f.isResumed() || f.getView() == null ? null : f.getView().findViewById(R.id.S2);
            list.set((ListView) v);
            return v != null;
        }));
        assertNotNull(list.get());
        return list.get();
    }

    /** The position of the row whose text view with this id shows the text, or -1. */
    static int row(ListView list, int id, String text) {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) return -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(id);
            if (title != null && text.contentEquals(title.getText())) return i;
        }
        return -1;
    }

    static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
