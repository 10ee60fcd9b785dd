package com.draratro.songpal.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's network interfaces.
 */
public final class NwUtil {

    private static final String TAG = NwUtil.class.getSimpleName();

    private NwUtil() {
    }

    /**
     * @return the names of the interfaces that are up, not loopback, and have an IPv4 address
     *         (empty if there are none or they cannot be read).
     */
    public static String[] getInterfaceNames() {
        List<String> names = new ArrayList<>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback() && ipv4Of(nif) != null) {
                    names.add(nif.getName());
                }
            }
        } catch (SocketException | NullPointerException e) {
            SpLog.warn(TAG, "Network interfaces not readable", e);
        }
        return names.toArray(new String[0]);
    }

    /**
     * @return the IPv4 address of the named interface as text, or null if it has none.
     */
    public static String getIpAddress(String interfaceName) {
        if (interfaceName == null) {
            return null;
        }
        try {
            NetworkInterface nif = NetworkInterface.getByName(interfaceName);
            if (nif == null) {
                return null;
            }
            InetAddress address = ipv4Of(nif);
            return address == null ? null : address.getHostAddress();
        } catch (SocketException e) {
            SpLog.warn(TAG, "Interface not readable: " + interfaceName, e);
            return null;
        }
    }

    private static InetAddress ipv4Of(NetworkInterface nif) {
        for (InetAddress address : Collections.list(nif.getInetAddresses())) {
            if (address instanceof Inet4Address) {
                return address;
            }
        }
        return null;
    }
}
