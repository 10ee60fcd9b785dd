/*
 * Authorizes uploads with a bearer token from the config's authenticator, blocking until the token
 * future completes. After a 401 it allows one refresh-and-resend while the components are not shut
 * down.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;
import com.draratro.csx.quiver.core.http.HttpAuthenticator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import okhttp3.ConnectionPool;
import okhttp3.Request;

/**
 * Uploads a batch with a bearer token from the group's authenticator; a refused token is refreshed
 * once.
 */
public class LogUploaderV2 extends LogUploaderBase {

    private final AnalyticsComponents components;

    public LogUploaderV2(AnalyticsComponents components, AnalyticsConfig config, ConnectionPool pool,
            HttpClientFactory factory) {
        super(config, pool, factory);
        this.components = components;
    }

    @Override
    protected Request.Builder authorize(Request.Builder builder, boolean refresh) {
        HttpAuthenticator authenticator = config.getAuthenticator();
        if (authenticator == null) {
            return builder;
        }
        // On the resend, refreshToken is asked instead of getToken; get then blocks the calling
        // thread until the token arrives.
        Future<String> token = refresh ? authenticator.refreshToken() : authenticator.getToken();
        try {
            return builder.header("Authorization", "Bearer " + token.get());
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the blocked get cleared, so code higher up still
            // sees the interrupt.
            Thread.currentThread().interrupt();
            throw new AnalyticsExecutionException("Interrupted while getting the token.", e);
        } catch (ExecutionException e) {
            // Passes the future's inner cause, so getCause gives the authenticator's own failure.
            throw new AnalyticsExecutionException("Failed to get the token. Check getCause() for details.", e.getCause());
        }
    }

    @Override
    protected boolean retriesOnUnauthorized() {
        // Once the components report shutdown, a 401 fails the batch without a token refresh.
        return !components.isShutdown();
    }
}
