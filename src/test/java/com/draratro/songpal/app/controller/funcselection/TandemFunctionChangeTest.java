/*
 * Tests source switching and tuner keys on a speaker reached over an SPP link that offers USB and
 * tuner sources. Setup waits for both the link's initial exchange and the tandem protocol before
 * any test runs. Each test picks the tuner panel from the device's own panel loader and asks the
 * loader to change to it. It then polls the speaker's state, because the switch completes only
 * after messages travel over the link. When the speaker refuses the tuner, the loader reports
 * selection and then failure, and the player model does not end on the tuner.
 */
package com.draratro.songpal.app.controller.funcselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.model.player.protocol.TandemPlayerModel;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Switching a Bluetooth speaker's source through the device's own panel loader (the function
 * list's choice), and pressing a tuner key through the player controller once the tuner plays. A
 * switch the speaker does not follow is reported to the function list and taken back in the model.
 */
@RunWith(RobolectricTestRunner.class)
public class TandemFunctionChangeTest {

    private SppSpeakerOnFoundation link;
    private TandemSpeakerStandIn speaker;
    private DeviceModel model;

    @Before
    public void connect() throws Exception {
        // Offers USB and tuner as sources. The refusal test expects USB to be the source the
        // speaker stays on.
        speaker = new TandemSpeakerStandIn("1.02",
                new byte[] {SourceId.USB.byteCode(), SourceId.TUNER.byteCode()}, 10, 30);
        link = new SppSpeakerOnFoundation(speaker);
        model = link.connect();
        assertNotNull("not connected", model);
        // Both waits must pass before a test starts: the initial link exchange (up to 30 s) and
        // the tandem protocol being reported connected (up to 10 s). A timeout fails setup instead
        // of a later assertion.
        assertTrue("initial link not ended", speaker.awaitLinkComplete(30_000));
        assertTrue("protocol not ready", SppSpeakerOnFoundation.await(
                () -> model.isProtocolConnected(Protocol.TANDEM_BT), 10_000));
    }

    @After
    public void close() {
        // Each test connects anew, so the link is closed after every test.
        link.close();
    }

    /** The tuner's panel, as the function list shows it. */
    private DashboardPanel tunerPanel() {
        // Matches a tandem panel whose function type code equals the tuner's byte code, and
        // returns null when none matches.
        for (DashboardPanel panel : model.getControllers().getPanelLoader().getPanels()) {
            if (panel instanceof TdmDashboardPanel
                    && ((TdmDashboardPanel) panel).getFunction().getTypeCode() == SourceId.TUNER.byteCode()) {
                return panel;
            }
        }
        return null;
    }

    @Test
    public void choosingTheTunerPanelSwitchesTheSpeakersSource() throws Exception {
        DashboardPanel tuner = tunerPanel();
        assertNotNull("no tuner panel", tuner);

        // The call returns before the speaker switches, so the result is polled on the speaker for
        // up to 10 s.
        model.getControllers().getPanelLoader().changeTo(tuner);

        assertTrue("source not switched", SppSpeakerOnFoundation.await(
                () -> speaker.getCurrentSource() == SourceId.TUNER.byteCode(), 10_000));
    }

    @Test
    public void aSpeakerWithZonesSwitchesItsSourceThroughItsOwnPanel() throws Exception {
        // as the app marks a speaker whose capability names zones; its own loader has no zone
        model.setZoneDevice(true);

        // Even with the zone flag set, the loader taken from this device's controllers still
        // switches the speaker itself.
        model.getControllers().getPanelLoader().changeTo(tunerPanel());

        assertTrue("source not switched", SppSpeakerOnFoundation.await(
                () -> speaker.getCurrentSource() == SourceId.TUNER.byteCode(), 10_000));
    }

    @Test
    public void nextPresetReachesTheTuner() throws Exception {
        // The tuner must be the playing source before a tuner key is sent.
        model.getControllers().getPanelLoader().changeTo(tunerPanel());
        assertTrue("source not switched", SppSpeakerOnFoundation.await(
                () -> speaker.getCurrentSource() == SourceId.TUNER.byteCode(), 10_000));

        model.getControllers().getPlayerController().nextTunerPreset();

        // The speaker remembers the last tuner key received; "next preset" must arrive as
        // `PRESET_P`'s code.
        assertTrue("no tuner key", SppSpeakerOnFoundation.await(
                () -> speaker.getLastTunerKey() == TunerKeyOperation.PRESET_P.getCode(), 10_000));
        // The preset key leaves the source on the tuner.
        assertEquals(SourceId.TUNER.byteCode(), speaker.getCurrentSource());
    }

    @Test
    public void aSwitchTheSpeakerDoesNotFollowIsReportedAndTakenBack() throws Exception {
        // Marks the tuner as not ready, so the speaker will not follow the switch.
        speaker.setSourceReady(SourceId.TUNER.byteCode(), false);
        AtomicBoolean selected = new AtomicBoolean();
        AtomicBoolean failed = new AtomicBoolean();
        IDashboardPanelLoader loader = model.getControllers().getPanelLoader();
        // as the function list listens
        loader.setCallback(new IDashboardPanelLoader.Callback() {
            @Override
            public void onSourceSelected(FunctionSource source) {
                selected.set(true);
            }

            @Override
            public void onFailed() {
                failed.set(true);
            }

            @Override
            public void onPluginSelected(PluginType type) {
            }
        });
        // Taken before the switch so that its function can be checked after the failure.
        TandemPlayerModel player = model.getPlayerModel().getTandemPlayerModel();

        loader.changeTo(tunerPanel());

        // The failure reaches the callback within 10 s.
        assertTrue("failure not reported", SppSpeakerOnFoundation.await(failed::get, 10_000));
        // The selection was reported too, so `onSourceSelected` fires before the speaker's refusal
        // leads to `onFailed`.
        assertTrue(selected.get());
        // The model has been taken back off the tuner.
        assertTrue(player.getFunctionId() != SourceId.TUNER.byteCode());
        // The speaker still plays USB, the source it had before the attempt.
        assertEquals(SourceId.USB.byteCode(), speaker.getCurrentSource());
    }
}
