package com.draratro.csx.bda.optingmanager;

/**
 * Enumeration type for HTTP/Register/Update agreement request results.
 */
public enum SDPAgreementCallbackResult {
    /**
     * Request for HTTP was successful.
     */
    SUCCESS,
    /**
     * Request for HTTP was canceled.
     */
    CANCELED,

    /**
     * The specified agreement id does not exist.
     */
    NOT_FOUND,
    /**
     * Network time-out occurred.
     */
    NETWORK_TIMEOUT,
    /**
     * Request for HTTP was not authorized.
     */
    UNAUTHORIZED,
    /**
     * Requests for HTTP are restricted.
     */
    RESTRICTED,

    /**
     * request failure.
     */
    FAILURE,
}
