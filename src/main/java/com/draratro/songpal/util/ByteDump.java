package com.draratro.songpal.util;

/**
 * Conversions between bytes and integers (big-endian: the high byte first) and hex dumps of byte
 * arrays for the logs.
 */
public final class ByteDump {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteDump() {
    }

    /** @return the byte read as unsigned, 0 to 255. */
    public static int toUnsignedInt(byte value) {
        return value & 0xFF;
    }

    /** @return the byte read as signed, -128 to 127. */
    public static int toSignedInt(byte value) {
        return value;
    }

    /** @return the low 8 bits of the value. */
    public static byte toByte(int value) {
        return (byte) (value & 0xFF);
    }

    /** @return the unsigned 16-bit value of two bytes, 0 to 65535. */
    public static int toUnsignedInt16(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** @return the signed 16-bit value of two bytes, -32768 to 32767. */
    public static int toSignedInt16(byte high, byte low) {
        return (short) toUnsignedInt16(high, low);
    }

    /** @return the unsigned 16-bit value at data[offset], data[offset + 1]. */
    public static int readInt16(byte[] data, int offset) {
        return toUnsignedInt16(data[offset], data[offset + 1]);
    }

    /** @return the 32-bit value of the four bytes from data[offset]. */
    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24)
                | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
    }

    /** @return all bytes of the array read as one number; of a longer array the last four bytes count. */
    public static int bytesToInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** @return the low 16 bits of the value as two bytes. */
    public static byte[] intToTwoBytes(int value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    /** @return the value as four bytes. */
    public static byte[] intToFourBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** @return the bytes as hex pairs, "0A-FF-01" for separator '-'. */
    public static String dump(byte[] data, char separator) {
        if (data == null) {
            return "null";
        }
        return dump(data, 0, data.length, separator);
    }

    /** @return the bytes as hex pairs without a separator. */
    public static String dump(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            appendHex(sb, b);
        }
        return sb.toString();
    }

    /** @return length bytes from data[offset] as hex pairs with the separator between them. */
    public static String dump(byte[] data, int offset, int length, char separator) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(length * 3);
        for (int i = offset; i < offset + length && i < data.length; i++) {
            if (i > offset) {
                sb.append(separator);
            }
            appendHex(sb, data[i]);
        }
        return sb.toString();
    }

    private static void appendHex(StringBuilder sb, byte b) {
        sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
    }
}
