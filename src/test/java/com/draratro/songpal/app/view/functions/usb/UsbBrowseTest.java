package com.draratro.songpal.app.view.functions.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    private DeviceModel model;
    private ActivityController<DeviceControlActivity> control;

    @Before
    public void connect() throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.USB.byteCode()}, 10, 30);
        speaker.offerUsbTracks("Intro", "Second Track", "Finale");
        link = SppSpeakerOnFoundation.onAppServices(speaker);
        model = link.connectAndLink();
    }

    @After
    public void close() {
        try {
            if (control != null) control.pause().stop().destroy();
            StartFlow.idle();
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
            link.close();
            StartFlow.stopServices();
        }
    }

    @Test
    public void theUsbListShowsTheSpeakersTracksAndPlaysTheOneChosen() throws Exception {
        control = Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
        DeviceControlActivity screen = control.get();
        WifiSpeakerScreens.chooseFunction(screen, model, DashboardPanelType.USB);

        assertTrue("the USB list did not open", StartFlow.await(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(UsbBrowseFragment.class.getName()) != null, WAIT_MS));
        ListView tracks = (ListView) StartFlow.waitFor(screen, "list_view", v -> ((ListView) v).getCount() == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tracks.getCount(); i++) {
            titles.add(((StorageItem) tracks.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Intro", "Second Track", "Finale"), titles);

        tracks.performItemClick(null, 1, 1);
        assertTrue("the chosen track did not play", StartFlow.await(() -> speaker.getPlayedPreset() == 1, WAIT_MS));
        assertEquals(SourceId.USB.byteCode(), speaker.getCurrentSource());
    }
}
