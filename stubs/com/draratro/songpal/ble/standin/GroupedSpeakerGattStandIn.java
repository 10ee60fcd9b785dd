package com.draratro.songpal.ble.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ServiceUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in: the GATT server of a Bluetooth speaker that leads a speaker group (multi-audio
 * service), since no real speaker can be had here. It holds its own role and group status and
 * answers what a client writes to group control: "end" takes the group through Ending to Idle
 * (each step a group status notification) and leaves the speaker single; "end" on a speaker that
 * is single fails. It is plain: the test host (a Robolectric shadow of BluetoothGatt) carries the
 * bytes.
 */
public class GroupedSpeakerGattStandIn {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte ROLE_SINGLE = 0x00;
    private static final byte ROLE_MASTER = 0x01;
    private static final byte STATUS_IDLE = 0x00;
    private static final byte STATUS_GROUPED = 0x01;
    private static final byte STATUS_ENDING = 0x05;
    private static final byte RESULT_SUCCESS = 0x01;
    private static final byte RESULT_FAIL = 0x02;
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
    private byte role;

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
    }

    public List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service);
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
        if (CharacteristicUuid.fromUuid(characteristicUuid) != CharacteristicUuid.GROUP_CONTROL
                || value.length < 1 || value[0] != CONTROL_END) {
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

    public synchronized boolean isSingle() {
        return role == ROLE_SINGLE;
    }
}
