/*
 * Maps a registration state to its one-byte code and back. getCode gives the byte to send, and
 * fromCode parses a received byte.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum AlexaRegistrationStatus {
    // Alexa App is not Registered.
    INITIALIZED((byte) 0x00),
    // Registered Alexa App
    REGISTERED((byte) 0x01),
    // Registered Alexa App is logout
    UNREGISTERED((byte) 0x02);

    private final byte code;

    AlexaRegistrationStatus(byte code) {
        this.code = code;
    }

    /**
     * Scans the three constants in order. A byte outside 0x00 to 0x02, such as 0x05, falls back to
     * INITIALIZED, the same result a real 0x00 gives.
     */
    public static AlexaRegistrationStatus fromCode(final byte byteCode) {
        for (AlexaRegistrationStatus type : AlexaRegistrationStatus.values()) {
            if (type.code == byteCode) {
                return type;
            }
        }
        return INITIALIZED;
    }

    public byte getCode() {
        return code;
    }
}
