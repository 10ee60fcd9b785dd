/*
 * Abstracts one HTTP exchange, with calls in a set order: connect comes first because it creates
 * the connection the other methods use, then optionally writeBody or writeFormFields sends a
 * request body, and getResponseStream reads the result.
 */
package jp.co.draratro.support_sdk.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.server.Server;

public interface Connector {

    void connect(Server server, Request request) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException;

    void writeBody(String json) throws IOException;

    void writeFormFields(Map<String, String> fields);

    InputStream getResponseStream() throws IOException;

    URL getUrl();

}
