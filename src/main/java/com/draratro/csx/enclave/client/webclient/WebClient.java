/*
 * Forwards each Web request operation to IWebClientModuleJNI along with a native client handle.
 * Every public method first calls checkHandle, which throws IllegalStateException once the handle
 * is 0. Methods that act on an existing request also run checkRequestId, except cancel, which
 * passes the ID through, and release, which returns quietly on a null or invalid ID. dispose frees
 * the native client once, and only when owned; finalize runs it.
 */
package com.draratro.csx.enclave.client.webclient;

import android.util.Log;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.InputStream;
import java.util.Map;

/**
 * Web 通信機能を使用するための窓口となるクラス。<br>
 * 内部でネイティブ呼び出しを行って目的の処理を行います。<br>
 */
@Keep
public class WebClient implements IWebClient
{
    /**
     * Whether dispose must free the native client; reset to false after disposal.
     */
    private boolean owned;
    /**
     * Native client handle. A value of 0 means there is none, and checkHandle rejects calls in
     * that state.
     */
    private long nativeHandle;
    private static final String logTag = "WebClient";

    // -------------------------------------------------------------------------

    @Override
    public int send(final String url,
                    final String method,
                    final Map<String,String> headers,
                    final byte[] body,
                    final IWebClientListener listener,
                    final Object userData,
                    final RequestId requestId)
    {
        Log.d(logTag, "sendRequest(memoryBlock)");
        // Checked before the native call, so a disposed client throws here instead of passing a
        // zero handle down.
        checkHandle();
        // The int result from the native send is returned unchanged; the RequestId goes to native
        // code with the other inputs.
        return IWebClientModuleJNI.sendMB(this.nativeHandle,
                                          url,
                                          method,
                                          headers,
                                          body,
                                          listener,
                                          userData,
                                          requestId);
    }
    
    // -------------------------------------------------------------------------
    
    @Override
    public int send(final String url,
                    final String method,
                    final Map<String,String> headers,
                    final InputStream body,
                    final IWebClientListener listener,
                    final Object userData,
                    final RequestId requestId)
    {
        Log.d(logTag, "sendRequest(inputStream)");
        checkHandle();
        // Same path as the byte[] overload, but the body stays an InputStream and goes to sendIS.
        return IWebClientModuleJNI.sendIS(this.nativeHandle,
                                          url,
                                          method,
                                          headers,
                                          body,
                                          listener,
                                          userData,
                                          requestId);
    }

    // -------------------------------------------------------------------------

    @Override
    public boolean waitForFinished(final RequestId requestId)
    {
        Log.d(logTag, "waitForFinished()");
        checkHandle();
        // A null or invalid ID throws before the wait is entered.
        checkRequestId(requestId);
        return IWebClientModuleJNI.waitForFinished(this.nativeHandle, requestId);
    }
    
    // -------------------------------------------------------------------------
    
    @Override
    public boolean waitForFinished(final RequestId requestId, final int intervalMSec)
    {
        Log.d(logTag, "waitForFinished(timeout)");
        checkHandle();
        checkRequestId(requestId);
        // intervalMSec is passed through without any range check.
        return IWebClientModuleJNI.waitForFinished(this.nativeHandle, requestId, intervalMSec);
    }
    
    // -------------------------------------------------------------------------

    @Override
    public void cancel(final RequestId requestId)
    {
        Log.d(logTag, "cancel()");
        checkHandle();
        // No checkRequestId here, so a null or invalid ID reaches the native call as given.
        IWebClientModuleJNI.cancel(this.nativeHandle, requestId);
    }

    // -------------------------------------------------------------------------

    @Override
    public boolean isCancelled(final RequestId requestId)
    {
        Log.d(logTag, "isCancelled()");
        checkHandle();
        checkRequestId(requestId);
        return IWebClientModuleJNI.isCancelled(this.nativeHandle, requestId);
    }

    // -------------------------------------------------------------------------

    @Override
    public boolean isFinished(final RequestId requestId)
    {
        Log.d(logTag, "isFinished()");
        checkHandle();
        checkRequestId(requestId);
        return IWebClientModuleJNI.isFinished(this.nativeHandle, requestId);
    }

    // -------------------------------------------------------------------------

    @Override
    public void release(final RequestId requestId)
    {
        Log.d(logTag, "release()");
        checkHandle();
    
        // Unlike the query methods, release treats a null or invalid ID as nothing to do and
        // returns without an exception.
        if ((requestId == null) || !requestId.isValid())
        {
            return;
        }
        IWebClientModuleJNI.release(this.nativeHandle, requestId);
    }

    // -------------------------------------------------------------------------

    @Override
    protected void finalize() throws Throwable
    {
        Log.d(logTag, "finalize()");
        try
        {
            // dispose runs inside try so that super.finalize still runs if it throws.
            dispose();
        }
        finally
        {
            super.finalize();
        }
    }

    // -------------------------------------------------------------------------

    protected void checkHandle()
    {
        if (0 == nativeHandle)
        {
            throw new IllegalStateException("ObjectHandle is invalid.");
        }
    }

    // -------------------------------------------------------------------------

    protected void checkRequestId(RequestId requestId)
    {
        if ((requestId == null) || !requestId.isValid())
        {
            // The same exception type is used as for a bad handle, so callers can tell the two
            // checks apart only by message.
            throw new IllegalStateException("RequestId is invalid.");
        }
    }

    // -------------------------------------------------------------------------

    protected void dispose()
    {
        Log.d(logTag, "dispose()");
        // A zero handle skips the body, so repeated calls do nothing.
        if (0 != nativeHandle)
        {
            // A handle that is not owned is dropped without being freed on the native side.
            if (true == owned)
            {
                IWebClientModuleJNI.disposeWebClient(nativeHandle);
            }
            // Zeroing the handle makes checkHandle reject any later call.
            nativeHandle = 0;
            owned = false;
        }
    }

}
