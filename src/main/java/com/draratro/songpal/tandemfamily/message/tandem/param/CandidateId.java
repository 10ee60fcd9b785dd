package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * An identifier used on entries of a given list.<br>
 * Do note that the valid set of values that an instance can have is [0x01, 0x14].<br>
 * The values other than the defined range are treated as 0x00, which denotes an unsupported value.
 */
public final class CandidateId {
    /**
     * The actual value of this instance. This can have the value of 0x00, that is out of the defined range.
     */
    private final byte value;

    /**
     * Constructs an instance of this class with the unsupported value ({@code 0x00}).
     */
    public CandidateId() {
        value = 0x00;
    }

    /**
     * Constructs an instance of this class with a given value.<br>
     * The values out of the defined range are treated as 0x00, which denotes an unsupported value.
     * @param value Actual value to be assigned.
     */
    public CandidateId(byte value) {
        this.value = normalize(value);
    }

    /**
     * Normalizes the given value by applying the defined rules.
     * @param value Value to be normalized.
     * @return Normalized value.
     */
    private byte normalize(byte value) {
        // byte is signed, so 0x80 to 0xFF arrive as negative numbers and fail the lower bound. For
        // example, 0x15 and (byte) 0x90 both become 0x00, while 0x14 is kept.
        if (value >= 0x01 && 0x14 >= value) {
            return value;
        } else {
            return 0x00;
        }
    }

    /**
     * Gets the value.
     * @return Actual value of this instance.
     */
    public int getValue() {
        // Widens to int. After normalize the result is always 0 or 1 to 20, never negative.
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CandidateId target = (CandidateId) obj;

        return value == target.value;
    }

    @Override
    public int hashCode() {
        // The normalized value serves as the hash, consistent with equals comparing only value.
        return value;
    }
}
