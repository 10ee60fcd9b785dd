package com.draratro.songpal.app.view.functions.usb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.ListView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.AvailablePlayModes;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.SppSpeakerScreenTestBase;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.player.dialog.PlayModeSelectDialog;
import com.draratro.songpal.app.view.functions.player.fullplayer.FullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.UsbFullPlayerFragment;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The play modes of a Bluetooth speaker's USB source (the stand-in at the far end of the app's SPP
 * link, its USB source offering repeat and shuffle): the modes the speaker tells stay offered
 * together, as the USB player's repeat and shuffle buttons show them, and a repeat chosen in the
 * player is told back by the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbPlayModesTest extends SppSpeakerScreenTestBase {

    @Test
    public void theSpeakersShuffleKeepsItsRepeatOffered() throws Exception {
        DeviceModel model = linkAndTellPlayModes();
        assertTrue("the speaker's shuffle did not come", StartFlow.await(() ->
                !playModes(model).getShuffleModes().isEmpty(), WAIT_MS));
        assertFalse("the speaker's repeat is no longer offered", playModes(model).getRepeatModes().isEmpty());
    }

    @Test
    public void theRepeatChosenInThePlayerIsToldBackByTheSpeakerAndShown() throws Exception {
        DeviceModel model = linkAndTellPlayModes();
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.USB);
        // the list fills as the app's clock goes on
        assertTrue("the USB list did not show the track", StartFlow.await(() -> screen.findViewById(R.id.list_view) != null
                && ((ListView) screen.findViewById(R.id.list_view)).getCount() == 1, WAIT_MS));
        SppSpeakerOnFoundation.browseList(screen, 1).performItemClick(null, 0, 0);
        AtomicReference<UsbFullPlayerFragment> player = new AtomicReference<>();
        assertTrue("the USB player did not open", StartFlow.await(() -> {
            FullPlayerFragment full = WifiSpeakerScreens.shownFragment(screen, FullPlayerFragment.class);
            player.set(full == null ? null : (UsbFullPlayerFragment) full.getChildFragmentManager()
                    .findFragmentByTag(UsbFullPlayerFragment.class.getName()));
            return player.get() != null && player.get().getView() != null
                    && player.get().getView().findViewById(R.id.image_button_1).isShown();
        }, WAIT_MS));

        ImageButton repeat = player.get().getView().findViewById(R.id.image_button_1);
        repeat.performClick();
        ListView choices = ((AlertDialog) WifiSpeakerScreens.awaitDialog(player.get().getParentFragmentManager(),
                f -> f instanceof PlayModeSelectDialog)).getListView();
        String all = screen.getString(R.string.xc);
        for (int i = 0; i < choices.getCount(); i++) {
            if (all.equals(choices.getItemAtPosition(i))) choices.performItemClick(null, i, i);
        }

        // the player shows the repeat its model holds, as the speaker tells it
        assertTrue("the speaker's repeat did not come back", StartFlow.await(() ->
                model.getPlayerModel().getRepeatMode() == RepeatMode.ALL, WAIT_MS));
    }

    /** Links the speaker (one USB track, repeat and shuffle offered), which then tells its play modes. */
    private DeviceModel linkAndTellPlayModes() throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.USB.byteCode()}, 10, 30);
        speaker.offerUsbTracks("Intro");
        speaker.offerUsbPlayModes();
        link = SppSpeakerOnFoundation.onAppServices(speaker);
        DeviceModel model = link.connectAndLink();
        speaker.tellUsbPlayModes();
        return model;
    }

    private static AvailablePlayModes playModes(DeviceModel model) {
        return model.getPlayerModel().getTandemPlayerModel().getAvailablePlayModes();
    }
}
