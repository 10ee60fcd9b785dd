package com.draratro.csx.quiver.analytics;

/**
 * The upload protocol of a log group: V1 sends an API key header, V2 a bearer token from an
 * authenticator.
 */
public enum AnalyticsDispatcherVersion {
    V1,
    V2
}
