/*
 * OkHttp interceptor created for the NETWORK type; it passes the request through unchanged and
 * returns the response.
 */
package com.draratro.csx.quiver.core.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NetworkLoggingInterceptor implements LoggingInterceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
