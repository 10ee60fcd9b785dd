package com.draratro.songpal.tandemfamily.message.tandem.param;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * An identifier used on elements in a given category.
 */
public final class CategoryIdElementId {
    /**
     * The actual value of this instance.
     */
    private final int value;

    /**
     * Constructs an instance of this class from a set of 8-bit values in the big endian order.
     * @param high Higher eight bits of the actual value.
     * @param low Lower eight bits of the actual value.
     */
    public CategoryIdElementId(byte high, byte low) {
        value = ByteDump.toUnsignedInt16(high, low);
    }

    /**
     * Constructs an instance of this class from the specified value.
     * @param value Actual value to be assigned.
     */
    public CategoryIdElementId(int value) {
        // Only the low 16 bits take part because higher bits are masked off first. For example,
        // 0x12345 passes the bytes 0x23 and 0x45.
        this.value = ByteDump.toUnsignedInt16(
                (byte) ((value & 0xFF00) >> 8),
                (byte) (value & 0x00FF));
    }

    /**
     * Gets the value.
     * @return Actual value of this instance.
     */
    public int getValue() {
        return value;
    }

    /**
     * Writes the value to a given stream.<br>
     * After calling this method, the higher eight bits of the actual value are written to the stream, followed by
     * the lower eight bits.
     * @param stream Target stream
     */
    public void writeTo(ByteArrayOutputStream stream) {
        // The mask and shift keep bits 8 to 15, so 0x1234 writes 0x12 then 0x34. Bits above 15 are
        // never written.
        stream.write((byte) ((value & 0xFF00) >> 8));
        stream.write((byte) (value & 0x00FF));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CategoryIdElementId target = (CategoryIdElementId) obj;

        return value == target.value;
    }

    @Override
    public int hashCode() {
        // value serves as the hash, consistent with equals comparing only value.
        return value;
    }
}
