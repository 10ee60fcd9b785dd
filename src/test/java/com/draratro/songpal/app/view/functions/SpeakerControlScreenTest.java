package com.draratro.songpal.app.view.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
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
 * The control screen of a Bluetooth speaker (the stand-in at the far end of the app's SPP link,
 * with a tuner as its one source): its function list offers the tuner; choosing it switches the
 * speaker to the tuner and opens the tuner's player, whose preset key reaches the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerControlScreenTest {

    /** How long a step of the screen is waited for. */
    private static final long WAIT_MS = 15_000;

    private SppSpeakerOnFoundation link;
    private TandemSpeakerStandIn speaker;
    private DeviceModel model;
    private ActivityController<DeviceControlActivity> control;

    /** The app's services, its FoundationService being the one the speaker is linked to. */
    @Before
    public void connect() throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        link = SppSpeakerOnFoundation.onAppServices(speaker);
        model = link.connectAndLink();
    }

    @After
    public void close() {
        StartFlow.closeScreen(control, () -> link.close());
    }

    @Test
    public void theTunersPresetKeyReachesTheSpeaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        control = Robolectric.buildActivity(DeviceControlActivity.class, new Intent(app, DeviceControlActivity.class)
                .putExtra("TARGET_DEVICE_UUID", model.getDevice().getId().getUuid())).setup();
        DeviceControlActivity screen = control.get();
        RecyclerView functions = (RecyclerView) StartFlow.waitFor(screen, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        int tuner = tunerPosition();
        functions.scrollToPosition(tuner);
        assertTrue("the tuner is not listed", StartFlow.await(() -> functions.findViewHolderForAdapterPosition(tuner) != null, WAIT_MS));
        functions.findViewHolderForAdapterPosition(tuner).itemView.performClick();

        // The speaker goes over to its tuner, and the tuner's player opens.
        assertTrue("the tuner's player did not open", StartFlow.await(() -> presetPlus(screen) != null && presetPlus(screen).isShown(), WAIT_MS));
        assertEquals(SourceId.TUNER.byteCode(), speaker.getCurrentSource());
        assertTrue(presetPlus(screen).isEnabled());
        presetPlus(screen).performClick();
        assertTrue("the preset key did not reach the speaker",
                StartFlow.await(() -> speaker.getLastTunerKey() == TunerKeyOperation.PRESET_P.getCode(), WAIT_MS));
    }

    /** Where the dashboard lists the tuner: the panels come in the order the list shows them. */
    private int tunerPosition() {
        List<? extends DashboardPanel> panels = model.getControllers().getPanelLoader().getPanels();
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).getPanelType() == DashboardPanelType.TUNER) return i;
        }
        throw new AssertionError("no tuner panel in " + panels);
    }

    private static View presetPlus(DeviceControlActivity screen) {
        View full = screen.findViewById(R.id.fullPlayerContainer);
        View preset = full == null ? null : full.findViewById(R.id.ta);
        return preset == null ? null : preset.findViewById(R.id.button_2);
    }
}
