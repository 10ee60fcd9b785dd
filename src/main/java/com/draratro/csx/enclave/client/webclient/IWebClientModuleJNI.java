/*
 * Static bridge between WebClient and native code: each native method takes the native client
 * handle, and most also take a RequestId. Class initialization must finish before any of them can
 * run. The static block first touches RequestId, ErrorDetail and IWebClientListener, then calls
 * initializeWebClientSystem, and a false result aborts class initialization.
 */
package com.draratro.csx.enclave.client.webclient;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Package-private, so only code in this package, such as WebClient, reaches these natives.
 */
@Keep
class IWebClientModuleJNI
{
    // -------------------------------------------------------------------------
    // static initializer.
    // -------------------------------------------------------------------------
    static
    {
        // 関連クラスを事前にロードするためのダミー呼び出し
        Map<String, String> headers = new HashMap<String, String>();
        RequestId dummyRequestId = new RequestId();
        ErrorDetail dummyErrorDetail = new ErrorDetail();
        // The listener's methods have empty bodies, so invoking onFinished does nothing beyond the
        // class loading; the headers map travels in the userData slot and is ignored.
        new IWebClientListener()
        {
            @Override
            public void onHeaderReceived(RequestId requestId,
                                         int statusCode,
                                         Map<String, String> headers,
                                         Object userData)
            {
            }

            @Override
            public void onDataReceived(RequestId requestId,
                                       byte[] data,
                                       Object userData)
            {
            }

            @Override
            public void onFinished(RequestId requestId,
                                   int resultCode,
                                   ErrorDetail errorDetail,
                                   Object userData,
                                   boolean[] isCompleted)
            {
            }
        }.onFinished(dummyRequestId, 0, dummyErrorDetail, headers, null);


        // 初期化
        if (!initializeWebClientSystem())
        {
            // Because it is thrown from a static initializer, this surfaces as
            // ExceptionInInitializerError on first use of the class, and later uses fail with
            // NoClassDefFoundError.
            throw new RuntimeException("Failed to initialize WebClient system.");
        }
    }

    // -------------------------------------------------------------------------

    static final native void disposeWebClient(long handle);

    /**
     * Stream-body send. WebClient calls it from its InputStream overload and returns the int
     * result unchanged.
     */
    static final native int sendIS(final long nativePtr,
                                  final String url,
                                  final String method,
                                  final Map<String,String> headers,
                                  final InputStream body,
                                  final IWebClientListener listener,
                                  final Object userData,
                                  final RequestId requestId);
    
    /**
     * Byte-array send, reached from WebClient's byte[] overload; the listener and userData are
     * handed to native code along with the RequestId.
     */
    static final native int sendMB(final long nativePtr,
                                   final String url,
                                   final String method,
                                   final Map<String,String> headers,
                                   final byte[] body,
                                   final IWebClientListener listener,
                                   final Object userData,
                                   final RequestId requestId);

    static final native void cancel(long handle, RequestId requestId);

    static final native boolean isCancelled(long handle, RequestId requestId);

    static final native boolean isFinished(long handle, RequestId requestId);

    static final native boolean waitForFinished(final long unwrap,
                                                final RequestId requestId);

    /**
     * Timed overload; WebClient forwards its int argument here as the third parameter.
     */
    static final native boolean waitForFinished(final long unwrap,
                                                final RequestId requestId,
                                                final int timeout);

    static final native void release(long handle, RequestId requestId);
    
    // -------------------------------------------------------------------------

    private static final native boolean initializeWebClientSystem();

}
