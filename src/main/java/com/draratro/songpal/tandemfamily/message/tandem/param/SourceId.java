package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Source (function) ids carried in tandem payloads. Codes 0x00 to 0x24 are the device sources,
 * 0xA0 to 0xA4 the interrupt and speech sources, SETTINGS the settings entry of the top menu and
 * NO_USE an empty source slot. Bytes with no constant decode to UNKNOWN_ID.
 */
public enum SourceId {
    SP_APP((byte) 0x00),
    TUNER((byte) 0x01),
    USB((byte) 0x02),
    SENS_ME((byte) 0x03),
    CD((byte) 0x04),
    AUX((byte) 0x05),
    OE((byte) 0x06),
    DAB((byte) 0x07),
    SIRIUS_XM((byte) 0x08),
    HD_RADIO((byte) 0x09),
    BT_PHONE((byte) 0x0A),
    BT_AUDIO((byte) 0x0B),
    USB_VIDEO((byte) 0x0C),
    I_POD((byte) 0x0D),
    WALKMAN((byte) 0x0E),
    OFF((byte) 0x0F),
    FM((byte) 0x10),
    AM((byte) 0x11),
    USB_DAC((byte) 0x12),
    DISC((byte) 0x13),
    GAME((byte) 0x14),
    SAT_CATV((byte) 0x15),
    VIDEO((byte) 0x16),
    TV((byte) 0x17),
    HDMI((byte) 0x18),
    ANALOG((byte) 0x19),
    COAXIAL((byte) 0x1A),
    OPTICAL((byte) 0x1B),
    AIR_PLAY((byte) 0x1C),
    SOURCE((byte) 0x1D),
    HOME_NETWORK((byte) 0x1E),
    SPOTIFY((byte) 0x1F),
    C4A((byte) 0x20),
    MUSIC_SERVICE((byte) 0x21),
    USB_A_INPUT((byte) 0x22),
    ALEXA((byte) 0x23),
    S_CAST((byte) 0x24),
    TELEPHONE_INTERRUPT((byte) 0xA0),
    VOICE_RECOGNITION((byte) 0xA1),
    READING_OUT((byte) 0xA2),
    TRAFFIC_ANNOUNCEMENT_INTERRUPT((byte) 0xA3),
    ALARM_INTERRUPT((byte) 0xA4),
    SETTINGS((byte) 0xF0),
    UNKNOWN_ID((byte) 0xFE),
    NO_USE((byte) 0xFF);

    private final byte byteCode;

    SourceId(byte byteCode) {
        this.byteCode = byteCode;
    }

    public byte byteCode() {
        return byteCode;
    }

    public static SourceId fromByteCode(byte code) {
        for (SourceId id : values()) {
            if (id.byteCode == code) {
                return id;
            }
        }
        return UNKNOWN_ID;
    }

    /**
     * The source for this code if it is a CD source, else UNKNOWN_ID.
     */
    public static SourceId toCdSource(byte code) {
        SourceId id = fromByteCode(code);
        return id == CD ? id : UNKNOWN_ID;
    }

    /**
     * The source for this code if it is a USB source, else UNKNOWN_ID.
     */
    public static SourceId toUsbSource(byte code) {
        SourceId id = fromByteCode(code);
        return (id == USB || id == USB_A_INPUT) ? id : UNKNOWN_ID;
    }
}
