package com.draratro.songpal.app.view.functions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.appsettings.PowerOffConfirmationDialogFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.FullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.volume.SingleVolumeControlDialogFragment;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.speaker.SpeakerStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The control screen of a Wi-Fi speaker (the stand-in on loopback) as its card opens it: the
 * power item of its menu switches the speaker off and closes the screen, which turns it on when
 * opened again; a standby switched on the speaker itself ends the control; the mini player's
 * volume dialog sets the speaker's level and mute; a source row switches the speaker's source and opens
 * its player.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeakerControlScreenTest {

    private WifiSpeakerScreens screens;
    private SpeakerStandIn speaker;

    @Before
    public void connect() throws Exception {
        // If the speaker's web API does not connect, the constructor closes what it started and
        // throws, so the speaker field below is never taken from a half-built link.
        screens = new WifiSpeakerScreens(s -> { });
        speaker = screens.link.speaker;
    }

    @After
    public void close() {
        // Passes true to the link's close, unlike restart, which passes false to keep what the app
        // stored of the speaker.
        screens.close();
    }

    @Test
    public void thePowerItemSwitchesTheSpeakerOffAndTheScreenOpenedAgainTurnsItOn() throws Exception {
        DeviceControlActivity control = openControlScreen();
        shadowOf(control).clickMenuItem(R.id.u);
        AlertDialog confirmation = (AlertDialog) awaitDialog(control, PowerOffConfirmationDialogFragment.class);
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polled rather than read once, because the power-off reaches the speaker asynchronously.
        assertTrue("the speaker was not switched off", StartFlow.await(() -> "standby".equals(speaker.getPowerStatus())));
        assertTrue("the screen stayed open", control.isFinishing());

        // This second screen is also added to the screens that close after the test.
        openControlScreen();
        // The speaker and the app's model must both agree, so a screen that only changes one of
        // them fails.
        assertTrue("the speaker was not switched on", StartFlow.await(() -> "active".equals(speaker.getPowerStatus())
                && screens.model.getPowerManager().getPowerState() == DevicePowerState.ON));
    }

    @Test
    public void aStandbyOnTheSpeakerItselfEndsTheControl() throws Exception {
        DeviceControlActivity control = openControlScreen();
        // The switch-off starts on the speaker side, so the app can learn of it only from the
        // speaker.
        speaker.switchOffOnTheSpeaker();

        Dialog notice = awaitDialog(control, OkDialogFragment.class);
        assertTrue(StartFlow.hasText(notice.getWindow().getDecorView(), control.getString(R.string.J4)));
    }

    @Test
    public void theMiniPlayersVolumeDialogSetsTheSpeakersLevelAndMute() throws Exception {
        DeviceControlActivity control = openControlScreen();
        // A click on a view that is not yet enabled does nothing, so the wait is for isEnabled.
        StartFlow.waitFor(control, "R8", View::isEnabled).performClick();
        View dialog = awaitDialog(control, SingleVolumeControlDialogFragment.class).getWindow().getDecorView();
        SeekBar level = dialog.findViewById(R.id.Te);
        // The bar counts ten steps per speaker volume unit: a speaker at volume 5 shows progress
        // 50.
        assertTrue("the dialog does not show the level", StartFlow.await(() -> level.getProgress() == 10 * speaker.getVolume("")));

        dialog.findViewById(R.id.Re).performClick();
        assertTrue("the level did not go up", StartFlow.await(() -> speaker.getVolume("") == 11));
        dialog.findViewById(R.id.m9).performClick();
        assertTrue("the speaker was not muted", StartFlow.await(() -> speaker.isMuted("")));
    }

    @Test
    public void theAudioInRowSwitchesTheSpeakersSource() throws Exception {
        // Starting on another source makes the switch to line input visible as a change of the
        // playing URI.
        speaker.selectSource("extInput:btAudio");
        DeviceControlActivity control = openControlScreen();
        // The row is matched by panel in the list's adapter, since the list orders panels its own
        // way.
        WifiSpeakerScreens.chooseFunction(control, screens.model, DashboardPanelType.AUDIO_IN);
        assertTrue("the source was not switched", StartFlow.await(() -> "extInput:line".equals(speaker.getPlayingUri())));
        assertTrue("its player did not open",
                StartFlow.await(() -> WifiSpeakerScreens.shown(control, FullPlayerFragment.class.getName())));
    }

    private DeviceControlActivity openControlScreen() throws Exception {
        DeviceControlActivity control = screens.openControlScreen();
        // The predicate accepts any view, so this waits only until a view under "mb" exists.
        StartFlow.waitFor(control, "mb", v -> true);
        return control;
    }

    /** The dialog of this class that the screen shows, waited for. */
    private static Dialog awaitDialog(DeviceControlActivity control, Class<? extends DialogFragment> type)
            throws InterruptedException {
        // isInstance also matches subclasses of the given type; the first matching fragment with a
        // showing dialog is returned.
        return WifiSpeakerScreens.awaitDialog(control.getSupportFragmentManager(), type::isInstance);
    }
}
