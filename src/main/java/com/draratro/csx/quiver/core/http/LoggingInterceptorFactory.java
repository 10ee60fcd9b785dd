/*
 * Returns a new interceptor for the requested type on every call.
 */
package com.draratro.csx.quiver.core.http;

public class LoggingInterceptorFactory {
    public LoggingInterceptor create(LoggingInterceptorType type) {
        // A null type throws NullPointerException from the switch, and unlisted constants throw
        // IllegalArgumentException.
        switch (type) {
            case CALL:
                return new CallLoggingInterceptor();
            case NETWORK:
                return new NetworkLoggingInterceptor();
            default:
                throw new IllegalArgumentException("Unknown logging interceptor type: " + type);
        }
    }
}
