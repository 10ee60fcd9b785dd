package com.draratro.csx.bda.actionlog.auth;

/**
 * Authenticator to access BDA endpoint.
 *
 */
public interface BdaAuthenticator {
    /**
     * String representation of HTTP header name.
     * @return HTTP header name
     */
    String getHeaderName();
}
