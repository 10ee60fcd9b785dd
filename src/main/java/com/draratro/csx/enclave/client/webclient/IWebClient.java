package com.draratro.csx.enclave.client.webclient;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.InputStream;
import java.util.Map;

/**
 * Web 通信機能のインターフェース。<br>
 * A request is started with send and answered through the IWebClientListener; the RequestId
 * filled in by send names it in the other calls.
 */
@Keep
public interface IWebClient
{
    int send(String url,
             String method,
             Map<String,String> headers,
             byte[] body,
             IWebClientListener listener,
             Object userData,
             RequestId requestId);

    int send(String url,
             String method,
             Map<String,String> headers,
             InputStream body,
             IWebClientListener listener,
             Object userData,
             RequestId requestId);

    boolean waitForFinished(RequestId requestId);

    boolean waitForFinished(RequestId requestId, int intervalMSec);

    void cancel(RequestId requestId);

    boolean isCancelled(RequestId requestId);

    boolean isFinished(RequestId requestId);

    void release(RequestId requestId);
}
