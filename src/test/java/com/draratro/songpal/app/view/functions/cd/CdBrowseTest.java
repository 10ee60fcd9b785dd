package com.draratro.songpal.app.view.functions.cd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextSwitcher;
import androidx.fragment.app.FragmentActivity;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.SppSpeakerScreenTestBase;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The CD source of a Bluetooth speaker (the stand-in at the far end of the app's SPP link, its
 * CD source browsable): choosing CD in the function list opens the CD's track list, which shows
 * the speaker's tracks, and the track chosen there plays on the speaker; its player shows the
 * track, pauses it, and the mini player under the list shows it, goes on to the next and opens
 * the player again, showing that one.
 */
@RunWith(RobolectricTestRunner.class)
public class CdBrowseTest extends SppSpeakerScreenTestBase {

    /** Links the speaker, its CD holding these tracks. */
    private void connect(String... cdTracks) throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.CD.byteCode()}, 10, 30);
        speaker.offerCdTracks(cdTracks);
        connectAndLink();
    }

    @Test
    public void theCdListShowsTheSpeakersTracksAndPlaysTheOneChosen() throws Exception {
        connect("Track 1", "Track 2", "Track 3", "Track 4");
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.CD);

        assertTrue("the CD list did not open", StartFlow.await(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(CdBrowseFragment.class.getName()) != null, WAIT_MS));
        ListView tracks = SppSpeakerOnFoundation.browseList(screen, 4);
        assertEquals(Arrays.asList("Track 1", "Track 2", "Track 3", "Track 4"), SppSpeakerOnFoundation.titles(tracks));

        tracks.performItemClick(null, 2, 2);
        assertTrue("the chosen track did not play", StartFlow.await(() -> speaker.getPlayedPreset() == 2, WAIT_MS));
        assertEquals(SourceId.CD.byteCode(), speaker.getCurrentSource());
    }

    /** A CD list for a device the app does not know has nothing to browse: it opens and closes. */
    @Test
    public void aListForADeviceTheAppDoesNotKnowOpensAndCloses() throws Exception {
        connect("Track 1");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                CdBrowseFragment.newInstance(DeviceId.of(UUID.randomUUID()), null, null)).commitNow();
        host.pause().stop().destroy();
        assertTrue(host.get().isDestroyed());
    }

    @Test
    public void theCdPlayerShowsTheChosenTrackPausesItAndTheMiniPlayerGoesOnToTheNextAndOpensItAgain() throws Exception {
        connect("Paper Orchard", "Sleet Choir", "Vellum Road");
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.CD);
        // the list fills as the app's clock goes on
        assertTrue("the CD list did not open", StartFlow.await(() -> screen.findViewById(R.id.list_view) != null
                && ((ListView) screen.findViewById(R.id.list_view)).getCount() == 3, WAIT_MS));
        StartFlow.tap(SppSpeakerOnFoundation.browseList(screen, 3).getChildAt(1));

        // the player shows the track with its play/pause and track keys, and pauses it
        View player = StartFlow.waitFor(screen, "fullPlayerContainer", View::isShown);
        assertTrue("the player does not show the track", StartFlow.await(() -> shows(player.findViewById(R.id.subtitle_text), "Sleet Choir")
                && player.findViewById(R.id.V9).isShown() && player.findViewById(R.id.W9).isShown()
                && player.findViewById(R.id.U9).isShown(), WAIT_MS));
        PlayPauseButton playPause = player.findViewById(R.id.W9);
        StartFlow.tap(playPause);
        assertTrue("the speaker did not pause", StartFlow.await(() -> !speaker.isUsbPlaying()
                && playPause.getState() == PlayPauseButton.State.PLAY, WAIT_MS));

        // back at the list, the mini player shows the track, and its Next plays the next one
        screen.onBackPressed();
        View mini = StartFlow.waitFor(screen, "E8", View::isShown);
        TextSwitcher title = mini.findViewById(R.id.V8);
        assertTrue("the mini player does not show the track", StartFlow.await(() -> shows(title.getCurrentView(), "Sleet Choir"), WAIT_MS));
        StartFlow.tap(mini.findViewById(R.id.I8));
        assertTrue("the next track did not play", StartFlow.await(() -> speaker.getPlayedPreset() == 2
                && speaker.isUsbPlaying() && shows(title.getCurrentView(), "Vellum Road"), WAIT_MS));

        // a finger on the mini player opens the player again, showing the track with its keys
        StartFlow.tap(mini.findViewById(R.id.T8));
        assertTrue("the player opened again is empty", StartFlow.await(() -> screen.findViewById(R.id.W9) != null
                && screen.findViewById(R.id.W9).isShown() && shows(screen.findViewById(R.id.subtitle_text), "Vellum Road"), WAIT_MS));
    }
}
