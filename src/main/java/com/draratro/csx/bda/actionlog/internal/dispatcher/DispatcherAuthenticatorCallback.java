/*
 * DispatcherAuthenticator passes this type to the async token calls in place of an
 * HttpAuthenticatorCallback, which its constructor takes.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import com.draratro.csx.bda.actionlog.auth.BdaAuthenticatorCallback;
import com.draratro.csx.quiver.core.http.HttpAuthenticatorCallback;

public class DispatcherAuthenticatorCallback implements BdaAuthenticatorCallback {
    public DispatcherAuthenticatorCallback(HttpAuthenticatorCallback callback) {

    }
}
