package com.draratro.songpal.app.view.functions.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.SppSpeakerScreenTestBase;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerFragment;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerTunerFragment;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tuner presets of a Bluetooth speaker (the stand-in at the far end of the app's SPP link,
 * its tuner browsable): the tuner player's preset list shows the speaker's presets, all three on
 * the tests' 320x470 screen, and the preset a finger chooses there plays on the speaker; a finger
 * on the mini player below the list opens the player again. The player shows the preset chosen
 * (its frequency, name, band and number), and its PRESET + the next.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerPresetBrowseTest extends SppSpeakerScreenTestBase {

    /** Links the speaker, its tuner holding these presets. */
    private void connect(String... presets) throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        speaker.offerTunerPresets(presets);
        connectAndLink();
    }

    /** The tuner's player, opened from the function list, and the preset list from its menu. */
    private ListView openPresetList(DeviceControlActivity screen) throws Exception {
        link.chooseFunction(screen, DashboardPanelType.TUNER);
        assertTrue("the tuner's player did not open", StartFlow.await(() -> tunerPlayer(screen) != null, WAIT_MS));

        // The player's menu offers the preset list, which the speaker fills.
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertTrue("no preset list in the menu", StartFlow.await(() -> toolbar.getMenu().findItem(R.id.p5) != null, WAIT_MS));
        shadowOf(screen).clickMenuItem(R.id.p5);
        return SppSpeakerOnFoundation.browseList(screen, 3);
    }

    @Test
    public void thePresetListShowsTheSpeakersPresetsAndPlaysTheOneChosen() throws Exception {
        connect("FM 87.6", "FM 90.1", "AM 1134");
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        ListView presets = openPresetList(screen);
        assertEquals(Arrays.asList("FM 87.6", "FM 90.1", "AM 1134"), SppSpeakerOnFoundation.titles(presets));
        assertTrue("the small screen does not show the three presets", StartFlow.await(() -> presets.getChildCount() == 3, WAIT_MS));

        StartFlow.tap(presets.getChildAt(1));
        assertTrue("the chosen preset did not play", StartFlow.await(() -> speaker.getPlayedPreset() == 1, WAIT_MS));
    }

    @Test
    public void aFingerOnTheMiniPlayerUnderThePresetListOpensThePlayer() throws Exception {
        connect("FM 87.6", "FM 90.1", "AM 1134");
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        openPresetList(screen);

        StartFlow.tap(StartFlow.waitFor(screen, "E8", View::isShown).findViewById(R.id.T8));
        assertTrue("the tuner's player did not open", StartFlow.await(() -> tunerPlayer(screen) != null, WAIT_MS));
    }

    /**
     * With the user's font made larger, the mini player under the preset list keeps the size of its
     * text when the services are told to it again.
     */
    @Test
    public void theMiniPlayersTextKeepsItsSizeWithALargerFont() throws Exception {
        RuntimeEnvironment.setFontScale(1.3f);
        connect("FM 87.6", "FM 90.1", "AM 1134");
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        openPresetList(screen);
        TextView title = StartFlow.waitFor(screen, "E8", View::isShown).findViewById(R.id.W8);
        float size = title.getTextSize();

        MiniPlayerTunerFragment mini = (MiniPlayerTunerFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(MiniPlayerFragment.class.getName()).getChildFragmentManager()
                .findFragmentByTag(MiniPlayerTunerFragment.class.getName());
        mini.onSongPalServicesBound(((SongPal) RuntimeEnvironment.getApplication()).produceServicesConnectionEvent());
        assertEquals(size, title.getTextSize(), 0.01f);
    }

    /** With text measured as drawn, the player's preset keys stand on the screen under its labels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTunerPlayerShowsThePresetChosenAndItsPresetPlusTheNext() throws Exception {
        connect("FM 90.2 Gorse", "FM 97.5 Slate", "AM 729 Ridge");
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        StartFlow.tap(openPresetList(screen).getChildAt(2));
        assertTrue("the player does not show the preset", StartFlow.await(() ->
                shows(screen, "729", "AM 729 Ridge", screen.getString(R.string.band_am) + 3), WAIT_MS));

        // PRESET + goes round to the first preset
        StartFlow.tap(tunerPlayer(screen).findViewById(R.id.button_2));
        assertTrue("the player does not show the next preset", StartFlow.await(() -> speaker.getPlayedPreset() == 0
                && shows(screen, "90.20", "FM 90.2 Gorse", screen.getString(R.string.band_fm) + 1), WAIT_MS));
    }

    /** Whether the tuner's player shows this frequency, station name and band with the preset's number. */
    private static boolean shows(DeviceControlActivity screen, String frequency, String name, String bandAndPreset) {
        return tunerPlayer(screen) != null && shows(screen.findViewById(R.id.Xd), frequency) && shows(screen.findViewById(R.id.de), name)
                && shows(screen.findViewById(R.id.S0), bandAndPreset);
    }

    private static View tunerPlayer(DeviceControlActivity screen) {
        View full = screen.findViewById(R.id.fullPlayerContainer);
        View player = full == null ? null : full.findViewById(R.id.ta);
        return player != null && player.isShown() ? player : null;
    }
}
