/*
 * OkHttp Interceptor subtype that the factory returns, so both interceptor variants share one
 * type.
 */
package com.draratro.csx.quiver.core.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public interface LoggingInterceptor extends Interceptor {
    @Override
    Response intercept(Chain chain) throws IOException;
}
