package com.draratro.mexi.webapi;

/**
 * The outcome of one web API call: the error codes a device answers with (the same numbers as
 * the scalar client's ResultCode) and the client's own outcomes (timeout, lost transport,
 * internal error), which lie outside the range of the device codes and of HTTP codes.
 */
public enum Status {
    OK(0, "OK"),
    ANY(1, "Any"),
    ILLEGAL_ARGUMENT(3, "Illegal Argument"),
    ILLEGAL_REQUEST(5, "Illegal Request"),
    ILLEGAL_RESPONSE(6, "Illegal Response"),
    ILLEGAL_STATE(7, "Illegal State"),
    NO_SUCH_METHOD(12, "No Such Method"),
    UNSUPPORTED_VERSION(14, "Unsupported Version"),
    UNSUPPORTED_OPERATION(15, "Unsupported Operation"),
    RESPONSE_TIMEOUT(-3, "Response Timeout"),
    TRANSPORT_DISCONNECTED(-8, "Transport Disconnected"),
    CLIENT_INTERNAL_ERROR(-9, "Client Internal Error");

    private final int code;
    private final String message;

    Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int toInt() {
        return code;
    }

    /** The Status of a code; a code no Status has gives ANY. */
    public static Status fromInt(int code) {
        for (Status status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return ANY;
    }

    public static Status fromCode(int code) {
        return fromInt(code);
    }
}
