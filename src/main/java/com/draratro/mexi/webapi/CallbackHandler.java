package com.draratro.mexi.webapi;

/**
 * Base for all result callbacks. Every failure is reported through onError.
 */
public interface CallbackHandler {
    /**
     * error callback.
     * 
     * @param code the error code.
     * @param message the error message.
     */
    void onError(int code, String message);
}
