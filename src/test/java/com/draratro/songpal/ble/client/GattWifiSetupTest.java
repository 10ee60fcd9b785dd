/*
 * Runs the app's GATT client against Robolectric's Bluetooth shadows, with a
 * WifiSpeakerGattStandIn object acting as the speaker. Each test connects through a GattSwitcher,
 * which opens a BluetoothGatt on the shadow device. attach then loads the speaker object's
 * services into that connection, wraps its callback so writes reach the speaker object, and
 * reports the connection. The deviceListener logs every callback into events and keeps read and
 * notified characteristics in received. The tests check these right after each call, because the
 * shadows complete reads, writes and notifications within the call.
 */
package com.draratro.songpal.ble.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.draratro.songpal.ble.BleSteps;
import com.draratro.songpal.ble.client.characteristic.ConnectionControl;
import com.draratro.songpal.ble.client.characteristic.ConnectionStatus;
import com.draratro.songpal.ble.client.characteristic.ModelFeatures;
import com.draratro.songpal.ble.client.characteristic.SsidInformation;
import com.draratro.songpal.ble.client.param.ConnectionControlValue;
import com.draratro.songpal.ble.client.param.ConnectionStatusResult;
import com.draratro.songpal.ble.client.param.ConnectionStatusValue;
import com.draratro.songpal.ble.client.param.ModelFeature;
import com.draratro.songpal.ble.standin.WifiSpeakerGattStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sets up a speaker's Wi-Fi over GATT: connect, read its features, watch its connection status,
 * write the SSID and start the setting, and hear the speaker report that it joined.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GattWifiSetupTest {

    /**
     * Every test connects to this address, and attach looks up the shadow device by it.
     */
    private static final String ADDRESS = "00:11:22:33:44:66";

    /**
     * Callback log as text, for example write CONNECTION_CONTROL true, where the characteristic
     * name comes from the UUID enum's string form.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Characteristics from reads and notifications in arrival order; indications are logged in
     * events but not kept here.
     */
    private final List<Characteristic> received = new ArrayList<>();
    private Context context;
    private BluetoothAdapter adapter;

    /**
     * Shared by every connection a test opens, so callbacks from several devices land in the same
     * two lists.
     */
    private final BleGattDeviceListener deviceListener = new BleGattDeviceListener() {
        @Override
        public void onConnected(boolean isSuccess, GattError error) {
            events.add("connected " + isSuccess);
        }

        @Override
        public void onDisconnected(boolean isSuccess, GattError error) {
            events.add("disconnected " + isSuccess);
        }

        @Override
        public void onWrite(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
            events.add("write " + characteristicUuid + " " + isSuccess);
        }

        @Override
        public void onWriteWithoutResponse(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
            events.add("writeWithoutResponse " + characteristicUuid + " " + isSuccess);
        }

        @Override
        public void onRead(boolean isSuccess, Characteristic characteristic, GattError error) {
            events.add("read " + isSuccess);
            received.add(characteristic);
        }

        @Override
        public void onNotify(Characteristic characteristic) {
            events.add("notify " + characteristic.getCharacteristicUuid());
            received.add(characteristic);
        }

        @Override
        public void onIndicate(Characteristic characteristic) {
            events.add("indicate " + characteristic.getCharacteristicUuid());
        }

        @Override
        public void onNotificationStateChange(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error, boolean isEnabled) {
            events.add("notification " + characteristicUuid + " " + isEnabled);
        }

        @Override
        public void onMtuChanged(boolean isSuccess, int mtu, GattError error) {
        }

        @Override
        public void onRssiRead(boolean isSuccess, int rssi, GattError error) {
        }
    };

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        context = application;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** Puts the stand-in behind the GATT connection the app opened to it. */
    private void attach(WifiSpeakerGattStandIn speaker) {
        // The shadow device keeps each BluetoothGatt opened on it, and the last one belongs to the
        // connection the test just started.
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        final BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        // Services and notification permissions are set before the connection is reported, so they
        // are in place for whatever the app does once connected.
        for (BluetoothGattService service : speaker.getServices()) {
            shadow.addDiscoverableService(service);
        }
        for (BluetoothGattCharacteristic c : speaker.getNotifiable()) {
            shadow.allowCharacteristicNotification(c);
        }
        // The wrapper runs the speaker object's write handling first, then reports the write
        // completion to the app, and only then delivers each characteristic the speaker object
        // changed as a notification. The app therefore sees a write's result before the status
        // change that write caused.
        shadow.setGattCallback(new BleSteps.ForwardingGattCallback(shadow.getGattCallback()) {
            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                List<BluetoothGattCharacteristic> changed = speaker.onWritten(c.getUuid(), c.getValue());
                app.onCharacteristicWrite(g, c, status);
                for (BluetoothGattCharacteristic n : changed) {
                    app.onCharacteristicChanged(g, n);
                }
            }
        });
        // Reporting the connection here drives the app's connect callback, which the test checks
        // as soon as attach returns.
        shadow.notifyConnection(ADDRESS);
    }

    @Test
    public void wifiIsSetUpOverGatt() {
        WifiSpeakerGattStandIn speaker = new WifiSpeakerGattStandIn((byte) 0x05);
        List<String> connectResults = new ArrayList<>();
        GattSwitcher switcher = GattSwitcherAndroidFactory.create(context, adapter, false);
        // An explicit LE transport is used here, while the second test connects without one.
        BleGattDevice device = switcher.connectWithTransport(ADDRESS, GattConnectionTransport.LE,
                (isSuccess, error) -> connectResults.add(isSuccess + " " + error), deviceListener);
        assertNotNull(device);
        attach(speaker);
        // true null means success with no GattError.
        assertEquals("true null", connectResults.get(0));
        assertTrue(device.isConnected());

        // The read completes within the call, so its ModelFeatures result is already the first
        // entry in received.
        assertTrue(device.readCharacteristic(ServiceUuid.MODEL_INFORMATION_SERVICE, CharacteristicUuid.MODEL_FEATURES));
        ModelFeatures features = (ModelFeatures) received.get(0);
        assertEquals(2, features.getModelFeatures().size());
        assertTrue(features.getModelFeatures().contains(ModelFeature.SPOTIFY_CONNECT));
        assertTrue(features.getModelFeatures().contains(ModelFeature.CHROMECAST_BUILT_IN));

        // Notifications for the connection status must be on before the control write, because the
        // status change that write causes reaches the app only as a notification.
        assertTrue(device.setCharacteristicNotification(ServiceUuid.WIFI_CONNECTION_SERVICE, CharacteristicUuid.CONNECTION_STATUS, true));

        SsidInformation ssid = new SsidInformation();
        ssid.setServiceUuid(ServiceUuid.WIFI_CONNECTION_SERVICE);
        // The second byte, 4, matches the length of the four letters that follow.
        ssid.setData(new byte[]{0x00, 0x04, 'h', 'o', 'm', 'e'});
        // Written without response; its completion is still reported, through
        // onWriteWithoutResponse.
        assertTrue(device.writeCharacteristicWithoutResponse(ssid));

        ConnectionControl control = new ConnectionControl();
        control.setServiceUuid(ServiceUuid.WIFI_CONNECTION_SERVICE);
        control.setValue(ConnectionControlValue.START_WIFI_SETTING);
        assertTrue(device.writeCharacteristic(control));

        assertTrue(events.contains("writeWithoutResponse SSID_INFORMATION true"));
        assertTrue(events.contains("write CONNECTION_CONTROL true"));
        // The status notification, sent after the control write's completion, is the last
        // characteristic received.
        ConnectionStatus status = (ConnectionStatus) received.get(received.size() - 1);
        assertEquals(ConnectionStatusValue.CONNECTED, status.getValue());
        assertEquals(ConnectionStatusResult.SUCCESS, status.getResult());
        // The speaker object saw the two writes in the order they were made.
        assertEquals(List.of("SSID_INFORMATION", "CONNECTION_CONTROL"), speaker.getWrites());

        // Disconnecting by address through the switcher closes this device's connection and
        // reports success through onDisconnected.
        switcher.disconnect(ADDRESS);
        assertFalse(device.isConnected());
        assertTrue(events.contains("disconnected true"));
    }

    @Test
    public void unknownCharacteristicIsRefusedAndMissingServiceFailsTheConnection() {
        WifiSpeakerGattStandIn speaker = new WifiSpeakerGattStandIn((byte) 0);
        List<String> connectResults = new ArrayList<>();
        GattSwitcher switcher = GattSwitcherAndroidFactory.create(context, adapter, false);
        // connect without a transport argument still reports its result to connectResults.
        BleGattDevice device = switcher.connect(ADDRESS, (isSuccess, error) -> connectResults.add(isSuccess + " " + error), deviceListener);
        attach(speaker);
        // The speaker has no party service: the read is refused before anything is sent.
        assertFalse(device.readCharacteristic(ServiceUuid.PARTY_CONNECT_SERVICE, CharacteristicUuid.ROLE_OF_DEVICE));
        // A characteristic without a class cannot be read either.
        assertNull(GattParser.create(CharacteristicUuid.UNKNOWN));

        // A device with none of the app's services fails, unless lacking ones are tolerated.
        BleGattDevice bare = switcher.connect("00:11:22:33:44:77", (isSuccess, error) -> connectResults.add(isSuccess + " " + error), deviceListener);
        BluetoothDevice bareDevice = adapter.getRemoteDevice("00:11:22:33:44:77");
        List<BluetoothGatt> gatts = shadowOf(bareDevice).getBluetoothGatts();
        // The bare device offers one service with a standard 16-bit UUID, outside the app's
        // service set, and attach is not used for it.
        shadowOf(gatts.get(gatts.size() - 1)).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        // The connection is reported only after the service is added, so the service lookup sees
        // just that one.
        shadowOf(gatts.get(gatts.size() - 1)).notifyConnection("00:11:22:33:44:77");
        // The failure reaches the connect callback as false with GattError UNKNOWN, and the device
        // stays disconnected.
        assertEquals("false UNKNOWN", connectResults.get(connectResults.size() - 1));
        assertFalse(bare.isConnected());
    }
}
