package com.draratro.songpal.app.view.functions.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The USB source of a Bluetooth speaker (the stand-in at the far end of the app's SPP link, its
 * USB source browsable): choosing USB in the function list opens the USB list, which shows the
 * speaker's tracks, and the track chosen there plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbBrowseTest {

    /** How long a step of the screen is waited for. */
    private static final long WAIT_MS = 15_000;

    private SppSpeakerOnFoundation link;
    private TandemSpeakerStandIn speaker;
    private ActivityController<DeviceControlActivity> control;

    @Before
    public void connect() throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.USB.byteCode()}, 10, 30);
        speaker.offerUsbTracks("Intro", "Second Track", "Finale");
        link = SppSpeakerOnFoundation.onAppServices(speaker);
        link.connectAndLink();
    }

    @After
    public void close() {
        StartFlow.closeScreen(control, () -> link.close());
    }

    @Test
    public void theUsbListShowsTheSpeakersTracksAndPlaysTheOneChosen() throws Exception {
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.USB);

        assertTrue("the USB list did not open", StartFlow.await(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(UsbBrowseFragment.class.getName()) != null, WAIT_MS));
        ListView tracks = SppSpeakerOnFoundation.browseList(screen, 3);
        assertEquals(Arrays.asList("Intro", "Second Track", "Finale"), SppSpeakerOnFoundation.titles(tracks));

        tracks.performItemClick(null, 1, 1);
        assertTrue("the chosen track did not play", StartFlow.await(() -> speaker.getPlayedPreset() == 1, WAIT_MS));
        assertEquals(SourceId.USB.byteCode(), speaker.getCurrentSource());
    }
}
