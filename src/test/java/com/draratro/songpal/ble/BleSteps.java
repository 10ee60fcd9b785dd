package com.draratro.songpal.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.ble.standin.GroupedSpeakerGattStandIn;
import com.draratro.songpal.start.StartFlow;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The BLE steps the tests share: a phone with BLE whose Bluetooth is off, turning it on while a
 * speaker advertises, the advertisement as the platform parses it, and the speaker's end of a
 * GATT connection the app opened.
 */
public final class BleSteps {

    private BleSteps() {
    }

    /**
     * The phone has BLE (asked again: whether it has is kept for the process), the app may scan,
     * connect and locate, and Bluetooth is off; returns its adapter.
     * <p>
     * The app's LocalBroadcastManager is one per process, here one for the whole test run: it keeps
     * the receivers of every earlier test's FoundationService and its "deliver" message on the main
     * looper. A thread an earlier test left running that sends a broadcast while Robolectric resets
     * the looper and the clock leaves that message due at the earlier test's clock, far ahead of
     * this one's: the manager sees it pending, posts no other, and the device found here would never
     * reach FoundationService. This test's services get a manager of their own, as a new process would.
     */
    public static BluetoothAdapter phoneWithBle(Application app) {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        return phoneWithBle(app, false);
    }

    /**
     * The phone has BLE (asked again: whether it has is kept for the process), the app may scan,
     * connect and locate, and Bluetooth is on or off; returns its adapter.
     */
    public static BluetoothAdapter phoneWithBle(Application app, boolean bluetoothOn) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ReflectionHelpers.setStaticField(SystemFeature.class, "isBleSupported", null);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(bluetoothOn);
        return adapter;
    }

    /**
     * The user turns Bluetooth on: the app's scans start, and the platform reports the speaker's
     * advertisement (this audio data) to each of them; returns those scans.
     */
    public static List<ScanCallback> turnBluetoothOnAndAdvertise(Application app, BluetoothAdapter adapter,
            String address, byte[] audioData) throws Exception {
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        StartFlow.idle();
        List<ScanCallback> scans = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        advertise(adapter, address, audioData);
        return scans;
    }

    /**
     * Version 1 audio data of a single, powered speaker with these capabilities (besides broadcast
     * and audio output; 0x04 multicast, 0x08 party chain, 0x10 party connect, 0x40 multiroom) under
     * this device id (its BLE hash).
     */
    public static byte[] audio(int deviceId, int capabilities) {
        return new byte[] {0x04, 0x00, 0x01, 0x12, 0x01, 0x01, (byte) (deviceId >> 24), (byte) (deviceId >> 16),
                (byte) (deviceId >> 8), (byte) deviceId, 0x00, (byte) (0x03 | capabilities), (byte) 0xC4, 0x01, 0x00, 0x00, 0x00, 0x01, 0x05};
    }

    /** The platform reports a speaker's advertisement (this audio data) to the scans the app runs. */
    public static void advertise(BluetoothAdapter adapter, String address, byte[] audioData) throws Exception {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), record(0x012D, audioData), -50, 0L);
        for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        StartFlow.idle();
    }

    /**
     * Puts the grouped speaker stand-in behind the GATT connection the app opens to that address
     * after the ones it had opened (known); returns that connection.
     */
    @SuppressWarnings("deprecation")
    public static ShadowBluetoothGatt attach(BluetoothAdapter adapter, String address, GroupedSpeakerGattStandIn speaker,
            int known) throws InterruptedException {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (!StartFlow.await(() -> shadowOf(device).getBluetoothGatts().size() > known)) {
            throw new AssertionError("no GATT connection to " + address);
        }
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        SubscribedSpeakerEnd end = new SubscribedSpeakerEnd(shadow, speaker);
        shadow.setGattCallback(end);
        speaker.linked(new GroupedSpeakerGattStandIn.Link() {
            @Override
            public void notify(List<GroupedSpeakerGattStandIn.Notification> notifications) {
                end.notify(gatt, notifications);
            }

            @Override
            public void drop() {
                shadow.notifyDisconnection(address);
            }
        });
        shadow.notifyConnection(address);
        return shadow;
    }

    /** An advertisement with this company's manufacturer data, as the platform parses it. */
    public static ScanRecord record(int companyId, byte[] data) throws Exception {
        byte[] bytes = new byte[4 + data.length];
        bytes[0] = (byte) (3 + data.length);
        bytes[1] = (byte) 0xFF;
        bytes[2] = (byte) companyId;
        bytes[3] = (byte) (companyId >> 8);
        System.arraycopy(data, 0, bytes, 4, data.length);
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        parse.setAccessible(true);
        return (ScanRecord) parse.invoke(null, (Object) bytes);
    }

    /**
     * The speaker's end of Robolectric's GATT connection: put in place of the app's callback, it
     * hands the connection state, the services found and the answers to reads and writes on to the
     * app's callback; a stand-in overrides what it answers itself.
     */
    public static class ForwardingGattCallback extends BluetoothGattCallback {

        protected final BluetoothGattCallback app;

        public ForwardingGattCallback(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }

    /**
     * A grouped speaker stand-in's end of the GATT connection: its services and the characteristics
     * it may notify are put on the connection, and its notifications after the app's writes go to
     * the app's callback, before the stand-in is told the app has its answer.
     */
    public static class GroupedSpeakerGattCallback extends ForwardingGattCallback {

        protected final GroupedSpeakerGattStandIn speaker;

        public GroupedSpeakerGattCallback(ShadowBluetoothGatt shadow, GroupedSpeakerGattStandIn speaker) {
            super(shadow.getGattCallback());
            this.speaker = speaker;
            for (BluetoothGattService service : speaker.getServices()) {
                shadow.addDiscoverableService(service);
            }
            for (BluetoothGattCharacteristic c : speaker.getNotifiable()) {
                shadow.allowCharacteristicNotification(c);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            List<GroupedSpeakerGattStandIn.Notification> notifications = speaker.onWritten(c.getUuid(), c.getValue());
            app.onCharacteristicWrite(g, c, status);
            notify(g, notifications);
            speaker.answered();
        }

        @SuppressWarnings("deprecation")
        public void notify(BluetoothGatt g, List<GroupedSpeakerGattStandIn.Notification> notifications) {
            for (GroupedSpeakerGattStandIn.Notification n : notifications) {
                n.characteristic.setValue(n.value);
                app.onCharacteristicChanged(g, n.characteristic);
            }
        }
    }

    /** The stand-in's end of a GATT connection; it also reports its group status to a client that subscribes. */
    private static final class SubscribedSpeakerEnd extends GroupedSpeakerGattCallback {

        SubscribedSpeakerEnd(ShadowBluetoothGatt shadow, GroupedSpeakerGattStandIn speaker) {
            super(shadow, speaker);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            super.onDescriptorWrite(g, d, status);
            notify(g, speaker.onSubscribed(d.getCharacteristic().getUuid()));
        }
    }
}
