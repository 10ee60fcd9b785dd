/*
 * Declares one query that reports whether a request has been cancelled.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.proguard.Keep;

@Keep
public interface IConnectionState {
    /**
     * requestがキャンセルされたかを返す
     *
     * @return キャンセルされた場合はtrueを返す
     */
    public boolean isCancelled();
}
