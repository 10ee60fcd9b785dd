/*
 * Chooses the log uploader by the config's dispatcher version. V1 gets the config and pool, V2
 * also gets the shared components, and each gets a new HttpClientFactory. Any other version is
 * logged as an error and raises AnalyticsExecutionException.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;

import okhttp3.ConnectionPool;

public class LogUploaderFactory {
    private static final String TAG = "n";

    public LogBatchCallback createUploader(
            AnalyticsComponents components,
            AnalyticsConfig config,
            ConnectionPool pool) {
        switch (config.getDispatcherVersion()) {
            case V1:
                return new LogUploaderV1(config, pool, new HttpClientFactory());
            case V2:
                return new LogUploaderV2(components, config, pool, new HttpClientFactory());
            default:
                AnalyticsLogger.getInstance().error(TAG, "Invalid log uploader version: [%s]. Library was not built properly.",
                        config.getDispatcherVersion());
                throw new AnalyticsExecutionException("No log uploader found for version: " + config.getDispatcherVersion());
        }
    }
}
