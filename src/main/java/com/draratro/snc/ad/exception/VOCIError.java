package com.draratro.snc.ad.exception;

/**
 * Errors of the VOCI (questionnaire dialog) plugin, each with its code and message.
 */
public enum VOCIError {
    VOCIERR_INVALID_PARAMETER(0x5001, "Invalid parameter."),
    VOCIERR_LOAD_FAILURE(0x5002, "The dialog could not be loaded."),
    VOCIERR_EVENT_SEND_FAILURE(0x5003, "The event could not be sent.");

    private final int code;

    private final String message;

    VOCIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
