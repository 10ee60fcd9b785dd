/*
 * Decides whether an IPv4 address string lies in the same subnet as one of this host's network
 * interfaces. isLocalIpAddress parses the string into four bytes, then for each up, non-loopback,
 * multicast-capable interface compares that address with each IPv4 interface address after both
 * are masked to the interface's prefix length by applyNetworkMask.
 */
package com.draratro.songpal.app.j2objc.util;

import com.draratro.songpal.util.TextUtils;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

public class IpAddrUtil {

    /**
     * Splits on dots and keeps only the low eight bits of each part; exactly four parts are
     * required, any other count returns null.
     */
    private static byte[] parseIpv4(String strIp) {
        String[] strArray = strIp.split("\\.");
        if (strArray.length != 4) return null;
        byte[] result = new byte[4];
        for(int i = 0; i < 4; i++) {
            int intVal = TextUtils.parseInt(strArray[i]);
            result[i] = (byte) (intVal & 0xff);
        }
        return result;
    }

    /**
     * Check local or not.
     * If device has same network part, return true.
     *
     * @param strIp IP address
     * @return check result
     */
    public static boolean isLocalIpAddress(String strIp) {
        if (strIp == null || TextUtils.isEmpty(strIp)) {
            return false;
        }
        byte[] bytesIp = parseIpv4(strIp);
        if (bytesIp == null) {
            return false;
        }

        // A SocketException while listing interfaces makes the whole check return false.
        try {
            for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (networkInterface.isLoopback()) continue;
                if (!networkInterface.isUp()) continue;
                if (!networkInterface.supportsMulticast()) continue;
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    if (interfaceAddress.getAddress() == null) continue;
                    if (!(interfaceAddress.getAddress() instanceof Inet4Address)) continue;
                    byte[] bytesLocal = interfaceAddress.getAddress().getAddress();
                    if (bytesLocal == null) continue;

                    // The parsed address is copied for each interface address because
                    // applyNetworkMask works in place and the prefix length can differ between
                    // entries.
                    byte[] maskedIp = new byte[bytesIp.length];
                    System.arraycopy(bytesIp, 0, maskedIp, 0, bytesIp.length);
                    applyNetworkMask(maskedIp, interfaceAddress.getNetworkPrefixLength());
                    applyNetworkMask(bytesLocal, interfaceAddress.getNetworkPrefixLength());
                    if (Arrays.equals(bytesLocal, maskedIp)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (SocketException e) {
            return false;
        }
    }

    /**
     * Clears host bits in place: for byte index i it shifts 0xff left by (i+1)*8 minus the prefix,
     * clamped to 0..8. With prefix 20, bytes 0 and 1 keep all bits, byte 2 shifts by 4 and keeps
     * its top four bits, byte 3 shifts by 8 and becomes 0. Prefix 0 or a full-length prefix
     * returns without touching the array.
     */
    private static void applyNetworkMask(byte[] mask, short maskLength) {
        if (maskLength == 0) {
            return;
        }
        if (maskLength == (mask.length * 8)) {
            return;
        }
        for (int maskIdx = 0; maskIdx < mask.length; maskIdx += 1) {
            int bitMask = (maskIdx + 1) * 8 - maskLength;
            if (bitMask <= 0) {
                bitMask = 0;
            } else if (bitMask > 8) {
                bitMask = 8;
            }
            mask[maskIdx] = (byte) (0xff << bitMask & mask[maskIdx]);
        }
    }
}
