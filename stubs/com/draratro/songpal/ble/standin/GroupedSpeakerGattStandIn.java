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
 * its players (number of player); "end" on a speaker that leads a group leaves its players single
 * too. It keeps the phone address a client writes to its Bluetooth
 * connection. Asked to group over a broadcast service too (broadcastsOver: party chain or party
 * connect), it tells how many players it can lead (master broadcast capability); "group" written
 * there with a group id and a number of players makes it wait for them, and "join" with that id as
 * confirmation code, written to a speaker that can reach it, makes that one its player: the player
 * reports Joined and, once the client has the answer (answered), leaves the link to play its
 * master's broadcast; the master then reports Grouping for each player and Grouped once all have
 * joined, on its own link. It is plain: the test host (a Robolectric shadow of BluetoothGatt)
 * carries the bytes.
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
    private static final byte BROADCAST_JOINED = 0x06;

    /** A client's link to the speaker: where it reports what it does on its own. */
    public interface Link {
        void notify(List<Notification> notifications);

        /** The speaker ends the link. */
        void drop();
    }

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
    private final List<GroupedSpeakerGattStandIn> players = new ArrayList<>(); // those that joined the group it leads
    private String bluetoothConnection; // the address written to its Bluetooth connection
    private BluetoothGattService broadcastService; // the broadcast service it groups over (broadcastsOver); null: none
    private BluetoothGattCharacteristic groupStatusBroadcast;
    private String broadcastGroupId; // the group it waits for players of, or leads
    private int broadcastPlayersExpected;
    private int broadcastPlayers;
    private boolean leaving; // a player that has joined, until the client has the answer
    private Link link;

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

    /**
     * The speaker also groups over this broadcast service (BT_BROADCAST_AUDIO_SERVICE for a party
     * chain, PARTY_CONNECT_SERVICE for party connect), leading up to maxPlayers players.
     */
    @SuppressWarnings("deprecation")
    public synchronized GroupedSpeakerGattStandIn broadcastsOver(ServiceUuid serviceUuid, int maxPlayers) {
        broadcastService = new BluetoothGattService(serviceUuid.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        broadcastService.addCharacteristic(new BluetoothGattCharacteristic(CharacteristicUuid.GROUP_CONTROL_BROADCAST.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        groupStatusBroadcast = new BluetoothGattCharacteristic(CharacteristicUuid.GROUP_STATUS_BROADCAST.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        groupStatusBroadcast.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        groupStatusBroadcast.setValue(new byte[]{STATUS_IDLE, RESULT_SUCCESS, 0});
        broadcastService.addCharacteristic(groupStatusBroadcast);
        BluetoothGattCharacteristic capability = new BluetoothGattCharacteristic(CharacteristicUuid.MASTER_BROADCAST_CAPABILITY.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        capability.setValue(new byte[]{(byte) maxPlayers});
        broadcastService.addCharacteristic(capability);
        BluetoothGattCharacteristic players = new BluetoothGattCharacteristic(CharacteristicUuid.NUMBER_OF_PLAYER.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        players.setValue(new byte[]{0});
        broadcastService.addCharacteristic(players);
        return this;
    }

    /** A client's link to the speaker is up: the speaker reports there what it does on its own. */
    public synchronized void linked(Link link) {
        this.link = link;
    }

    public synchronized List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service);
        services.add(connectionService);
        if (broadcastService != null) {
            services.add(broadcastService);
        }
        return services;
    }

    /** The characteristics a client may watch. */
    public synchronized List<BluetoothGattCharacteristic> getNotifiable() {
        List<BluetoothGattCharacteristic> list = new ArrayList<>();
        list.add(groupStatus);
        if (groupStatusBroadcast != null) {
            list.add(groupStatusBroadcast);
        }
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
        if (CharacteristicUuid.fromUuid(characteristicUuid) == CharacteristicUuid.GROUP_CONTROL_BROADCAST) {
            return onBroadcastControl(value);
        }
        if (CharacteristicUuid.fromUuid(characteristicUuid) != CharacteristicUuid.GROUP_CONTROL || value.length < 1) {
            return notifications;
        }
        if (value[0] == CONTROL_GROUP && role == ROLE_SINGLE) {
            groupStatus.setValue(new byte[]{STATUS_GROUPING, RESULT_SUCCESS});
            return notifications;
        }
        if (value[0] == CONTROL_JOIN && role == ROLE_SINGLE && reachable != null && reachable.takePlayer(this)) {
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
        for (GroupedSpeakerGattStandIn p : players) {
            p.leave();
        }
        players.clear();
        role = ROLE_SINGLE;
        roleOfDevice.setValue(new byte[]{role});
        byte[] idle = new byte[]{STATUS_IDLE, RESULT_SUCCESS};
        groupStatus.setValue(idle);
        notifications.add(new Notification(groupStatus, idle));
        return notifications;
    }

    /** "group" (number of players, group id) or "join" (confirmation code) on the broadcast service. */
    @SuppressWarnings("deprecation")
    private List<Notification> onBroadcastControl(byte[] value) {
        List<Notification> notifications = new ArrayList<>();
        if (role != ROLE_SINGLE || value.length < 2) {
            return notifications;
        }
        if (value[0] == CONTROL_GROUP && value.length > 3) {
            broadcastPlayersExpected = value[1] & 0xFF;
            broadcastGroupId = new String(value, 3, value[2] & 0xFF, StandardCharsets.UTF_8);
            groupStatusBroadcast.setValue(new byte[]{STATUS_GROUPING, RESULT_SUCCESS, 0});
        } else if (value[0] == CONTROL_JOIN && reachable != null
                && reachable.takeBroadcastPlayer(new String(value, 2, value[1] & 0xFF, StandardCharsets.UTF_8))) {
            role = ROLE_PLAYER;
            roleOfDevice.setValue(new byte[]{role});
            leaving = true;
            byte[] joined = {BROADCAST_JOINED, RESULT_SUCCESS, 0};
            groupStatusBroadcast.setValue(joined);
            notifications.add(new Notification(groupStatusBroadcast, joined));
        }
        return notifications;
    }

    /** A speaker waiting for the players of this group (after "group") takes one that joins. */
    @SuppressWarnings("deprecation")
    private synchronized boolean takeBroadcastPlayer(String groupId) {
        if (broadcastGroupId == null || !broadcastGroupId.equals(groupId) || broadcastPlayers >= broadcastPlayersExpected) {
            return false;
        }
        broadcastPlayers++;
        role = ROLE_MASTER;
        roleOfDevice.setValue(new byte[]{role});
        broadcastService.getCharacteristic(CharacteristicUuid.NUMBER_OF_PLAYER.getUuid()).setValue(new byte[]{(byte) broadcastPlayers});
        return true;
    }

    /**
     * The client has had the answer to what it wrote: a player that has joined leaves the link, and
     * its master reports on its own link Grouping, and Grouped once all its players have joined.
     */
    @SuppressWarnings("deprecation")
    public void answered() {
        Link ownLink;
        synchronized (this) {
            if (!leaving) {
                return;
            }
            leaving = false;
            ownLink = link;
        }
        if (ownLink != null) {
            ownLink.drop();
        }
        reachable.reportPlayers();
    }

    @SuppressWarnings("deprecation")
    private void reportPlayers() {
        List<Notification> notifications = new ArrayList<>();
        Link masterLink;
        synchronized (this) {
            notifications.add(new Notification(groupStatusBroadcast, new byte[]{STATUS_GROUPING, RESULT_SUCCESS, (byte) broadcastPlayers}));
            if (broadcastPlayers == broadcastPlayersExpected) {
                byte[] grouped = {STATUS_GROUPED, RESULT_SUCCESS, (byte) broadcastPlayers};
                groupStatusBroadcast.setValue(grouped);
                notifications.add(new Notification(groupStatusBroadcast, grouped));
            }
            masterLink = link;
        }
        if (masterLink != null) {
            masterLink.notify(notifications);
        }
    }

    /** A speaker waiting for a player (after "group") takes the one that joins. */
    @SuppressWarnings("deprecation")
    private synchronized boolean takePlayer(GroupedSpeakerGattStandIn player) {
        if (role != ROLE_SINGLE || groupStatus.getValue()[0] != STATUS_GROUPING) {
            return false;
        }
        players.add(player);
        role = ROLE_MASTER;
        roleOfDevice.setValue(new byte[]{role});
        numberOfPlayer.setValue(new byte[]{1});
        groupStatus.setValue(new byte[]{STATUS_GROUPED, RESULT_SUCCESS});
        return true;
    }

    /** The group this speaker plays in has ended: it is single. */
    @SuppressWarnings("deprecation")
    private synchronized void leave() {
        role = ROLE_SINGLE;
        roleOfDevice.setValue(new byte[]{role});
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

    /** How many players the group it leads has. */
    public synchronized int getPlayerCount() {
        return players.size();
    }

    public synchronized boolean isSingle() {
        return role == ROLE_SINGLE;
    }
}
