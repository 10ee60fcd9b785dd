package com.draratro.songpal.app.view.functions.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.SppSpeakerScreenTestBase;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The USB source of a Bluetooth speaker (the stand-in at the far end of the app's SPP link, its
 * USB source browsable): choosing USB in the function list opens the USB list, which shows the
 * speaker's tracks, and the track a finger chooses there plays on the speaker, the list showing
 * more than one track when the user comes back to it; Back from the list shows the function list
 * at once, and the list opens again; its player shows the track the speaker
 * plays, and pauses it and goes on to the next; an empty USB says so; the app's delayed check
 * while the list loads adds no rows.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbBrowseTest extends SppSpeakerScreenTestBase {

    /** Links the speaker, its USB source holding these tracks. */
    private void connect(String... usbTracks) throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.USB.byteCode()}, 10, 30);
        speaker.offerUsbTracks(usbTracks);
        connectAndLink();
    }

    @Test
    public void theUsbListShowsTheSpeakersTracksAndPlaysTheOneChosen() throws Exception {
        connect("Intro", "Second Track", "Finale");
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.USB);

        assertTrue("the USB list did not open", StartFlow.await(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(UsbBrowseFragment.class.getName()) != null, WAIT_MS));
        ListView tracks = SppSpeakerOnFoundation.browseList(screen, 3);
        assertEquals(Arrays.asList("Intro", "Second Track", "Finale"), SppSpeakerOnFoundation.titles(tracks));

        StartFlow.tap(tracks.getChildAt(1));
        assertTrue("the chosen track did not play", StartFlow.await(() -> speaker.getPlayedPreset() == 1, WAIT_MS));
        assertEquals(SourceId.USB.byteCode(), speaker.getCurrentSource());

        // Back from the player that shows the track, the list has room for more than one track.
        assertTrue("the player does not show the track", StartFlow.await(() -> showsTitle(screen, "Second Track"), WAIT_MS));
        screen.onBackPressed();
        assertTrue("the USB list shows less than two tracks", StartFlow.await(() -> {
            ListView list = screen.findViewById(R.id.list_view);
            return list != null && list.isShown() && list.getChildCount() >= 2;
        }, WAIT_MS));
    }

    @Test
    public void backFromTheUsbListShowsTheFunctionListAndTheListOpensAgain() throws Exception {
        connect("Intro", "Second Track", "Finale");
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.USB);
        assertTrue("the USB list did not open", StartFlow.await(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(UsbBrowseFragment.class.getName()) != null, WAIT_MS));
        SppSpeakerOnFoundation.browseList(screen, 3);

        // the speaker's one list is its top list: Back leaves it at once
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the USB list stayed", screen.getSupportFragmentManager()
                .findFragmentByTag(UsbBrowseFragment.class.getName()));
        assertTrue("the function list does not show", screen.findViewById(R.id.mb).isShown());

        link.chooseFunction(screen, DashboardPanelType.USB);
        assertTrue("the USB list did not open again", StartFlow.await(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(UsbBrowseFragment.class.getName()) != null, WAIT_MS));
        assertEquals(Arrays.asList("Intro", "Second Track", "Finale"),
                SppSpeakerOnFoundation.titles(SppSpeakerOnFoundation.browseList(screen, 3)));
    }

    @Test
    public void thePlayerShowsTheChosenTrackPausesItAndGoesOnToTheNext() throws Exception {
        connect("Intro", "Second Track", "Finale");
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.USB);
        // the list fills as the app's clock goes on
        assertTrue("the USB list did not open", StartFlow.await(() -> screen.findViewById(R.id.list_view) != null
                && ((ListView) screen.findViewById(R.id.list_view)).getCount() == 3, WAIT_MS));
        SppSpeakerOnFoundation.browseList(screen, 3).performItemClick(null, 1, 1);
        assertTrue("the player does not show the track", StartFlow.await(() -> showsTitle(screen, "Second Track"), WAIT_MS));

        PlayPauseButton playPause = screen.findViewById(R.id.fullPlayerContainer).findViewById(R.id.W9);
        assertTrue(playPause.isShown());
        playPause.performClick();
        assertTrue("the speaker did not pause", StartFlow.await(() -> !speaker.isUsbPlaying(), WAIT_MS));
        assertEquals(PlayPauseButton.State.PLAY, playPause.getState());

        screen.findViewById(R.id.fullPlayerContainer).findViewById(R.id.U9).performClick();
        assertTrue("the next track did not play", StartFlow.await(() -> speaker.getPlayedPreset() == 2
                && speaker.isUsbPlaying() && showsTitle(screen, "Finale"), WAIT_MS));
    }

    /**
     * The app's delayed check (its FoundationService makes it when a Bluetooth device links) comes
     * while the USB list is still entering the speaker's browse mode (the speaker holds its
     * answers until then): the list shows each track once.
     */
    @Test
    public void aDelayedCheckWhileTheUsbListLoadsAddsNoRows() throws Exception {
        connect("Saltmarsh", "Kite Line", "Lantern Row");
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        speaker.holdBrowseAnswers();
        link.chooseFunction(screen, DashboardPanelType.USB);
        assertTrue("the app did not enter browse mode", StartFlow.await(() -> browseModeRequests() == 1, WAIT_MS));

        ReflectionHelpers.callInstanceMethod(link.service, "onDelayedCheck");
        // a second entry, if one comes, reaches the speaker before its answers go out
        StartFlow.await(() -> browseModeRequests() > 1, 1_000);
        speaker.releaseBrowseAnswers();

        assertTrue("the USB list shows no tracks", StartFlow.await(() -> rows(screen) >= 3, WAIT_MS));
        StartFlow.await(() -> rows(screen) > 3, 2_000);
        assertEquals(Arrays.asList("Saltmarsh", "Kite Line", "Lantern Row"),
                SppSpeakerOnFoundation.titles(screen.findViewById(R.id.list_view)));
    }

    private int browseModeRequests() {
        return speaker.countCommands(Command.BROWSE_COMMAND.getCode(), SourceId.USB.byteCode(),
                BrowseCommand.BrowseReqType.ENTER_BROWSE_MODE.getCode());
    }

    private static int rows(DeviceControlActivity screen) {
        ListView list = screen.findViewById(R.id.list_view);
        return list == null ? 0 : list.getCount();
    }

    private static boolean showsTitle(DeviceControlActivity screen, String title) {
        View full = screen.findViewById(R.id.fullPlayerContainer);
        return full != null && shows(full.findViewById(R.id.subtitle_text), title);
    }

    @Test
    public void anEmptyUsbSaysItHasNoContents() throws Exception {
        connect();
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.USB);

        assertTrue("the USB list shows no notice", StartFlow.await(() -> {
            View notice = screen.findViewById(R.id.header_layout);
            return notice != null && notice.isShown() && StartFlow.hasText(notice, "No contents");
        }, WAIT_MS));
    }
}
