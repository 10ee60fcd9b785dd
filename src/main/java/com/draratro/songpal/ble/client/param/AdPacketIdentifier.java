/*
 * Describes a slice of advertising data as a start index plus payload bytes, written as a start
 * byte, an end byte, then the payload. parse checks that header against the array length and
 * returns null on any mismatch. create copies a caller's payload and falls back to createEmpty on
 * a negative start or an empty payload. No end index is stored; getEndIndex derives it from the
 * start and the payload length.
 */
package com.draratro.songpal.ble.client.param;

import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 *
 *  START INDEX
 *      - Start index of the payload in AD
 *  END INDEX
 *      - End index of the payload in AD
 *  PAYLOAD
 *      - Payload bytes
 *
 */
public class AdPacketIdentifier {

    /**
     * Tag for logging.
     */
    private static final String logTag = "AdPacketIdentifier";

    private final int startIndex;

    private final byte[] payload;

    private AdPacketIdentifier(final int start, final byte[] payload) {
        this.startIndex = start;
        this.payload = payload;
    }

    /**
     * Fallback instance with start 0 and a one-byte payload, so getEndIndex yields 0.
     */
    public static AdPacketIdentifier createEmpty() {
        return new AdPacketIdentifier(0, new byte[1]);
    }

    public static AdPacketIdentifier parse(final byte[] bytes) {

        // The start byte, the end byte and at least one payload byte are required.
        if (bytes.length <= 2) {
            SpLog.warn(logTag, "Invalid data length !");
            return null;
        }

        final int startIndex = ByteDump.toUnsignedInt(bytes[0]);
        if (startIndex < 0) {
            SpLog.warn(logTag, "Invalid START INDEX !");
            return null;
        }

        final int endIndex = ByteDump.toUnsignedInt(bytes[1]);
        if (endIndex < startIndex) {
            SpLog.warn(logTag, "Invalid END INDEX !");
            return null;
        }

        // The inclusive range needs end - start + 1 payload bytes after the two header bytes; for
        // example, start 5 and end 7 require exactly 5 bytes in total, and any other length
        // returns null.
        if (bytes.length != (endIndex - startIndex) + 3) {
            return null;
        }

        return new AdPacketIdentifier(startIndex,
                        Arrays.copyOfRange(bytes, 2, bytes.length));
    }

    public static AdPacketIdentifier create(final int start, final byte[] payload) {

        if (start < 0) {
            return createEmpty();
        }

        if (payload.length < 1) {
            return createEmpty();
        }

        return new AdPacketIdentifier(start, Arrays.copyOf(payload, payload.length));
    }

    public byte[] getPayload() {
        return Arrays.copyOf(this.payload, this.payload.length);
    }

    /**
     * The end is inclusive: start 5 with a 3-byte payload gives 7.
     */
    public int getEndIndex() {
        return this.startIndex + this.payload.length - 1;
    }

    /**
     * Convert byte sequence of itself into byte array.
     */
    public byte[] toBytes() {
        final ByteArrayOutputStream ret = new ByteArrayOutputStream();

        ret.write(ByteDump.toByte(this.startIndex));

        ret.write(ByteDump.toByte(getEndIndex()));

        try {
            ret.write(this.payload);
        } catch (final IOException e) {
            return new byte[0];
        }

        return ret.toByteArray();
    }
}
