/*
 * Converts the action-log notifier setting to its one-byte code and back, reading unknown bytes as
 * DISABLE.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Actionlog Field of AppMessage information.
 */

public enum ActionlogNotifierStatus {
    ENABLE((byte) 0x00),
    DISABLE((byte) 0x01);


    private final byte code;

    ActionlogNotifierStatus(byte code) {
        this.code = code;
    }

    /**
     * ENABLE is 0x00 and DISABLE is 0x01, so every byte other than 0x00, for example 0x02, decodes
     * as DISABLE.
     */
    public static ActionlogNotifierStatus fromCode(final byte byteCode) {
        for (ActionlogNotifierStatus notifierStatus : ActionlogNotifierStatus.values()) {
            if (notifierStatus.code == byteCode) {
                return notifierStatus;
            }
        }
        return DISABLE;
    }

    public byte getCode() {
        return code;
    }
}
