package com.draratro.csx.quiver.analytics;

/**
 * The version of the analytics library.
 */
public final class AnalyticsVersion {
    private AnalyticsVersion() {
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
