package com.draratro.songpal.app.view.functions.cd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.SppSpeakerScreenTestBase;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CD source of a Bluetooth speaker (the stand-in at the far end of the app's SPP link, its
 * CD source browsable): choosing CD in the function list opens the CD's track list, which shows
 * the speaker's tracks, and the track chosen there plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class CdBrowseTest extends SppSpeakerScreenTestBase {

    @Before
    public void connect() throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.CD.byteCode()}, 10, 30);
        speaker.offerCdTracks("Track 1", "Track 2", "Track 3", "Track 4");
        connectAndLink();
    }

    @Test
    public void theCdListShowsTheSpeakersTracksAndPlaysTheOneChosen() throws Exception {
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
}
