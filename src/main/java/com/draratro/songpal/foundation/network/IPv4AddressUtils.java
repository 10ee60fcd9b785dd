/*
 * Classifies and converts IPv4 addresses given as an int, a dotted string or a 4-byte array. Each
 * classify method turns its input into an int[4] of octets, with the first octet at index 0, and
 * hands it to classifyOctets. classifyOctets rejects malformed input with IPAddressFormatException
 * and then tests the address ranges in a fixed order. The int form keeps the first octet in its
 * lowest byte, and intToBytes and intToString read it the same way. The public parse and format
 * methods convert between the forms without classifying.
 */
package com.draratro.songpal.foundation.network;

/**
 * Utility for IPv4 address
 */
public class IPv4AddressUtils {

    /**
     * Only ever tested against OutOfRange, so callers get PRIVATE for all three named subnets
     * alike.
     */
    private enum PrivateSubnet { A10, B172, C192, OutOfRange }

    /**
     * Classify ip address
     */
    public static AddressType classifyIntAddress(int address) throws IPAddressFormatException {
        // intToOctets masks each byte to 0–255, so every int passes the validity check; for
        // example, 0x0100A8C0 gives {192, 168, 0, 1} and is classified as PRIVATE.
        return classifyOctets(intToOctets(address));
    }

    /**
     * Classify ip address
     */
    public static AddressType classifyStringAddress(String address) throws IPAddressFormatException {
        return classifyOctets(parseOctets(address));
    }

    /**
     * Classify ip address
     *
     * @param address 4byte ip address.
     */
    public static AddressType classifyBytesAddress(byte[] address) throws IPAddressFormatException {
        // toOctets masks negative Java bytes back to 0–255; for example, (byte) 0xC0, which is
        // -64, becomes 192.
        return classifyOctets(bytesToOctets(address));
    }

    private static AddressType classifyOctets(int[] octets) throws IPAddressFormatException {
        if ((octets == null) || (octets.length != 4)) {
            throw new IPAddressFormatException();
        }
        // Only the string path can produce values outside 0–255 here, such as 300 or -1, because
        // the int and byte paths are already masked.
        if (!isValidOctets(octets)) {
            throw new IPAddressFormatException();
        }

        // private
        if (PrivateSubnet.OutOfRange != privateSubnetOf(octets)) {
            return AddressType.PRIVATE;
        }

        // loopback
        if (isLoopback(octets)) {
            return AddressType.LOOPBACK;
        }
        // link local
        if (isLinkLocal(octets)) {
            return AddressType.LINK_LOCAL;
        }
        // multicast
        if (isMulticast(octets)) {
            return AddressType.MULTICAST;
        }
        // broadcast
        if (isBroadcastAddress(octets)) {
            return AddressType.BROADCAST;
        }
        // ANY
        if (isAnyAddress(octets)) {
            return AddressType.ANY;
        }

        // others
        return AddressType.OTHERS;
    }

    private static PrivateSubnet privateSubnetOf(int[] octets) {

        if ((octets[0] & 0xff) == 10) {
            return PrivateSubnet.A10;
        }
        if (((octets[0] & 0xff) == 172) && (16 <= (octets[1] & 0xff)) && ((octets[1] & 0xff) <= 31)) {
            return PrivateSubnet.B172;
        }
        if (((octets[0] & 0xff) == 192) && ((octets[1] & 0xff) == 168)) {
            return PrivateSubnet.C192;
        }
        return PrivateSubnet.OutOfRange;
    }

    private static int[] intToOctets(int address) {
        // Little-endian order: bits 0–7 become the first octet and bits 24–31 the last.
        return new int[]{0xff & address, 0xff & (address >> 8), 0xff & (address >> 16), 0xff & (address >> 24)};
    }

    private static boolean isAnyAddress(int[] octets) {
        boolean anyAddress = true;
        for (int i : octets) {
            if (i != 0) {
                anyAddress = false;
                break;
            }
        }
        return anyAddress;
    }

    private static boolean isBroadcastAddress(int[] octets) {
        boolean broadcastAddress = true;
        for (int i : octets) {
            if (i != 0xff) {
                broadcastAddress = false;
                break;
            }
        }
        return broadcastAddress;
    }

    private static boolean isValidOctets(int[] octets) {
        if ((octets == null) || (octets.length != 4)) {
            return false;
        }
        for (int i : octets) {
            if ((i < 0) || (0xff < i)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isLinkLocal(int[] octets) {
        return ((octets[0] & 0xff) == 169) && ((octets[1] & 0xff) == 254);
    }

    private static boolean isLoopback(int[] octets) {
        return (octets[0] & 0xff) == 127;
    }

    private static boolean isMulticast(int[] octets) {
        return (224 <= (octets[0] & 0xff)) && ((octets[0] & 0xff) <= 239);
    }

    // Each value is reduced to its low 8 bits.
    private static int[] toOctets(int octet1, int octet2, int octet3, int octet4) {
        return new int[]{octet1 & 0xff, octet2 & 0xff, octet3 & 0xff, octet4 & 0xff};
    }

    private static int[] parseOctets(String address) throws IPAddressFormatException {
        if (address == null) {
            throw new IPAddressFormatException();
        }
        // String.split drops trailing empty strings, so "1.2.3.4." still gives four parts and
        // "1.2.3" gives three; an empty middle part, as in "1..2.3", fails later in parseInt.
        String[] ipOctet = address.split("\\.");
        if (ipOctet.length != 4) {
            throw new IPAddressFormatException();
        }
        try {
            // Parts are kept as parsed, so out-of-range values such as "256" or "-1" are
            // rejected by the validity check in classifyOctets.
            return new int[]{Integer.parseInt(ipOctet[0]), Integer.parseInt(ipOctet[1]), Integer.parseInt(ipOctet[2]), Integer.parseInt(ipOctet[3])};
        } catch (NumberFormatException e) {
            throw new IPAddressFormatException();
        }
    }

    private static int[] bytesToOctets(byte[] address) throws IPAddressFormatException {
        if ((address == null) || (address.length != 4)) {
            throw new IPAddressFormatException();
        }
        // The bytes are widened to int with their sign here; toOctets then masks them back to
        // 0–255.
        return toOctets(address[0], address[1], address[2], address[3]);
    }

    /**
     * Uses the same byte order as intToOctets: the lowest byte of the int becomes element 0.
     */
    public static byte[] intToBytes(int address) {
        return new byte[]{(byte) (address & 0xff), (byte) ((address >> 8) & 0xff), (byte) ((address >> 16) & 0xff), (byte) ((address >> 24) & 0xff)};
    }

    public static byte[] parseBytes(String address) throws IPAddressFormatException {
        if (address == null) {
            throw new IPAddressFormatException();
        }
        String[] ipOctet = address.split("\\.");
        if (ipOctet.length != 4) {
            throw new IPAddressFormatException();
        }
        try {
            // Each parsed value is narrowed by a byte cast that keeps its low 8 bits; for example,
            // 192 becomes (byte) -64.
            return new byte[]{(byte) Integer.parseInt(ipOctet[0]), (byte) Integer.parseInt(ipOctet[1]), (byte) Integer.parseInt(ipOctet[2]), (byte) Integer.parseInt(ipOctet[3])};
        } catch (NumberFormatException e) {
            throw new IPAddressFormatException();
        }
    }

    private static String formatOctets(int octet1, int octet2, int octet3, int octet4) {
        // Masking each argument prints bytes as 0–255 instead of signed values and, for
        // intToString, discards the higher bits left over from the shifts.
        return ((octet1) & 0xff)
                + "."
                + ((octet2) & 0xff)
                + "."
                + ((octet3) & 0xff)
                + "."
                + ((octet4) & 0xff);
    }

    public static String intToString(int address) {
        return formatOctets(address, (address >> 8), (address >> 16), (address >> 24));
    }

    public static String bytesToString(byte[] address) throws IPAddressFormatException {
        if ((address == null) || (address.length != 4)) {
            throw new IPAddressFormatException();
        }
        return formatOctets(address[0], address[1], address[2], address[3]);
    }
}
