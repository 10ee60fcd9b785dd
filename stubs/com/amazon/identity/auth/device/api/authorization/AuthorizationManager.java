package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;

/**
 * Stand-in for Login with Amazon (a sign-in service that cannot be had). No one is signed in:
 * every authorization ends in onError, unless a test has set the result a signed-in user would
 * get with setSignedInResult. The result goes to the listeners registered on the request's
 * context.
 */
public final class AuthorizationManager {

    private static AuthorizeResult signedInResult;

    private AuthorizationManager() {
    }

    /**
     * Sets the result authorize hands out; null means not signed in.
     */
    public static void setSignedInResult(AuthorizeResult result) {
        signedInResult = result;
    }

    public static void authorize(AuthorizeRequest request) {
        AuthorizeResult result = signedInResult;
        for (AuthorizeListener listener : request.getRequestContext().getListeners()) {
            if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onError(new AuthError("Not signed in"));
            }
        }
    }
}
