package com.draratro.csx.quiver.core.http;

/**
 * Where a logging interceptor sits in the HTTP client: around the whole call, or around each
 * network exchange.
 */
public enum LoggingInterceptorType {
    CALL,
    NETWORK
}
