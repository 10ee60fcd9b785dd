/*
 * Holds per-session state for a peer. Cookies taken from response headers are kept in a
 * case-insensitive store and returned by getCookies, so later connections in the same session can
 * carry them. The raw connection exposure, the verbose flag and the executor each sit behind their
 * own lock. When the local field is non-null, its value is returned; otherwise the inherited
 * PeerContext value is used.
 */
package com.draratro.mexi.orb.client;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * This class represents a context of session.
 */
public final class SessionContext extends PeerContext {

    private final InsensitiveCookieStore cookieStore = new InsensitiveCookieStore();

    @Override
    public List<HttpCookie> getCookies() {
        return cookieStore.getCookies();
    }

    @Override
    void processResponseHeaders(Map<String, List<String>> headers) {
        // Response headers are fed into the same store that getCookies reads, which is how cookies
        // from one response become visible to later callers.
        cookieStore.storeCookiesFromHeaders(headers);
    }

    private final Object exposureLock = new Object();
    private RawConnectionExposure exposure = null;

    @Override
    public RawConnectionExposure getRawConnectionExposure() {
        synchronized (exposureLock) {
            if (exposure != null) {
                return exposure;
            }
            return super.getRawConnectionExposure();
        }
    }

    private final Object verboseLock = new Object();
    private Boolean verbose = null;

    @Override
    public boolean isVerbose() {
        synchronized (verboseLock) {
            if (verbose != null) {
                return verbose;
            }
            return super.isVerbose();
        }
    }

    private final Object executorLock = new Object();
    private ExecutorService executor = null;

    @Override
    ExecutorService getExecutor() {
        synchronized (executorLock) {
            if (executor != null) {
                return executor;
            }
            return super.getExecutor();
        }
    }
}
