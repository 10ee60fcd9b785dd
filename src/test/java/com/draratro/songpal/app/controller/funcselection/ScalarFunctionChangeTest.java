package com.draratro.songpal.app.controller.funcselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.protocol.scalar.data.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Switching a Wi-Fi speaker's source through the device's own panel loader (the function list's
 * choice): the speaker plays the chosen input, and the player model shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScalarFunctionChangeTest {

    private WifiSpeakerOnFoundation link;
    private DeviceModel model;

    @Before
    public void connect() throws Exception {
        link = new WifiSpeakerOnFoundation();
        model = link.connect();
        assertNotNull("web API not connected", model);
        // What the speaker plays is read once it is connected.
        assertTrue("playing content not read", WifiSpeakerOnFoundation.await(
                () -> model.getPlayerModel().getScalarModel().getFunctionSource() != PlayerModel.DummySource.INSTANCE, 10_000));
    }

    @After
    public void close() {
        link.close();
    }

    /** The panel of the speaker's audio input, as the function list shows it. */
    private DashboardPanel audioInPanel() {
        for (DashboardPanel panel : model.getControllers().getPanelLoader().getPanels()) {
            if (panel instanceof ScalarDashboardPanel
                    && ((ScalarDashboardPanel) panel).getFunction().getFunctionType() == Function.Type.INPUT_AUX) {
                return panel;
            }
        }
        return null;
    }

    /** The loader, with a callback that keeps the source selected and whether it failed. */
    private IDashboardPanelLoader loader(AtomicReference<FunctionSource> selected, AtomicBoolean failed) {
        IDashboardPanelLoader loader = model.getControllers().getPanelLoader();
        loader.setCallback(new IDashboardPanelLoader.Callback() {
            @Override
            public void onSourceSelected(FunctionSource source) {
                selected.set(source);
            }

            @Override
            public void onFailed() {
                failed.set(true);
            }

            @Override
            public void onPluginSelected(PluginType type) {
            }
        });
        return loader;
    }

    /**
     * The speaker's notification of the source chosen on it (selectSource) has arrived, so no late one
     * overwrites what the test asserts next.
     */
    private void awaitTheSpeakersOwnChoice(DashboardPanel audioIn) throws InterruptedException {
        assertTrue("the speaker's own choice not heard", WifiSpeakerOnFoundation.await(() -> !((ScalarDashboardPanel) audioIn)
                .getFunction().equals(model.getPlayerModel().getScalarModel().getFunctionSource()), 10_000));
    }

    @Test
    public void choosingTheAudioInPanelSwitchesTheSpeakersSource() throws Exception {
        link.speaker.selectSource("extInput:btAudio");
        AtomicReference<FunctionSource> selected = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();
        IDashboardPanelLoader loader = loader(selected, failed);
        DashboardPanel audioIn = audioInPanel();
        assertNotNull("no audio-in panel", audioIn);
        awaitTheSpeakersOwnChoice(audioIn);

        loader.changeTo(audioIn);

        assertTrue("source not switched", WifiSpeakerOnFoundation.await(
                () -> "extInput:line".equals(link.speaker.getPlayingUri()), 10_000));
        assertEquals(((ScalarDashboardPanel) audioIn).getFunction(), selected.get());
        assertEquals(((ScalarDashboardPanel) audioIn).getFunction(),
                model.getPlayerModel().getScalarModel().getFunctionSource());
        assertFalse(failed.get());
    }

    /** The source read at connect is the speaker's own function, the one the function list shows. */
    @Test
    public void thePlayingSourceIsOneOfTheSpeakersFunctions() {
        DashboardPanel audioIn = audioInPanel();
        assertNotNull("no audio-in panel", audioIn);

        assertSame(((ScalarDashboardPanel) audioIn).getFunction(),
                model.getPlayerModel().getScalarModel().getFunctionSource());
    }

    /** A source the speaker refuses: the choice shown at once is taken back, and the list hears it failed. */
    @Test
    public void aSourceTheSpeakerRefusesIsTakenBack() throws Exception {
        link.speaker.selectSource("extInput:btAudio");
        link.speaker.unplug("extInput:line");
        AtomicReference<FunctionSource> selected = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();
        IDashboardPanelLoader loader = loader(selected, failed);
        DashboardPanel audioIn = audioInPanel();
        assertNotNull("no audio-in panel", audioIn);
        awaitTheSpeakersOwnChoice(audioIn);
        FunctionSource detected = model.getPlayerModel().getDetectedFunctionSource();

        loader.changeTo(audioIn);

        assertTrue("refusal not heard", WifiSpeakerOnFoundation.await(failed::get, 10_000));
        assertEquals(detected, model.getPlayerModel().getScalarModel().getFunctionSource());
        assertEquals("extInput:btAudio", link.speaker.getPlayingUri());
    }
}
