/*
 * Sends a payload over a given connection on a dispatcher; the Continuation parameter and Object
 * return follow Kotlin's suspend-function calling convention.
 */
package com.draratro.prc.sdk.push;

import java.net.HttpURLConnection;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineDispatcher;

public interface RequestSender {

    Object sendRequest(
            final HttpURLConnection connection,
            final String payload,
            final CoroutineDispatcher dispatcher,
            final Continuation<? super HttpRequestSender.Result> continuation);
}
