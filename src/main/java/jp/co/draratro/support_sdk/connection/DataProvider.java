/*
 * Contract for turning a request plus its data into a parsed response of type T, which keeps
 * ConnectionTask independent of how the network call is made.
 */
package jp.co.draratro.support_sdk.connection;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.request.data.RequestData;

public interface DataProvider<T> {
    T fetch(final Request<T> request, RequestData... requestData) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException;
}
