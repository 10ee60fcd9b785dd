package com.draratro.snc.ad.exception;

/**
 * Error codes of the ad SDK, each with its message. The code shows in hex in the error responses'
 * toString().
 */
public enum SNCAdError {
    SNCADERR_INVALID_PARAMETER(0x1001, "Invalid parameter."),
    SNCADERR_ALL_GET_AD_FAILURE(0x2001, "No ad could be got."),
    SNCADERR_HTTP_GET_FAILURE(0x3001, "http get failure."),
    SNCADERR_HTTP_GET_IO_EXCEPTION(0x3002, "http get IOException."),
    SNCADERR_RESPONSE_PARSE_FAILURE(0x3003, "The ad response could not be parsed.");

    private final int code;

    private final String message;

    SNCAdError(int code, String message) {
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
