/*
 * Assembles network address details sent in two fragments, each with the total count in byte 0 and
 * the fragment number in byte 1. Fragment 1 gives the IPv4 address and port and the first six IPv6
 * groups. Fragment 2 gives the last two IPv6 groups, the IPv6 port and the subnet mask. Fragment 2
 * extends the prefix saved by fragment 1, so the fragments must be parsed in that order on the
 * same instance.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;

/**
 * IP_INFORMATION characteristic
 */
@Deprecated
public class IpInformation extends Characteristic {

    private static final String logTag = IpInformation.class.getSimpleName();

    /**
     * Starts as 20 zero bytes, so both header getters return 0 before any parse.
     */
    private byte[] rawData = new byte[20];
    private String ipv4Address = "0.0.0.0";
    private String ipv6Address = "0000:0000:0000:0000:0000:0000:0000:0000";
    private String ipv6Prefix = "0000:0000:0000:0000:0000:0000";
    private String subnetMask = "0.0.0.0";
    private int ipv4PortNumber;
    private int ipv6PortNumber;

    @Override
    public boolean parse(byte[] data) {
        if (data.length == 20 || data.length == 12) {
            // The copy is stored before the fragment number is examined, because getTotalNumber
            // and getFragmentNumber read this field. It is replaced even when parse later returns
            // false for an illegal fragment number.
            this.rawData = Arrays.copyOf(data, data.length);
        } else {
            SpLog.error(logTag, "Data length is illegal");
            return false;
        }
        SpLog.debug(logTag, "data : " + Arrays.toString(data));
        SpLog.debug(logTag, "getTotalNumber : " + getTotalNumber());
        SpLog.debug(logTag, "getFragmentNumber : " + getFragmentNumber());
        if (getFragmentNumber() == 1) {
            StringBuilder ipv4StrBld = new StringBuilder();
            for (int index = 0; 4 > index; index++) {
                if (0 != index) {
                    ipv4StrBld.append(".");
                }
                ipv4StrBld.append(String.format("%d", ByteDump.toUnsignedInt(data[index + 2])));
            }
            this.ipv4Address = ipv4StrBld.toString();
            SpLog.debug(logTag, "mIpv4Address : " + ipv4Address);
            this.ipv4PortNumber = ByteDump.readInt16(data, 6);
            SpLog.debug(logTag, "mIpv4PortNumber : " + ipv4PortNumber);
            StringBuilder ipv6StrBld = new StringBuilder();
            for (int index = 0; 6 > index; index++) {
                if (0 != index) {
                    ipv6StrBld.append(":");
                }
                // Six 16-bit groups from offsets 8, 10 and so on up to 18 are joined with colons.
                // %x prints lowercase hex with no leading zeros, so 0x0db8 becomes "db8".
                ipv6StrBld.append(String.format("%x", ByteDump.readInt16(data, 8 + index * 2)));
            }
            this.ipv6Prefix = ipv6StrBld.toString();
            // The six-group string is kept as the prefix for fragment 2, and it also serves as the
            // address until fragment 2 completes it.
            this.ipv6Address = ipv6StrBld.toString();
            SpLog.debug(logTag, "mIpv6Address : " + ipv6Address);
            return true;
        }
        if (getFragmentNumber() == 2) {
            StringBuilder ipv6StrBld = new StringBuilder(ipv6Prefix);
            for (int index = 0; 2 > index; index++) {
                ipv6StrBld.append(":");
                // Offsets 2 and 4 hold the two remaining groups, giving eight groups in total
                // after the prefix.
                ipv6StrBld.append(String.format("%x", ByteDump.readInt16(data, 2 + index * 2)));
            }
            this.ipv6Address = ipv6StrBld.toString();
            SpLog.debug(logTag, "mIpv6Address : " + ipv6Address);
            this.ipv6PortNumber = ByteDump.readInt16(data, 6);
            SpLog.debug(logTag, "mIpv6PortNumber : " + ipv6PortNumber);
            StringBuilder subnetMaskStrBld = new StringBuilder();
            for (int index = 0; 4 > index; index++) {
                if (0 != index) {
                    subnetMaskStrBld.append(".");
                }
                // The mask comes from bytes 8 to 11, so this fragment fits within the 12-byte
                // length.
                subnetMaskStrBld.append(String.format("%d", ByteDump.toUnsignedInt(data[8 + index])));
            }
            this.subnetMask = subnetMaskStrBld.toString();
            SpLog.debug(logTag, "mSubnetMask : " + subnetMask);
            return true;
        }
        SpLog.error(logTag, "fragment number is illegal");
        return false;
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.IP_INFORMATION;
    }

    @Override
    public byte[] toByteArray() {
        return rawData;
    }

    public int getTotalNumber() {
        return ByteDump.toUnsignedInt(rawData[0]);
    }

    public int getFragmentNumber() {
        return ByteDump.toUnsignedInt(rawData[1]);
    }
}
