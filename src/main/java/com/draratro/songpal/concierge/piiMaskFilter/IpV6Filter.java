package com.draratro.songpal.concierge.piiMaskFilter;

/**
 * Checks of IPv6 address text shared by the IPv6 filters.
 */
public class IpV6Filter {

    /**
     * True when the text ends in "/" and a prefix length from 0 to 128, e.g. "fe80::1/64".
     */
    protected static boolean hasPrefixLength(String address) {
        int slash = address.lastIndexOf('/');
        if (slash < 0 || slash == address.length() - 1) {
            return false;
        }
        String prefix = address.substring(slash + 1);
        if (prefix.length() > 3) {
            return false;
        }
        for (int i = 0; i < prefix.length(); i++) {
            if (!Character.isDigit(prefix.charAt(i))) {
                return false;
            }
        }
        return Integer.parseInt(prefix) <= 128;
    }

    /**
     * True for an IPv6 address in text form: eight groups of one to four hex digits, where one
     * "::" may stand for one or more zero groups and the last two groups may be written as an
     * IPv4 address. A zone suffix ("%wlan0") is allowed.
     */
    protected static boolean isIpV6Address(String address) {
        if (address == null || address.isEmpty()) {
            return false;
        }
        int zone = address.indexOf('%');
        if (zone >= 0) {
            if (zone == address.length() - 1) {
                return false;
            }
            address = address.substring(0, zone);
        }
        int doubleColon = address.indexOf("::");
        if (doubleColon >= 0 && address.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }
        String head = doubleColon >= 0 ? address.substring(0, doubleColon) : address;
        String tail = doubleColon >= 0 ? address.substring(doubleColon + 2) : "";
        int groups = 0;
        String[] parts = (head + (doubleColon >= 0 && !tail.isEmpty() ? ":" + tail : "")).split(":", -1);
        if (head.isEmpty() && (doubleColon < 0 || tail.isEmpty())) {
            parts = new String[0];
        } else if (head.isEmpty()) {
            parts = tail.split(":", -1);
        }
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (i == parts.length - 1 && part.indexOf('.') >= 0) {
                if (!isIpV4Address(part)) {
                    return false;
                }
                groups += 2;
                continue;
            }
            if (part.isEmpty() || part.length() > 4) {
                return false;
            }
            for (int j = 0; j < part.length(); j++) {
                if (Character.digit(part.charAt(j), 16) < 0) {
                    return false;
                }
            }
            groups++;
        }
        return doubleColon >= 0 ? groups <= 7 : groups == 8;
    }

    private static boolean isIpV4Address(String address) {
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
