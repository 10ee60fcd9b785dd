/*
 * Key operations whose byte code can differ by direction. Each constant keeps one code for
 * app-to-accessory and one for accessory-to-app, and both fromCode and getCode choose between them
 * by KeyDirection.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum CDKeyOperation {
    NON((byte) 0x00),
    PAUSE((byte) 0x01),
    TRACK_UP((byte) 0x02),
    TRACK_DOWN((byte) 0x03),
    ALBUM_UP((byte) 0x04),
    ALBUM_DOWN((byte) 0x05),
    STOP((byte) 0x06),
     // different between AppToAcc and AccToApp
    PLAY((byte) 0x07, (byte) 0xFF),
    FAST_FORWARD((byte) 0x08, (byte) 0x07),
    FAST_REWIND((byte) 0x09, (byte) 0x08),
    OUT_OF_RANGE((byte) 0xFF),;

    private final byte appToAccCode;
    private final byte accToAppCode;

    /**
     * Constants built with one code use the same byte in both directions.
     */
    CDKeyOperation(byte code) {
        this.appToAccCode = code;
        this.accToAppCode = code;
    }

    /**
     * Only PLAY, FAST_FORWARD and FAST_REWIND use this two-code form.
     */
    CDKeyOperation(byte appToAcc, byte accToApp) {
        this.appToAccCode = appToAcc;
        this.accToAppCode = accToApp;
    }

    /**
     * Any direction other than APP_TO_ACC, including null, uses accToAppCode. The first declared
     * match wins. With accessory-to-app codes, 0xFF returns PLAY before OUT_OF_RANGE is reached,
     * and 0x07 returns FAST_FORWARD, while the same 0x07 read app-to-accessory returns PLAY.
     */
    public static CDKeyOperation fromCode(final byte byteCode, KeyDirection direction) {
        for (CDKeyOperation operation : CDKeyOperation.values()) {
            byte code = (direction == KeyDirection.APP_TO_ACC)
                    ? operation.appToAccCode : operation.accToAppCode;
            if (byteCode == code) {
                return operation;
            }
        }
        return OUT_OF_RANGE;
    }

    /**
     * A null direction also selects accToAppCode.
     */
    public byte getCode(KeyDirection direction) {
        return (direction == KeyDirection.APP_TO_ACC)
                ? appToAccCode : accToAppCode;
    }
}
