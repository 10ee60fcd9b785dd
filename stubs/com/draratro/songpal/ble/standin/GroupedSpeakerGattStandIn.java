package com.draratro.songpal.ble.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ServiceUuid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in: the GATT server of a Bluetooth speaker that leads a speaker group (multi-audio
 * service), since no real speaker can be had here. It holds its own role and group status and
 * answers what a client writes to group control: "end" takes the group through Ending to Idle
 * (each step a group status notification) and leaves the speaker single; "end" on a speaker that
 * is single fails. A single speaker also forms a group: "group" makes it wait for a player, and
 * "join" written to another speaker that can reach it (reach) makes that one its player; once it
 * leads a player, it reports Grouped when a client subscribes to its group status, and it counts
 * its players (number of player). It keeps the phone address a client writes to its Bluetooth
 * connection. It is plain: the test host (a Robolectric shadow of BluetoothGatt) carries the
 * bytes.
 */
public class GroupedSpeakerGattStandIn {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte ROLE_SINGLE = 0x00;
    private static final byte ROLE_MASTER = 0x01;
    private static final byte ROLE_PLAYER = 0x02;
    private static final byte STATUS_IDLE = 0x00;
    private static final byte STATUS_GROUPED = 0x01;
    private static final byte STATUS_GROUPING = 0x02;
    private static final byte STATUS_ENDING = 0x05;
    private static final byte RESULT_SUCCESS = 0x01;
    private static final byte RESULT_FAIL = 0x02;
    private static final byte CONTROL_GROUP = 0x01;
    private static final byte CONTROL_JOIN = 0x02;
    private static final byte CONTROL_END = 0x04;

    /** One notification: the characteristic and the value it carries at that moment. */
    public static final class Notification {
        public final BluetoothGattCharacteristic characteristic;
        public final byte[] value;

        Notification(BluetoothGattCharacteristic characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic groupStatus;
    private final BluetoothGattCharacteristic roleOfDevice;
    private final BluetoothGattCharacteristic numberOfPlayer;
    private final BluetoothGattService connectionService;
    private byte role;
    private GroupedSpeakerGattStandIn reachable; // the speaker a "join" goes to (reach)
    private String bluetoothConnection; // the address written to its Bluetooth connection

    @SuppressWarnings("deprecation")
    public GroupedSpeakerGattStandIn(boolean grouped) {
        role = grouped ? ROLE_MASTER : ROLE_SINGLE;
        service = new BluetoothGattService(ServiceUuid.BT_MULTI_AUDIO_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CharacteristicUuid.GROUP_CONTROL.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        groupStatus = new BluetoothGattCharacteristic(CharacteristicUuid.GROUP_STATUS.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        groupStatus.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        groupStatus.setValue(new byte[]{grouped ? STATUS_GROUPED : STATUS_IDLE, RESULT_SUCCESS});
        service.addCharacteristic(groupStatus);
        roleOfDevice = new BluetoothGattCharacteristic(CharacteristicUuid.ROLE_OF_DEVICE.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        roleOfDevice.setValue(new byte[]{role});
        service.addCharacteristic(roleOfDevice);
        numberOfPlayer = new BluetoothGattCharacteristic(CharacteristicUuid.NUMBER_OF_PLAYER.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        numberOfPlayer.setValue(new byte[]{(byte) (grouped ? 1 : 0)});
        service.addCharacteristic(numberOfPlayer);
        connectionService = new BluetoothGattService(ServiceUuid.BT_CONNECTION_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        connectionService.addCharacteristic(new BluetoothGattCharacteristic(CharacteristicUuid.BLUETOOTH_CONNECTION.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    /** This speaker can reach that one: a "join" written to this speaker goes to it. */
    public synchronized void reach(GroupedSpeakerGattStandIn master) {
        reachable = master;
    }

    public List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service);
        services.add(connectionService);
        return services;
    }

    /** The characteristics a client may watch. */
    public List<BluetoothGattCharacteristic> getNotifiable() {
        List<BluetoothGattCharacteristic> list = new ArrayList<>();
        list.add(groupStatus);
        return list;
    }

    /**
     * Takes a value the client wrote and returns the notifications it causes, in order.
     */
    @SuppressWarnings("deprecation")
    public synchronized List<Notification> onWritten(UUID characteristicUuid, byte[] value) {
        List<Notification> notifications = new ArrayList<>();
        if (CharacteristicUuid.fromUuid(characteristicUuid) == CharacteristicUuid.BLUETOOTH_CONNECTION) {
            bluetoothConnection = new String(value, StandardCharsets.UTF_8);
            return notifications;
        }
        if (CharacteristicUuid.fromUuid(characteristicUuid) != CharacteristicUuid.GROUP_CONTROL || value.length < 1) {
            return notifications;
        }
        if (value[0] == CONTROL_GROUP && role == ROLE_SINGLE) {
            groupStatus.setValue(new byte[]{STATUS_GROUPING, RESULT_SUCCESS});
            return notifications;
        }
        if (value[0] == CONTROL_JOIN && role == ROLE_SINGLE && reachable != null && reachable.takePlayer()) {
            role = ROLE_PLAYER;
            roleOfDevice.setValue(new byte[]{role});
            return notifications;
        }
        if (value[0] != CONTROL_END) {
            return notifications;
        }
        if (role == ROLE_SINGLE) {
            notifications.add(new Notification(groupStatus, new byte[]{STATUS_ENDING, RESULT_FAIL}));
            return notifications;
        }
        notifications.add(new Notification(groupStatus, new byte[]{STATUS_ENDING, RESULT_SUCCESS}));
        role = ROLE_SINGLE;
        roleOfDevice.setValue(new byte[]{role});
        byte[] idle = new byte[]{STATUS_IDLE, RESULT_SUCCESS};
        groupStatus.setValue(idle);
        notifications.add(new Notification(groupStatus, idle));
        return notifications;
    }

    /** A speaker waiting for a player (after "group") takes the one that joins. */
    @SuppressWarnings("deprecation")
    private synchronized boolean takePlayer() {
        if (role != ROLE_SINGLE || groupStatus.getValue()[0] != STATUS_GROUPING) {
            return false;
        }
        role = ROLE_MASTER;
        roleOfDevice.setValue(new byte[]{role});
        numberOfPlayer.setValue(new byte[]{1});
        groupStatus.setValue(new byte[]{STATUS_GROUPED, RESULT_SUCCESS});
        return true;
    }

    /**
     * A client subscribed to this characteristic: a speaker that leads a group it formed reports
     * its group status.
     */
    @SuppressWarnings("deprecation")
    public synchronized List<Notification> onSubscribed(UUID characteristicUuid) {
        List<Notification> notifications = new ArrayList<>();
        if (characteristicUuid.equals(groupStatus.getUuid()) && role == ROLE_MASTER) {
            notifications.add(new Notification(groupStatus, groupStatus.getValue().clone()));
        }
        return notifications;
    }

    /** The address a client asked this speaker to connect to over Bluetooth; null if none. */
    public synchronized String getBluetoothConnection() {
        return bluetoothConnection;
    }

    public synchronized boolean isSingle() {
        return role == ROLE_SINGLE;
    }
}
