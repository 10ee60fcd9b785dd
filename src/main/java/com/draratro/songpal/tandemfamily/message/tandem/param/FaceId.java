package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Class to express Face ID.
 */
public final class FaceId {
    /**
     * Face ID value, 0 if unspecified.
     */
    private final byte value;

    /**
     * The default constructor.
     */
    public FaceId() {
        this.value = 0;
    }

    /**
     * The value is sanitized, so out-of-range input gives an instance equal to new FaceId().
     */
    public FaceId(byte value) {
        this.value = sanitize(value);
    }

    /**
     * Sanitize and normalize input value if value is '0' or '21' <= value, to make sure that the value
     * has proper ranges.
     * <p>
     * If it is out of range then use proper unspecified value.
     *
     * @param value Unsanitized value
     * @return Sanitized value
     */
    private byte sanitize(byte value) {
        // A Java byte is signed, so 0x80-0xFF arrive negative and fail the lower bound. For
        // example, 21 and (byte) 0xC8 (-56) both become 0.
        if (value < 1 || 20 < value) {
            return (byte) 0;
        }
        return value;
    }

    /**
     * Create FaceId instance.
     *
     * @param inquiredType Information type
     * @param value        Value
     * @return FaceId instance.
     */
    public static FaceId ofInformationType(SpeakerActionControlInformationType inquiredType, byte value) {
        // Any other type, including null, gives id 0 and ignores value.
        if (inquiredType == SpeakerActionControlInformationType.FACE) {
            return new FaceId(value);
        }
        return new FaceId();
    }

    /**
     * Create FaceId instance by target type.
     *
     * @param targetType Target type
     * @param value      Value
     * @return FaceId instance.
     */
    public static FaceId ofTargetType(SpeakerActionControlTargetType targetType, byte value) {
        // Only FACE keeps the value. Any other target, or null, gives id 0.
        if (targetType == SpeakerActionControlTargetType.FACE) {
            return new FaceId(value);
        }
        return new FaceId();
    }

    /**
     * Get byte to express Face ID.
     *
     * @return Value
     */
    public byte getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FaceId faceId = (FaceId) o;

        return value == faceId.value;

    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only value. The value is always 0 to 20.
        return (int) value;
    }
}
