/*
 * Adapts an AbstractHttpAuthenticator to the HttpAuthenticator that applyConfig installs for
 * Authorization-header groups. getToken and refreshToken forward to fetchToken and refreshToken.
 * The callback variants forward to the async calls, passing the HttpAuthenticatorCallback wrapped
 * in a DispatcherAuthenticatorCallback.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import com.draratro.csx.bda.actionlog.auth.AbstractHttpAuthenticator;
import com.draratro.csx.quiver.core.http.HttpAuthenticator;
import com.draratro.csx.quiver.core.http.HttpAuthenticatorCallback;

import java.util.concurrent.Future;

public class DispatcherAuthenticator implements HttpAuthenticator {
    AbstractHttpAuthenticator authenticator;

    public DispatcherAuthenticator(AbstractHttpAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public Future<String> getToken() {
        return authenticator.fetchToken();
    }

    @Override
    public Future<String> refreshToken() {
        return authenticator.refreshToken();
    }

    public Future<String> authenticateWithCallback(HttpAuthenticatorCallback callback) {
        return authenticator.fetchTokenAsync(new DispatcherAuthenticatorCallback(callback));
    }

    public Future<String> refreshWithCallback(HttpAuthenticatorCallback callback) {
        return authenticator.refreshTokenAsync(new DispatcherAuthenticatorCallback(callback));
    }
}
