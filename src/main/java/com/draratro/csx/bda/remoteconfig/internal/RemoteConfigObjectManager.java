package com.draratro.csx.bda.remoteconfig.internal;

import android.os.SystemClock;

import com.draratro.csx.bda.remoteconfig.RemoteConfigObject;

import java.util.concurrent.TimeUnit;

/**
 * Remote config data cache manager.
 */
public class RemoteConfigObjectManager {

    // Remote config data (cache).
    private RemoteConfigObject config;

    // Remote config data validity period in milliseconds.
    private final long validityMillis;

    // Last remote config data update timestamp.
    private long updatedAtMillis = -1L;

    /**
     * Starts from an ABSENT_CONFIG_FILE placeholder so getConfig never returns null before the
     * first download. For example, 60 seconds gives a validity of 60000 ms.
     */
    public RemoteConfigObjectManager(final int validitySeconds) {
        validityMillis = TimeUnit.SECONDS.toMillis(validitySeconds);
        config = new RemoteConfigObject(RemoteConfigObject.RemoteConfigStatus.ABSENT_CONFIG_FILE, "", null);
    }

    /**
     * Set the remote config data (it can overwrite cache) and update timestamp.
     *
     * @param config Remote config data (cache)
     */
    synchronized public void setConfig(final RemoteConfigObject config) {
        this.config = config;
        // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes neither extend
        // nor shorten validity.
        this.updatedAtMillis = SystemClock.elapsedRealtime();
    }

    /**
     * Get the cached remote config data.
     *
     * @return Remote config data
     */
    synchronized public RemoteConfigObject getConfig() {
        return this.config;
    }

    /**
     * Check the cached remote config data time-based validity.
     *
     * @return Is expired
     */
    synchronized public boolean isExpired() {
        // -1 means setConfig was never called, so the initial placeholder always counts as
        // expired.
        if (updatedAtMillis == -1) {
            return true;
        }
        // Expired once at least validityMillis have passed since the last set. With a validity of
        // zero, every check reports expired.
        return SystemClock.elapsedRealtime() - validityMillis >= this.updatedAtMillis;
    }
}
