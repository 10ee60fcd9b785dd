package com.draratro.csx.quiver.analytics;

/**
 * Build settings of the analytics library.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.2.0";
    public static final AnalyticsDispatcherVersion DISPATCHER_VERSION = AnalyticsDispatcherVersion.V2;

    private BuildConfig() {
    }
}
