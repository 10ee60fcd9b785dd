package com.draratro.songpal.app.view.functions.group;

import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.positive;
import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.row;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.group.btmcgroup.BtMcCreationFragment;
import com.draratro.songpal.app.view.functions.group.btmcgroup.BtMcDetectionFragment;
import com.draratro.songpal.ble.BleSteps;
import com.draratro.songpal.ble.standin.GroupedSpeakerGattStandIn;
import com.draratro.songpal.start.StartFlow;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

/**
 * A Bluetooth group (speaker add) led by a Wi-Fi speaker (the stand-in on loopback, which names
 * its BLE id in its system information) on a phone with BLE: from the speaker's dashboard, its
 * group button and the speaker-add kind, the search finds the speaker's own advertisement and
 * another speaker's nearby; the other speaker chosen and brought near the phone, the creation
 * confirmed, the two speakers (GATT stand-ins behind Robolectric's BluetoothGatt) are asked over
 * Bluetooth LE to form the group, and the leading one to connect to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeakerBtGroupTest {

    private static final String MASTER_ADDRESS = "00:11:22:33:44:A1";
    private static final String PLAYER_ADDRESS = "00:11:22:33:44:A2";

    /** The phone's own Bluetooth address, as a Bluetooth speaker told it the app earlier. */
    private static final String PHONE_ADDRESS = "00:11:22:33:44:F0";

    private final GroupedSpeakerGattStandIn master = new GroupedSpeakerGattStandIn(false);
    private final GroupedSpeakerGattStandIn player = new GroupedSpeakerGattStandIn(false);
    private WifiSpeakerScreens screens;
    private BluetoothAdapter adapter;

    @Before
    public void findSpeaker() throws Exception {
        adapter = BleSteps.phoneWithBle(RuntimeEnvironment.getApplication(), true);
        BtAddressPreference.storeMobileBtAddress(PHONE_ADDRESS);
        player.reach(master);
        screens = new WifiSpeakerScreens(speaker -> speaker.reportBleId("0a0b0c0d"));
    }

    @After
    public void close() {
        try {
            if (screens != null) screens.close();
        } finally {
            // Whether the phone has BLE is kept for the process: the next test asks its own phone.
            ReflectionHelpers.setStaticField(SystemFeature.class, "isBleSupported", null);
            // Nor is the phone's address stored here left to the next test.
            StartFlow.forgetEarlierRuns();
        }
    }

    /**
     * Version 1 audio data of a speaker that can join Bluetooth groups (multicast), single and
     * powered, under this device id (its BLE hash).
     */
    private static byte[] audio(int deviceId) {
        return new byte[] {0x04, 0x00, 0x01, 0x12, 0x01, 0x01, (byte) (deviceId >> 24), (byte) (deviceId >> 16),
                (byte) (deviceId >> 8), (byte) deviceId, 0x00, 0x07, (byte) 0xC4, 0x01, 0x00, 0x00, 0x00, 0x01, 0x05};
    }

    /** The platform reports a speaker's advertisement to the scans the app runs. */
    private void advertise(String address, int deviceId) throws Exception {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), BleSteps.record(0x012D, audio(deviceId)), -50, 0L);
        for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        StartFlow.idle();
    }

    @Test
    public void theSpeakerFoundNearbyJoinsTheWifiSpeakersGroup() throws Exception {
        DeviceControlActivity screen = screens.openControlScreen();
        StartFlow.waitFor(screen, "z1", View::isShown).performClick();
        assertTrue("the group kinds are not listed", StartFlow.await(() -> {
            RecyclerView list = screen.findViewById(R.id.nb);
            return list != null && list.getChildCount() > 0;
        }));
        row(screen.findViewById(R.id.nb), R.id.me, screen.getString(R.string.a1)).performClick();

        assertTrue("the search for speakers did not open", StartFlow.await(
                () -> WifiSpeakerScreens.shown(screen, BtMcDetectionFragment.class.getName())
                        && !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
        // The other speaker is held back until the leading speaker's own advertisement is seen.
        advertise(PLAYER_ADDRESS, 0x01020304);
        advertise(MASTER_ADDRESS, 0x0A0B0C0D);
        assertTrue("the other speaker is not listed", StartFlow.await(() -> speakerRow(screen.findViewById(R.id.D7)) != null));
        speakerRow(screen.findViewById(R.id.D7)).performClick();
        StartFlow.idle();
        View next = ((BtMcDetectionFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(BtMcDetectionFragment.class.getName())).getView().findViewById(R.id.next_button);
        assertTrue("the chosen speaker did not enable the next step", next.isEnabled());
        next.performClick();

        assertTrue("the group's creation did not open", StartFlow.await(
                () -> WifiSpeakerScreens.shown(screen, BtMcCreationFragment.class.getName())));

        // The other speaker is brought near the phone: its advertisements come in strong.
        BtMcCreationFragment creation = (BtMcCreationFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(BtMcCreationFragment.class.getName());
        View confirm = creation.getView().findViewById(R.id.confirm_button);
        for (int i = 0; i < 5; i++) {
            advertise(PLAYER_ADDRESS, 0x01020304);
        }
        assertTrue("the speaker near the phone did not enable the creation", StartFlow.await(confirm::isEnabled));
        confirm.performClick();
        StartFlow.idle();
        positive(creation.getChildFragmentManager(), "create_group_confirm");

        // The two speakers are asked over Bluetooth LE to form the group, and the leading one to
        // connect to the phone.
        ShadowBluetoothGatt masterLink = attach(MASTER_ADDRESS, master);
        attach(PLAYER_ADDRESS, player);
        assertTrue("the leading speaker was not asked to connect to the phone",
                StartFlow.await(() -> PHONE_ADDRESS.equals(master.getBluetoothConnection())));
        assertFalse(master.isSingle());
        assertFalse(player.isSingle());
        // The app then lets the leading speaker go, to connect to the phone over Bluetooth.
        assertTrue("the leading speaker's link was kept", StartFlow.await(() -> !masterLink.isConnected()));
    }

    /** Puts the stand-in behind the GATT connection the app opens to that address. */
    @SuppressWarnings("deprecation")
    private ShadowBluetoothGatt attach(String address, GroupedSpeakerGattStandIn speaker) throws InterruptedException {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        assertTrue("no GATT connection to " + address, StartFlow.await(() -> !shadowOf(device).getBluetoothGatts().isEmpty()));
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        ShadowBluetoothGatt shadow = shadowOf(gatts.get(gatts.size() - 1));
        shadow.setGattCallback(new BleSteps.GroupedSpeakerGattCallback(shadow, speaker) {
            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                super.onDescriptorWrite(g, d, status);
                notify(g, speaker.onSubscribed(d.getCharacteristic().getUuid()));
            }
        });
        shadow.notifyConnection(address);
        return shadow;
    }

    /** The first row of a speaker to choose (one with a check box); null if none. */
    private static View speakerRow(RecyclerView list) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.n2) != null) return list.getChildAt(i);
        }
        return null;
    }
}
