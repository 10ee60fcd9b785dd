/*
 * Authorizes uploads with the configured API key; the refresh flag is ignored, and the base
 * default means a 401 is never retried.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;

import okhttp3.ConnectionPool;
import okhttp3.Request;

/**
 * Uploads a batch with the group's API key in the X-CSX-APIKEY header.
 */
public class LogUploaderV1 extends LogUploaderBase {

    public LogUploaderV1(AnalyticsConfig config, ConnectionPool pool, HttpClientFactory factory) {
        super(config, pool, factory);
    }

    @Override
    protected Request.Builder authorize(Request.Builder builder, boolean refresh) {
        String apiKey = config.getApiKey();
        // With no key the request goes out without the header.
        return apiKey == null ? builder : builder.header("X-CSX-APIKEY", apiKey);
    }
}
