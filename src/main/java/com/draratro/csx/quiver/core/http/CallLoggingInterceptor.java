/*
 * OkHttp interceptor created for the CALL type; it forwards the request unchanged and returns the
 * chain's response.
 */
package com.draratro.csx.quiver.core.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CallLoggingInterceptor implements LoggingInterceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
