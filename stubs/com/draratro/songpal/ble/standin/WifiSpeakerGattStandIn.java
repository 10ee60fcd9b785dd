package com.draratro.songpal.ble.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ServiceUuid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in: the GATT server of a Wi-Fi speaker being set up over BLE, since no real speaker can be
 * had here. It holds its own services (Wi-Fi connection: SSID, password, connection control,
 * connection status, IPv4 address; model information: model features) and state, and answers what
 * a client writes: after "start Wi-Fi setting" (connection control 0x00) with an SSID given, it
 * joins that network, takes an address and reports "connected, success" as a connection status
 * change. It is plain: the test host (a Robolectric shadow of BluetoothGatt) carries the bytes.
 */
public class WifiSpeakerGattStandIn {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothGattService wifiService;
    private final BluetoothGattService modelService;
    private final BluetoothGattCharacteristic connectionStatus;
    private final BluetoothGattCharacteristic ipv4Address;

    private byte[] ssid = new byte[0];
    private byte[] password = new byte[0];
    private final List<String> writes = Collections.synchronizedList(new ArrayList<String>());

    @SuppressWarnings("deprecation")
    public WifiSpeakerGattStandIn(byte modelFeatureBits) {
        wifiService = new BluetoothGattService(ServiceUuid.WIFI_CONNECTION_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        wifiService.addCharacteristic(writable(CharacteristicUuid.SSID_INFORMATION));
        wifiService.addCharacteristic(writable(CharacteristicUuid.PASSWORD_INFORMATION));
        wifiService.addCharacteristic(writable(CharacteristicUuid.CONNECTION_CONTROL));
        connectionStatus = readable(CharacteristicUuid.CONNECTION_STATUS, new byte[]{0x00, 0x00});
        wifiService.addCharacteristic(connectionStatus);
        ipv4Address = readable(CharacteristicUuid.IPV4_ADDRESS, new byte[4]);
        wifiService.addCharacteristic(ipv4Address);

        modelService = new BluetoothGattService(ServiceUuid.MODEL_INFORMATION_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        modelService.addCharacteristic(readable(CharacteristicUuid.MODEL_FEATURES, new byte[]{modelFeatureBits}));
    }

    private static BluetoothGattCharacteristic writable(CharacteristicUuid uuid) {
        return new BluetoothGattCharacteristic(uuid.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    @SuppressWarnings("deprecation")
    private static BluetoothGattCharacteristic readable(CharacteristicUuid uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        c.setValue(value);
        return c;
    }

    public List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(wifiService);
        services.add(modelService);
        return services;
    }

    /** The characteristics a client may watch. */
    public List<BluetoothGattCharacteristic> getNotifiable() {
        List<BluetoothGattCharacteristic> list = new ArrayList<>();
        list.add(connectionStatus);
        list.add(ipv4Address);
        return list;
    }

    /**
     * Takes a value the client wrote and returns the characteristics whose value changed because
     * of it (to be sent as notifications).
     */
    @SuppressWarnings("deprecation")
    public synchronized List<BluetoothGattCharacteristic> onWritten(UUID characteristicUuid, byte[] value) {
        CharacteristicUuid uuid = CharacteristicUuid.fromUuid(characteristicUuid);
        writes.add(uuid.name());
        List<BluetoothGattCharacteristic> changed = new ArrayList<>();
        switch (uuid) {
            case SSID_INFORMATION:
                ssid = value.clone();
                break;
            case PASSWORD_INFORMATION:
                password = value.clone();
                break;
            case CONNECTION_CONTROL:
                if (value.length > 0 && value[0] == 0x00) {
                    // Joining needs an SSID; the address is taken from the SSID's length so it
                    // changes with what was written.
                    boolean joined = ssid.length > 0;
                    connectionStatus.setValue(new byte[]{(byte) (joined ? 0x01 : 0x00), (byte) (joined ? 0x01 : 0x02)});
                    if (joined) {
                        ipv4Address.setValue(new byte[]{(byte) 192, (byte) 168, 0, (byte) (10 + ssid.length)});
                    }
                    changed.add(connectionStatus);
                } else if (value.length > 0 && value[0] == 0x01) {
                    connectionStatus.setValue(new byte[]{0x00, 0x00});
                    changed.add(connectionStatus);
                }
                break;
            default:
                break;
        }
        return changed;
    }

    /** Names of the characteristics written so far, in order. */
    public List<String> getWrites() {
        synchronized (writes) {
            return new ArrayList<>(writes);
        }
    }

    public synchronized boolean hasPassword() {
        return password.length > 0;
    }
}
