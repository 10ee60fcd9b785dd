package com.draratro.songpal.ble.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.draratro.songpal.ble.BleSteps;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.BleDeviceTestAccess;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattSwitcherAndroidFactory;
import com.draratro.songpal.ble.standin.GroupedSpeakerGattStandIn;
import com.draratro.songpal.util.ThreadProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dissolves a Bluetooth speaker group over GATT: the app tells the leading speaker to end the
 * group, follows its group status through Ending to Idle, checks that it is single again and
 * disconnects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BtSpeakerDissolveTest {

    /**
     * The sequence's BleDevice and the shadow lookup in attach both use this address, so attach
     * finds the GATT object the sequence created.
     */
    private static final String ADDRESS = "00:11:22:33:44:88";

    /**
     * A copy-on-write list because callbacks can land on worker threads while the test thread
     * reads it in waitFor and in the assertions.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Context context;
    private BluetoothAdapter adapter;

    /**
     * Each callback appends one string, and failures append the error's toString, so tests can
     * compare against "writeFailed " + an enum constant and keep the order of arrival.
     */
    private final BtSpeakerAddDissolveSequence.EventListener listener = new BtSpeakerAddDissolveSequence.EventListener() {
        @Override public void onConnected() { events.add("connected"); }
        @Override public void onError(BtSpeakerAddDissolveSequenceError error) { events.add("error " + error); }
        @Override public void onGattError(GattError error) { events.add("gattError " + error); }
        @Override public void onSubscribed() { events.add("subscribed"); }
        @Override public void onSubscribeFailed(BtSpeakerAddDissolveSequenceError error) { events.add("subscribeFailed " + error); }
        @Override public void onWriteSucceeded() { events.add("written"); }
        @Override public void onWriteFailed(BtSpeakerAddDissolveSequenceError error) { events.add("writeFailed " + error); }
        @Override public void onEndingStarted() { events.add("ending"); }
        @Override public void onEnded() { events.add("ended"); }
        @Override public void onEndingFailed(BtSpeakerAddDissolveSequenceError error) { events.add("endingFailed " + error); }
        @Override public void onIdleFailed(BtSpeakerAddDissolveSequenceError error) { events.add("idleFailed " + error); }
        @Override public void onReadFailed(BtSpeakerAddDissolveSequenceError error) { events.add("readFailed " + error); }
        // Role verification is recorded as "single", which is the word the expected event lists
        // use.
        @Override public void onRoleVerified() { events.add("single"); }
        @Override public void onDisconnected() { events.add("disconnected"); }
        @Override public void onDisconnectError(GattError error) { events.add("disconnectError " + error); }
    };

    @Before
    public void setUp() {
        // The app starts its worker threads at launch; the sequence disconnects on one of them.
        ThreadProvider.init(2);
        Application application = RuntimeEnvironment.getApplication();
        // Both Bluetooth permissions are granted before any test runs, so permission checks on the
        // adapter and device calls find them granted.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        context = application;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadow adapter is switched on here, before any test starts a sequence.
        shadowOf(adapter).setEnabled(true);
    }

    /** Puts the stand-in behind the GATT connection the app opened to it. */
    @SuppressWarnings("deprecation")
    private void attach(GroupedSpeakerGattStandIn speaker) {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Takes the newest GATT object for the device, which is the one the sequence opened just
        // before; called before start() the list is empty and get(-1) throws.
        final ShadowBluetoothGatt shadow = shadowOf(gatts.get(gatts.size() - 1));
        shadow.setGattCallback(new BleSteps.GroupedSpeakerGattCallback(shadow, speaker));
        shadow.notifyConnection(ADDRESS);
    }

    /**
     * Polls at most 250 times with 20 ms sleeps, about 5 seconds, and idles the main looper each
     * round so posted callbacks run; on timeout it returns quietly and the following assertions
     * fail instead.
     */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The order is required: start() opens the GATT connection that attach then looks up, so
     * attaching first would find nothing.
     */
    private BtSpeakerAddDissolveSequence start(GroupedSpeakerGattStandIn speaker) {
        BleDevice device = BleDeviceTestAccess.create(ADDRESS, GattSwitcherAndroidFactory.create(context, adapter, false));
        BtSpeakerAddDissolveSequence sequence = BtSpeakerAddDissolveSequence.create(device, listener);
        sequence.start();
        attach(speaker);
        return sequence;
    }

    @Test
    public void groupIsDissolvedAndTheSpeakerIsSingleAgain() throws InterruptedException {
        GroupedSpeakerGattStandIn speaker = new GroupedSpeakerGattStandIn(true);
        start(speaker);
        waitFor("disconnected");

        assertTrue(speaker.isSingle());
        // The exact order is checked: the End write is acknowledged before the subscription
        // completes, then Ending, Ended, the single-role check and disconnect follow.
        assertEquals(List.of("connected", "written", "subscribed", "ending", "ended", "single", "disconnected"), events);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aFailedEndWriteIsReportedAndDisconnects() throws InterruptedException {
        // Repeats start and attach inline because this test needs an anonymous subclass of the
        // BleSteps callback rather than the plain one.
        BleDevice device = BleDeviceTestAccess.create(ADDRESS, GattSwitcherAndroidFactory.create(context, adapter, false));
        BtSpeakerAddDissolveSequence.create(device, listener).start();
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts();
        final ShadowBluetoothGatt shadow = shadowOf(gatts.get(gatts.size() - 1));
        // The speaker answers the End write with a GATT failure.
        shadow.setGattCallback(new BleSteps.GroupedSpeakerGattCallback(shadow, new GroupedSpeakerGattStandIn(true)) {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Forwards the write to the callback's app field with GATT_FAILURE in place of the
                // real status.
                app.onCharacteristicWrite(g, c, BluetoothGatt.GATT_FAILURE);
            }
        });
        shadow.notifyConnection(ADDRESS);
        waitFor("disconnected");

        // After the failed write the list jumps straight to disconnect, with no subscription or
        // Ending events.
        assertEquals(List.of("connected", "writeFailed " + BtSpeakerAddDissolveSequenceError.WRITE_GROUP_CONTROL_END_FAILED, "disconnected"), events);
    }

    @Test
    public void endingASingleSpeakerFailsAndDisconnects() throws InterruptedException {
        GroupedSpeakerGattStandIn speaker = new GroupedSpeakerGattStandIn(false);
        start(speaker);
        waitFor("disconnected");

        // Only membership is checked here, because the events before the failure are not fixed by
        // this test.
        assertTrue(events.contains("endingFailed " + BtSpeakerAddDissolveSequenceError.GROUP_STATUS_ENDING_FAIL));
        // Verifying the role must not happen once Ending has failed.
        assertFalse(events.contains("single"));
        assertTrue(events.contains("disconnected"));
    }
}
