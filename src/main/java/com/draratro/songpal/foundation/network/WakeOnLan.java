package com.draratro.songpal.foundation.network;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.draratro.songpal.foundation.NwObserver;
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Wake on LAN
 */
public class WakeOnLan {
    private static final String logTag = WakeOnLan.class.getSimpleName();

    /**
     * Destination UDP port for every magic packet.
     */
    static private final Integer broadcastPort = 2304;

    /**
     * MagicPacket を組み立てます.
     *
     * @param macAddress the mac address
     * @return MagicPacket, invalid macAddressの場合ヌル
     */
    private static byte[] buildMagicPacket(final String macAddress) {
        byte[] macBytes = parseMacAddress(macAddress);
        // parseMacAddress yields one byte per token; fewer than six bytes are rejected, and any
        // bytes past the sixth are never copied.
        if (macBytes == null || macBytes.length < 6) {
            return null;
        }
        // 6x(FF) + 16x(macBytes)
        byte[] packet = new byte[6 + 16 * 6];
        // The whole 102-byte buffer is filled with 0xFF, then the loop overwrites bytes 6 onward,
        // so only the first six remain as the 0xFF header.
        Arrays.fill(packet, (byte) 0xFF);
        for (int i = 0; i < 16; ++i) {
            // Copy i lands at offset 6 × (i + 1): the first at bytes 6–11 and the last at bytes
            // 96–101.
            System.arraycopy(macBytes, 0, packet, 6 * (i + 1), 6);
        }
        return packet;
    }

    /**
     * ソケットを作成します。
     *
     * @param ip   the ip address
     * @param port the port
     * @return the socket
     */
    private static DatagramSocket createSocket(final String ip, final int port) {
        // Binding fixes the local address the packet is sent from. The method returns null for an
        // empty address or when binding fails, for example because the port is taken, which lets
        // the caller try its other port.
        if (!TextUtils.isEmpty(ip)) {
            InetSocketAddress socketAddress = new InetSocketAddress(ip, port);

            try {
                return new DatagramSocket(socketAddress);
            } catch (SocketException socketException) {
                SpLog.debug(logTag, "could not create socket, port:" + String.valueOf(port));
            }
        }
        return null;
    }

    /**
     * Send WakeOnLan packet to specified devices.
     *
     * @param wifiManager the wifi manager
     * @param macAddressList array of a MAC address
     * @return false if an argument is null or no interface address is found
     */
    public static boolean sendWakeOnLan(final WifiManager wifiManager, final String[] macAddressList) {
        if (!SafeArgsCheck.allNotNull(wifiManager, macAddressList)) {
            return false;
        }

        // Without an IPv4 address on the Wi-Fi interface, nothing is sent and the method returns
        // false before looking at any MAC.
        final String ifname = NwObserver.getWifiInterfaceName(wifiManager);
        String ip = findInterfaceAddress(ifname);
        if (ip == null) {
           return false;
        }

        for (final String macAddress : macAddressList) {
            // Twelve characters is the fewest hex digits a MAC can have; this check also
            // guarantees that parseMacAddress can read the delimiter at index 2.
            if (macAddress == null || macAddress.length() < 12) {
                continue;
            }

            byte[] magicPacket = buildMagicPacket(macAddress);
            if (magicPacket == null) {
                SpLog.debug(logTag, "Incorrect MagicPacket");
                continue;
            }

            // 送信元として固定の2ポートを順に試す。どちらも開けない場合は送信しない。
            DatagramSocket socket = null;
            try {
                // 送信元ポート
                socket = createSocket(ip, 50152);
                if (socket == null) {
                    socket = createSocket(ip, 50252);
                }
                if (socket == null) {
                    SpLog.debug(logTag, "could not create socket");
                    continue;
                }

                InetSocketAddress socketAddress = new InetSocketAddress("255.255.255.255", broadcastPort);
                DatagramPacket packet = new DatagramPacket(magicPacket, magicPacket.length, socketAddress);
                // Sending to the limited broadcast address needs the broadcast option enabled on
                // the socket.
                socket.setBroadcast(true);
                socket.send(packet);

                SpLog.debug(logTag, "success sending WOL to " + macAddress);
            } catch (SocketException socketException) {
                SpLog.debug(logTag, "SocketException");
            } catch (IOException iOException) {
                SpLog.debug(logTag, "IOException");
            } finally {
                // Closing the socket for each address frees the source port, so the next MAC can
                // bind 50152 again.
                if (socket != null) {
                    SpLog.debug(logTag, "close socket");
                    socket.close();
                }
            }
        }

        // true only means an interface address was found; individual sends may have failed and
        // been logged.
        return true;
    }

    /**
     * Find interface address.
     *
     * @param ifname the ifname
     * @return ある場合はローカルIP.なければnull.
     */
    public static String findInterfaceAddress(final String ifname) {
        if (ifname == null) {
            return null;
        }

        NetworkInterface iface = null;

        try {
            iface = NetworkInterface.getByName(ifname);
        } catch (SocketException socketException) {
            SpLog.logException(logTag, "SocketException", socketException);
            return null;
        }

        if (iface == null) {
            return null;
        }

        // A link-local address is kept only as a fallback. The first other usable IPv4 address is
        // returned at once, and if several addresses are link-local, the last one seen is
        // returned.
        String linkLocal = null;
        List<InterfaceAddress> ifAddressList = iface.getInterfaceAddresses();
        for (InterfaceAddress ifAddress : ifAddressList) {
            InetAddress addr = ifAddress.getAddress();

            if (!(addr instanceof Inet4Address)) {
                continue;
            }
            if (addr.isLoopbackAddress()) {
                continue;
            }
            if (addr.isAnyLocalAddress()) {
                continue;
            }
            if (addr.isMulticastAddress()) {
                continue;
            }
            if (addr.isLinkLocalAddress()) {
                linkLocal = addr.getHostAddress();
                continue;
            }

            return addr.getHostAddress();
        }

        return linkLocal;
    }

    private static boolean isHexPair(final String pair) {
        // The pattern is compiled on each call and must match exactly two hex digits, so a token
        // such as "1" or "123" fails.
        return Pattern.compile("[a-fA-F0-9][a-fA-F0-9]").matcher(pair).matches();
    }

    private static byte[] parseMacAddress(String macAddress) {
        // The delimiter is whatever sits at index 2, such as ':' in "01:23:45:67:89:AB"; a bare
        // 12-digit string is rejected here.
        String sep = macAddress.substring(2, 3); // get macAddress delimiter
        if (!":".equals(sep) && !"-".equals(sep)) {
            SpLog.error(logTag, "Incorrect MacAddress delimiter");
            return null;
        }

        // Both ':' and '-' are literal characters in a regular expression, so split treats them as
        // plain separators.
        String[] macTokens = macAddress.split(sep, 0);
        byte[] macBytes = new byte[macTokens.length];
        for (int idx = 0; idx < macTokens.length; ++idx) {
            if (!isHexPair(macTokens[idx])) {
                SpLog.error(logTag, "Incorrect MacAddress");
                return null;
            }
            // A radix-16 parse gives 0–255, stored with a byte cast; for example, "AB" is 171 and
            // becomes -85.
            macBytes[idx] = (byte) Integer.parseInt(macTokens[idx], 16);
        }

        return macBytes;
    }
}
