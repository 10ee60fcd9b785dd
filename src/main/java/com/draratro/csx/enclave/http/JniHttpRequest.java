/*
 * Immutable IHttpRequest built from a URL, a header string and a native-backed body stream; the
 * getters return the stored references as given.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.io.JniInputStreamProxy;
import com.draratro.csx.enclave.proguard.Keep;

import java.io.InputStream;

@Keep
public class JniHttpRequest implements IHttpRequest {

    /**
     * 本インスタンス内ではclose/getInputStreamしない。
     */
    private final JniInputStreamProxy body;
    private final String header;
    private final String url;

    /**
     * コンストラクタ <br>
     *
     * @param url requestのurl
     * @param header requestのheader
     * @param body requestのbody
     */
    @Keep
    public JniHttpRequest(final String url, final String header, final JniInputStreamProxy body) {
        this.url = url;
        this.header = header;
        // No argument is checked, so nulls are stored and later returned.
        this.body = body;
    }

    @Override
    public InputStream getBody() {
        // Returns the same proxy each time, so every caller reads from one shared stream position.
        return body;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getHeader() {
        return header;
    }
}
