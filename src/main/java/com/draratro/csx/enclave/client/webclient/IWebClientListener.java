package com.draratro.csx.enclave.client.webclient;

import com.draratro.csx.enclave.proguard.Keep;

import java.util.Map;

/**
 * Receives the progress of one request started by IWebClient.send: the status line and headers,
 * then the body in pieces, then the end with its result code.
 */
@Keep
public interface IWebClientListener
{
    void onHeaderReceived(RequestId requestId,
                          int statusCode,
                          Map<String, String> headers,
                          Object userData);

    void onDataReceived(RequestId requestId,
                        byte[] data,
                        Object userData);

    /**
     * isCompleted may be null.
     */
    void onFinished(RequestId requestId,
                    int resultCode,
                    ErrorDetail errorDetail,
                    Object userData,
                    boolean[] isCompleted);
}
