package com.draratro.songpal.app.view.functions.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.group.btmcgroup.BtMcDetectionFragment;
import com.draratro.songpal.ble.BleSteps;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Speaker groups of a Bluetooth speaker (the stand-in at the far end of the app's SPP link), on a
 * phone with BLE: the dashboard's group button opens the list of group kinds the speaker offers,
 * and a Bluetooth kind leads on to the search for nearby speakers, or to the Bluetooth error while
 * Bluetooth is off.
 */
@RunWith(RobolectricTestRunner.class)
public class BtSpeakerGroupTest {

    private SppSpeakerOnFoundation link;
    private TandemSpeakerStandIn speaker;
    private DeviceModel model;
    private BluetoothAdapter adapter;
    private ActivityController<DeviceControlActivity> control;

    @Before
    public void connect() throws Exception {
        adapter = BleSteps.phoneWithBle(RuntimeEnvironment.getApplication(), true);
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        link = SppSpeakerOnFoundation.onAppServices(speaker);
        model = link.connectAndLink();
    }

    @After
    public void close() {
        try {
            StartFlow.closeScreen(control, () -> link.close());
        } finally {
            // Whether the phone has BLE is kept for the process: the next test asks its own phone.
            ReflectionHelpers.setStaticField(SystemFeature.class, "isBleSupported", null);
        }
    }

    /** The dashboard of the speaker, and its group button pressed: the list of group kinds. */
    private RecyclerView openGroupKinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        control = Robolectric.buildActivity(DeviceControlActivity.class, new Intent(app, DeviceControlActivity.class)
                .putExtra("TARGET_DEVICE_UUID", model.getDevice().getId().getUuid())).setup();
        DeviceControlActivity screen = control.get();
        View groupButton = StartFlow.waitFor(screen, "z1", View::isShown);
        assertTrue(groupButton.isEnabled());
        groupButton.performClick();
        assertTrue("the group kinds are not listed", StartFlow.await(() -> {
            RecyclerView list = screen.findViewById(R.id.nb);
            return list != null && list.getChildCount() > 0;
        }));
        return screen.findViewById(R.id.nb);
    }

    /** The titles of the rows, headers included, as the list shows them. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.me);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.me);
            if (title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    private Fragment shown(Class<? extends Fragment> type) {
        return control.get().getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void speakerAddSearchesForNearbySpeakers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView kinds = openGroupKinds();
        // A speaker without Wi-Fi offers the Bluetooth kinds only, under their own header.
        assertFalse(titles(kinds).contains(app.getString(R.string.M2)));
        assertEquals(app.getString(R.string.m2), titles(kinds).get(0));

        row(kinds, app.getString(R.string.a1)).performClick();

        assertTrue("the search for speakers did not open", StartFlow.await(() -> shown(BtMcDetectionFragment.class) != null));
        assertTrue("no BLE scan runs", StartFlow.await(
                () -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
    }

    @Test
    public void withBluetoothOffABluetoothKindShowsTheErrorInstead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView kinds = openGroupKinds();
        shadowOf(adapter).setEnabled(false);

        row(kinds, app.getString(R.string.a1)).performClick();
        StartFlow.idle();

        assertNull(shown(BtMcDetectionFragment.class));
        boolean error = false;
        for (Fragment f : control.get().getSupportFragmentManager().getFragments()) {
            error |= f instanceof OkDialogFragment;
        }
        assertTrue("no Bluetooth error shown", error);
    }
}
