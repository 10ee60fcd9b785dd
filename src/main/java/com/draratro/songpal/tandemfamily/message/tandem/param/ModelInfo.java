/*
 * Maps the one-byte model code to a model family and answers grouping questions about it. fromCode
 * turns a received byte into a constant and getCode gives it back. The is... methods test
 * membership by listing constants rather than by decoding bits. Among the codes shown, car devices
 * take 0x00 to 0x05. Each other family shares a high nibble, with low nibble 0 for the variant
 * without a network and 1 for the variant with one.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for model information.
 */
public enum ModelInfo {
    AUDIO_HEAD_UNIT((byte) 0x00),
    VISUAL_HEAD_UNIT((byte) 0x01),
    OE_INTEGRATION((byte) 0x02),
    SMART_PHONE_CENTRIC_CAR_KIT((byte) 0x03),
    SMART_PHONE_CENTRIC_CAR_AUDIO((byte) 0x04),
    CAR_AMPLIFIER((byte) 0x05),
    MINI_WITHOUT_NETWORK((byte) 0x10),
    MINI_WITH_NETWORK((byte) 0x11),
    MICRO_WITHOUT_NETWORK((byte) 0x20),
    MICRO_WITH_NETWORK((byte) 0x21),
    PSK_WITHOUT_NETWORK((byte) 0x30),
    PSK_WITH_NETWORK((byte) 0x31),
    BAR_WITHOUT_NETWORK((byte) 0x40),
    BAR_WITH_NETWORK((byte) 0x41),
    HTIB_WITHOUT_NETWORK((byte) 0x50),
    HTIB_WITH_NETWORK((byte) 0x51),
    STR_WITHOUT_NETWORK((byte) 0x60),
    STR_WITH_NETWORK((byte) 0x61),
    WALKMAN_WITHOUT_NETWORK((byte) 0x70),
    WALKMAN_WITH_NETWORK((byte) 0x71),
    BULB_SPEAKER_WITHOUT_NETWORK((byte) 0x80),
    BULB_SPEAKER_WITH_NETWORK((byte) 0x81),
    MDR_WITHOUT_NETWORK((byte) 0x90),
    MDR_WITH_NETWORK((byte) 0x91),
    UNKNOWN((byte) 0xFF);


    private final byte code;

    ModelInfo(byte code) {
        this.code = code;
    }

    /**
     * An unlisted byte, such as 0x12 or 0x06, returns UNKNOWN.
     */
    public static ModelInfo fromCode(byte code) {
        for (ModelInfo type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public byte getCode() {
        return code;
    }


    /**
     * True for the six codes 0x00 to 0x05; UNKNOWN and every other family give false.
     */
    public boolean isCarDevice() {
        return this == AUDIO_HEAD_UNIT
            || this == VISUAL_HEAD_UNIT
            || this == OE_INTEGRATION
            || this == SMART_PHONE_CENTRIC_CAR_KIT
            || this == SMART_PHONE_CENTRIC_CAR_AUDIO
            || this == CAR_AMPLIFIER;
    }

    public boolean isMdr() {
        return this == MDR_WITHOUT_NETWORK
                || this == MDR_WITH_NETWORK;
    }

    /**
     * The with-network constants are listed one by one, so a family added to the enum counts here
     * only once it is added to this list too.
     */
    public boolean isWithNetwork() {
        return this == MINI_WITH_NETWORK
                || this == MICRO_WITH_NETWORK
                || this == PSK_WITH_NETWORK
                || this == BAR_WITH_NETWORK
                || this == HTIB_WITH_NETWORK
                || this == STR_WITH_NETWORK
                || this == WALKMAN_WITH_NETWORK
                || this == BULB_SPEAKER_WITH_NETWORK
                || this == MDR_WITH_NETWORK;
    }

    /**
     * SMART_PHONE_CENTRIC_CAR_KIT is a car device but not car audio; only this single constant
     * passes.
     */
    public boolean isCarAudio() {
        return this == SMART_PHONE_CENTRIC_CAR_AUDIO;
    }

    /**
     * A model code holds its family and whether it has a network; no code is known to carry a flag
     * Y or R, so neither is set for any model.
     */
    public boolean hasFlagY() {
        return false;
    }

    public boolean hasFlagR() {
        return false;
    }
}
