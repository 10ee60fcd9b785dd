/*
 * Drives DeviceControlActivity against a speaker object linked to the app's real services. The
 * speaker offers a tuner, a USB and a phone source. Each test opens the control screen from the
 * model that connectAndLink returns, then acts either on the screen or on the speaker itself. It
 * waits up to WAIT_MS for both sides to agree. Views are found by polling helpers that return null
 * until the full player's container exists, and @After closes the screen together with the link.
 */
package com.draratro.songpal.app.view.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import androidx.fragment.app.Fragment;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.view.functions.player.fullplayer.BtPhoneFullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.FullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerContentFragment;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerFragment;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The control screen of a Bluetooth speaker (the stand-in at the far end of the app's SPP link,
 * with a tuner, a USB and a phone source): its function list offers the tuner; choosing it switches the
 * speaker to the tuner and opens the tuner's player, whose preset key reaches the speaker and whose
 * volume control sets the speaker's level and mute and shows a level turned on the speaker itself.
 * Choosing USB opens the USB player, whose play/pause key plays and pauses the speaker; the mini
 * player follows USB chosen with the speaker's own source button, and its phone source opens the phone player
 * with its volume control.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerControlScreenTest {

    /** How long a step of the screen is waited for. */
    private static final long WAIT_MS = 15_000;

    /**
     * Made in connect and closed in close(), so each test gets its own link.
     */
    private SppSpeakerOnFoundation link;
    private TandemSpeakerStandIn speaker;
    private DeviceModel model;
    /**
     * Set by every test before it acts, so close() always has a screen to close.
     */
    private ActivityController<DeviceControlActivity> control;

    /** The app's services, its FoundationService being the one the speaker is linked to. */
    @Before
    public void connect() throws Exception {
        // The byte array lists the three sources the speaker reports, built from SourceId byte
        // codes.
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode(), SourceId.USB.byteCode(), SourceId.BT_PHONE.byteCode()}, 10, 30);
        // Called before the link is made. The USB tests need it to reach PAUSED and then PLAYING.
        speaker.offerUsbPlayback();
        link = SppSpeakerOnFoundation.onAppServices(speaker);
        // The DeviceModel returned here is what controlScreenIntent opens the screen for, and what
        // the USB tests read the play status from.
        model = link.connectAndLink();
    }

    @After
    public void close() {
        // The link's close is handed to closeScreen as a lambda, so the screen and the link are
        // closed in one call.
        StartFlow.closeScreen(control, () -> link.close());
    }

    @Test
    public void theTunersPresetKeyReachesTheSpeaker() throws Exception {
        control = Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
        DeviceControlActivity screen = control.get();
        // Chooses the TUNER entry of the screen's function list, as a user would.
        WifiSpeakerScreens.chooseFunction(screen, model, DashboardPanelType.TUNER);

        // The speaker goes over to its tuner, and the tuner's player opens.
        assertTrue("the tuner's player did not open", StartFlow.await(() -> presetPlus(screen) != null && presetPlus(screen).isShown(), WAIT_MS));
        // Checked once, not waited for: by the time the tuner's player shows, the speaker must
        // already be on the tuner.
        assertEquals(SourceId.TUNER.byteCode(), speaker.getCurrentSource());
        assertTrue(presetPlus(screen).isEnabled());
        presetPlus(screen).performClick();
        // Waits until the speaker's last tuner key equals the PRESET_P code.
        assertTrue("the preset key did not reach the speaker",
                StartFlow.await(() -> speaker.getLastTunerKey() == TunerKeyOperation.PRESET_P.getCode(), WAIT_MS));
    }

    @Test
    public void theTunersVolumeControlSetsTheSpeakersLevelAndMuteAndFollowsItsKnob() throws Exception {
        control = Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
        DeviceControlActivity screen = control.get();
        WifiSpeakerScreens.chooseFunction(screen, model, DashboardPanelType.TUNER);
        // Each lambda call repeats the null check, because volumeControl returns null until the
        // full player container is in the layout.
        assertTrue("the tuner's player did not open", StartFlow.await(() -> volumeControl(screen) != null && volumeControl(screen).isShown(), WAIT_MS));
        View volume = volumeControl(screen);

        volume.findViewById(R.id.third_button).performClick();
        // One click of third_button must raise the speaker's level by exactly one step, to 11.
        assertTrue("the level did not go up", StartFlow.await(() -> speaker.getVolume() == 11, WAIT_MS));
        // Changes the level on the speaker's side, with no tap on the screen.
        speaker.turnVolumeOnTheSpeaker(20);
        SeekBar level = volume.findViewById(R.id.volume_seek_bar);
        // The seek bar uses ten steps per speaker level, so level 20 must show as progress 200.
        assertTrue("the player does not show the speaker's level", StartFlow.await(() -> level.getProgress() == 200, WAIT_MS));
        volume.findViewById(R.id.checkable_button).performClick();
        // checkable_button switches mute, and the speaker must report itself muted.
        assertTrue("the speaker was not muted", StartFlow.await(speaker::isMuted, WAIT_MS));
    }

    @Test
    public void theUsbPlayersPlayPauseKeyPlaysAndPausesTheSpeaker() throws Exception {
        control = Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
        DeviceControlActivity screen = control.get();
        WifiSpeakerScreens.chooseFunction(screen, model, DashboardPanelType.USB);
        // Waits for the model to report PAUSED as well as for the view to show, so the first click
        // starts from a known state and acts as play.
        assertTrue("the USB player did not open with the speaker's status", StartFlow.await(() -> playPause(screen) != null
                && playPause(screen).isShown()
                && model.getPlayerModel().getTandemPlayerModel().getPlayStatus() == PlayStatus.PAUSED, WAIT_MS));

        playPause(screen).performClick();
        assertTrue("play did not reach the speaker", StartFlow.await(speaker::isUsbPlaying, WAIT_MS));
        // The model must show PLAYING before the second click, so that click acts as pause.
        assertTrue("the player did not show it playing", StartFlow.await(() ->
                model.getPlayerModel().getTandemPlayerModel().getPlayStatus() == PlayStatus.PLAYING, WAIT_MS));
        playPause(screen).performClick();
        assertTrue("pause did not reach the speaker", StartFlow.await(() -> !speaker.isUsbPlaying(), WAIT_MS));
    }

    @Test
    public void thePhoneSourceOnTheSpeakerOpensThePhonePlayerWithItsVolumeControl() throws Exception {
        control = Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
        DeviceControlActivity screen = control.get();
        WifiSpeakerScreens.chooseFunction(screen, model, DashboardPanelType.USB);
        assertTrue("the USB player did not open", StartFlow.await(() -> playPause(screen) != null && playPause(screen).isShown(), WAIT_MS));
        // The source is changed on the speaker itself; the screen must follow with no tap.
        speaker.pressSourceButton(SourceId.BT_PHONE.byteCode());

        assertTrue("the phone player did not open with its volume control", StartFlow.await(() -> {
            Fragment full = WifiSpeakerScreens.shownFragment(screen, FullPlayerFragment.class);
            // The phone player is a child of the shown FullPlayerFragment, tagged with its class
            // name; it is null at either level until created.
            Fragment phone = full == null ? null : full.getChildFragmentManager().findFragmentByTag(BtPhoneFullPlayerFragment.class.getName());
            // A non-null third_button in the phone player's view means its volume control is in
            // its layout.
            return phone != null && phone.getView() != null && phone.getView().findViewById(R.id.third_button) != null;
        }, WAIT_MS));
    }

    @Test
    public void theMiniPlayerFollowsTheSourceButtonOnTheSpeaker() throws Exception {
        control = Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
        DeviceControlActivity screen = control.get();
        // The predicate is always true, so this waits only until the view is found, not until it
        // has children.
        StartFlow.waitFor(screen, "mb", v -> true);
        speaker.pressSourceButton(SourceId.USB.byteCode());

        assertTrue("the mini player does not show USB", StartFlow.await(() -> {
            Fragment mini = screen.getSupportFragmentManager().findFragmentByTag(MiniPlayerFragment.class.getName());
            Fragment usb = mini == null ? null : mini.getChildFragmentManager().findFragmentByTag(MiniPlayerContentFragment.class.getName());
            // Resumed and shown, not just added: only then is the USB content on screen.
            return usb != null && usb.isResumed() && usb.getView() != null && usb.getView().isShown();
        }, WAIT_MS));
    }

    private static View playPause(DeviceControlActivity screen) {
        View full = screen.findViewById(R.id.fullPlayerContainer);
        // Returns null while the full player container is absent, so await lambdas can poll before
        // the player opens.
        return full == null ? null : full.findViewById(R.id.W9);
    }

    /** The full player's volume control (the first in its layout). */
    private static View volumeControl(DeviceControlActivity screen) {
        View full = screen.findViewById(R.id.fullPlayerContainer);
        return full == null ? null : full.findViewById(R.id.j0);
    }

    private static View presetPlus(DeviceControlActivity screen) {
        View full = screen.findViewById(R.id.fullPlayerContainer);
        // Looks up in two levels, button_2 inside R.id.ta; a null at either level gives null.
        View preset = full == null ? null : full.findViewById(R.id.ta);
        return preset == null ? null : preset.findViewById(R.id.button_2);
    }
}
