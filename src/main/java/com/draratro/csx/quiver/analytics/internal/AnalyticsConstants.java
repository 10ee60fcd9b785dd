/*
 * Library-wide constants: UTF-8 for turning log text into bytes, the dispatcher version taken from
 * the build config, and the CRL check policy for HTTP.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsDispatcherVersion;
import com.draratro.csx.quiver.analytics.BuildConfig;
import com.draratro.csx.quiver.core.http.CrlCheckPolicy;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class AnalyticsConstants {
    public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
    public static final AnalyticsDispatcherVersion VERSION = BuildConfig.DISPATCHER_VERSION;
    public static final CrlCheckPolicy CRL_POLICY = CrlCheckPolicy.NO_CHECK;
}
