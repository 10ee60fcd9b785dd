package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.InputStream;

/**
 * Headers come as a single String, not a map; JniHttpRequest returns whatever String it was
 * constructed with.
 */
@Keep
public interface IHttpRequest {
    /**
     * requestのurlを返す
     *
     * @return requestのurl
     */
    public String getUrl();
    /**
     * requestのbodyを返す
     *
     * @return requestのbody
     */
    public InputStream getBody();

    /**
     * requestのheaderを返す
     *
     * @return requestのheader
     */
    public String getHeader();
}
