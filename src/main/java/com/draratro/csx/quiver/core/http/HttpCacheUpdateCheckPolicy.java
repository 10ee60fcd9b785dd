package com.draratro.csx.quiver.core.http;

/**
 * What to do when checking a cached resource for updates fails.
 */
public enum HttpCacheUpdateCheckPolicy {
    /**
     * Hand out the cached copy.
     */
    RETURN_CACHE_ON_ERROR,
    /**
     * Fail the load.
     */
    ABORT_ON_ERROR
}
