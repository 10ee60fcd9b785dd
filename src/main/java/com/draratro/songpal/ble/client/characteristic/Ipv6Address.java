package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * IPV6_ADDRESS characteristic: the address the device got on the network, 16 bytes in network
 * order, all zero while it has none.
 */
public final class Ipv6Address extends Characteristic {

    private static final String logTag = Ipv6Address.class.getSimpleName();

    private byte[] rawAddress = new byte[16];

    private String address = "";

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.IPV6_ADDRESS;
    }

    @Override
    public byte[] toByteArray() {
        return rawAddress.clone();
    }

    @Override
    public boolean parse(byte[] data) {
        if (data.length != 16) {
            SpLog.warn(logTag, "Invalid data length !");
            return false;
        }
        rawAddress = data.clone();
        // An all-zero value means no address yet; it reads as the empty string.
        boolean empty = true;
        for (byte b : data) {
            if (b != 0) {
                empty = false;
                break;
            }
        }
        try {
            address = empty ? "" : InetAddress.getByAddress(data).getHostAddress();
        } catch (UnknownHostException e) {
            SpLog.warn(logTag, "Invalid address !");
            return false;
        }
        return true;
    }

    public String getAddress() {
        return address;
    }
}
