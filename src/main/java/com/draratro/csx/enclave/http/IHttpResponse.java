package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.OutputStream;

/**
 * Headers are set as one String and the body is written to getEntity(); JniHttpResponseProxy
 * forwards each call to native code.
 */
@Keep
public interface IHttpResponse {
    /**
     * responseのentityのstreamを返す
     *
     * @return responseのentityのstream
     */
    public OutputStream getEntity();
    /**
     * responseのheaderをセットする
     *
     * @param header responseのheader
     */
    public void setHeader(String header);
    /**
     * responseのcontent-lengthをセットする
     *
     * @param len responseのcontent-length
     */
    public void setContentLength(int len);
    /**
     * responseのstatusを設定する
     *
     * @param status responseのstatus
     */
    public void setStatus(int status);
}
