/*
 * Adds an authorization header to each outgoing OkHttp request, taking the token from a Future
 * returned by the authenticator, and retries once with a refreshed token when the server answers
 * 401. The pending token Future is kept in a field guarded by this object's lock, so cancel(),
 * called from another thread, can cancel a token fetch that is still waiting. Cancellation and
 * token failures never throw; they become locally built responses with code 204 or 400 that never
 * reach the network.
 */
package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.actionlog.auth.AbstractHttpAuthenticator;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Interceptor for setting Authentication Header.
 */
class HttpAuthenticatorInterceptor implements Interceptor {

    private AbstractHttpAuthenticator authenticator;
    private static final String logTag = "HttpAuthenticatorInterceptor";

    /**
     * Holds the token Future while a request waits on it and is null otherwise; it is read and
     * written only under the lock on this.
     */
    private Future<String> tokenFuture = null;

    public HttpAuthenticatorInterceptor(AbstractHttpAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    private void clearTokenFuture() {
        synchronized (this) {
            tokenFuture = null;
        }
    }

    private Response proceedWithAuthorization(Chain chain, boolean recreateAuthorization) throws IOException {
        String token = null;
        Future<String> future = null;
        String authorizationType = "authorization";
        synchronized (this) {
            if (chain.call().isCanceled()) {
                OptingManagerLogger.getLogger().info(logTag, "Canceled before get authorization");
                return errorResponse(chain, 204, "Canceled before get authorization");
            }
            if (recreateAuthorization) {
                authorizationType = "new authorization";
                tokenFuture = authenticator.refreshToken();
            } else {
                tokenFuture = authenticator.fetchToken();
            }
            // Copied to a local so the blocking get() below runs outside the lock; holding the
            // lock there would keep cancel() waiting until the token arrived.
            future = tokenFuture;
            if (future == null) {
                String errorMessage = "Failed to get " + authorizationType + " Future";
                OptingManagerLogger.getLogger().error(logTag, errorMessage);
                return errorResponse(chain, 400, errorMessage);
            }
        }

        try {
            token = future.get();
        } catch (CancellationException ex) {
            OptingManagerLogger.getLogger().info(logTag, "CancellationException occured during get " + authorizationType, ex);
            return errorResponse(chain, 204, "CancellationException occured during acquiring " + authorizationType);
        } catch (ExecutionException | InterruptedException ex) {
            // These exceptions are only logged; token stays null, so the request ends in the 400
            // response below.
            OptingManagerLogger.getLogger().error(logTag, "Failed to get " + authorizationType, ex);
        } finally {
            clearTokenFuture();
        }

        // Checked again because the call may have been canceled while this thread waited for the
        // token.
        if (chain.call().isCanceled()) {
            OptingManagerLogger.getLogger().info(logTag, "Canceled before sending request");
            return errorResponse(chain, 204, "Canceled before sending request");
        }

        if (token == null) {
            OptingManagerLogger.getLogger().error(logTag, "Failed to get SLP token");
            return errorResponse(chain, 400, "Failed to get SLP token");
        }

        return chain.proceed(chain.request()
                .newBuilder()
                .addHeader(authenticator.getHeaderKey(), token)
                .build()
        );
    }

    /**
     * Builds a reply without a network round trip; the body is empty and has no media type.
     */
    private Response errorResponse(Chain chain, int code, String message) {
        return new Response.Builder()
            .request(chain.request())
            .protocol(Protocol.HTTP_2)
            .code(code)
            .message(message)
            .body(ResponseBody.create(null, ""))
            .build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Response response = proceedWithAuthorization(chain, false);

        // Only one retry is made, and the second response is returned whatever its code. Locally
        // built 204 and 400 responses never trigger a retry.
        if (401 == response.code()) {
            OptingManagerLogger.getLogger().info(logTag, "Retry Http Request");
            // retry http request with new authorization due to unauthorized.
            response.close();
            return proceedWithAuthorization(chain, true);
        }

        return response;
    }

    public void cancel() {
        synchronized (this) {
            if (tokenFuture != null) {
                tokenFuture.cancel(true);
            }
        }
    }

}
