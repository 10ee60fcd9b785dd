/*
 * Translates a command result byte into a constant, with 0x00 as success and 0x01 to 0x0B as
 * specific errors.
 */
package com.draratro.songpal.dsappli.param;

public enum ResultCode {

    SUCCESS(0x00),

    ERROR_UNKNOWN_COMMAND(0x01),

    ERROR_COMMAND_FAILED(0x02),

    ERROR_OUT_OF_RESOURCES(0x03),

    ERROR_BAD_PARAMETER(0x04),

    ERROR_UNKNOWN_ID(0x05),

    ERROR_OPERATION_TIMEOUT(0x06),

    ERROR_BUSY_OR_REJECT(0x07),

    ERROR_NOT_ACTIVE(0x08),

    ERROR_NOT_SUPPORTED_TYPE_OR_ID(0x09),

    ERROR_NO_DATA(0x0A),

    ERROR_ANY_OTHER_MESSAGE_INFORMATION_BY_ACC(0x0B),

    UNKNOWN((byte) 0xFF);

    private final byte value;

    ResultCode(int value) {
        this.value = (byte) value;
    }

    ResultCode(byte value) {
        this.value = value;
    }

    /**
     * Unlisted bytes, for example 0x0C, return UNKNOWN, as does 0xFF itself, since UNKNOWN holds
     * that value.
     */
    public static ResultCode fromValue(byte value) {
        for (final ResultCode type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
