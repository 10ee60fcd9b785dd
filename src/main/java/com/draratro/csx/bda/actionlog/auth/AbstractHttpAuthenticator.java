package com.draratro.csx.bda.actionlog.auth;

import java.util.concurrent.Future;

/**
 * An abstract of HTTP header field authenticator required to access BDA instances.
 */
abstract public class AbstractHttpAuthenticator implements BdaAuthenticator {
    public abstract Future<String> fetchToken();

    /**
     * Final, so every HTTP authenticator sends its token under the same header name.
     */
    @Override
    public final String getHeaderName() {
        return "Authorization";
    }

    public abstract Future<String> fetchTokenAsync(BdaAuthenticatorCallback callback);

    /**
     * String representation of HTTP header key.
     * @return HTTP header key
     */
    public final String getHeaderKey() {
        return "authorization";
    }

    public abstract Future<String> refreshToken();

    public abstract Future<String> refreshTokenAsync(BdaAuthenticatorCallback callback);
}
