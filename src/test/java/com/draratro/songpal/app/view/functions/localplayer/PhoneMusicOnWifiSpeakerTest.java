/*
 * Exercises the phone-music path to a Wi-Fi speaker end to end under Robolectric. Two tracks go
 * into mounted phone storage, Wi-Fi is shadowed onto the loopback address, and a speaker that
 * declares a DLNA renderer is opened through WifiSpeakerScreens. The test picks the phone-music
 * function, waits for the track list, taps rows, and polls the speaker's transport state and URI
 * with StartFlow.await. It then fetches that URI over HTTP and compares the bytes with the track
 * file, so the phone must be serving the file while the test runs.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.PhoneMusicFixture;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.start.StartFlow;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's music played on a Wi-Fi speaker (the stand-in, a DLNA renderer too): the phone-music
 * row of the speaker's function list opens the phone's library, and a track tapped there is handed
 * to the speaker's renderer at the address of the phone's own media server, which serves it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMusicOnWifiSpeakerTest {

    /**
     * Held in a field rather than a local so tearDown can close it even when an assertion fails
     * midway.
     */
    private WifiSpeakerScreens screens;

    @After
    public void tearDown() {
        // Null when the test threw before the speaker screens were built.
        if (screens != null) screens.close();
    }

    @Test
    public void aTrackTappedInThePhonesMusicPlaysOnTheSpeaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = PhoneMusicFixture.mountStorage(app);
        // Red is inserted first and Blue second, but Blue is tapped first, so a result that just
        // plays from the head of the list would not pass.
        File red = PhoneMusicFixture.insertTrack(app, storage, "01.mp3", "Red", 1);
        File blue = PhoneMusicFixture.insertTrack(app, storage, "02.mp3", "Blue", 2);
        // Wi-Fi on this machine's loopback.
        StartFlow.connectNetwork(app);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);

        // The speaker declares a DLNA renderer; its transport state and URI are read back from the
        // link below.
        screens = new WifiSpeakerScreens(speaker -> speaker.declareDlnaRenderer());
        DeviceControlActivity control = screens.openControlScreen();
        WifiSpeakerScreens.chooseFunction(control, screens.model, DashboardPanelType.LOCAL_CONTENTS_PUSH);

        // The library's songs tab lists the phone's tracks.
        AtomicReference<LPTabBrowseFragment> library = new AtomicReference<>();
        // Polled because the fragment is added asynchronously, and both the fragment and its view
        // must exist before its pager is touched.
        assertTrue("the phone's library did not open", StartFlow.await(() -> {
            library.set((LPTabBrowseFragment) control.getSupportFragmentManager()
                    .findFragmentByTag(LPTabBrowseFragment.class.getName()));
            return library.get() != null && library.get().getView() != null;
        }));
        ((ViewPager) library.get().getView().findViewById(R.id.view_pager)).setCurrentItem(3);
        AtomicReference<ListView> list = new AtomicReference<>();
        // The pager's child fragments are searched on each poll, since the track page may appear
        // only after the page switch. The list counts as ready once a row titled Blue is bound.
        assertTrue("the phone's tracks are not listed", StartFlow.await(() -> {
            for (Fragment f : library.get().getChildFragmentManager().getFragments()) {
                if (f instanceof LPTrackBrowseFragment && f.getView() != null) list.set(f.getView().findViewById(R.id.t1));
            }
            return list.get() != null && PhoneMusicFixture.findText(list.get(), R.id.Ld, "Blue") != null;
        }));
        tap(list.get(), "Blue");
        assertTrue("the track does not play on the speaker",
                StartFlow.await(() -> "PLAYING".equals(screens.link.speaker.getTransportState())));
        String uri = screens.link.speaker.getTransportUri();
        // The prefix pins the host, the port and the file's absolute path, while the query after
        // "?" is left unchecked.
        assertTrue(uri, uri.startsWith("http://127.0.0.1:61151" + blue.getAbsolutePath() + "?"));
        // Reading the URI shows that the phone serves the file's exact bytes, not just a playable
        // address.
        try (InputStream in = new URL(uri).openStream()) {
            assertArrayEquals(Files.readAllBytes(blue.toPath()), in.readAllBytes());
        }

        // The next track tapped is the next one played (a new play queue each time).
        tap(list.get(), "Red");
        // Only the URI is polled here, because the state may still read PLAYING from the first
        // track.
        assertTrue("the speaker does not play the track tapped next", StartFlow.await(() ->
                screens.link.speaker.getTransportUri().startsWith("http://127.0.0.1:61151" + red.getAbsolutePath() + "?")));
    }

    /**
     * Climbs from the matching title view to the list's direct child, because performItemClick
     * needs the row view and its adapter position.
     */
    private static void tap(ListView list, String title) {
        View row = PhoneMusicFixture.findText(list, R.id.Ld, title);
        while (row.getParent() != list) row = (View) row.getParent();
        int position = list.getPositionForView(row);
        // Passes the adapter's item id so the list's click listener receives the same arguments as
        // a real tap.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
