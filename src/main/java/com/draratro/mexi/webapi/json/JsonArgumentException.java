package com.draratro.mexi.webapi.json;

/**
 * Thrown when a JSON message does not have the shape a struct requires: a required key is
 * missing or holds a value of another type. Unchecked, so the converters need not declare it.
 */
public class JsonArgumentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JsonArgumentException(String message) {
        super(message);
    }

    public JsonArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
