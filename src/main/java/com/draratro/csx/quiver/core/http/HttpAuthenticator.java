/*
 * Declares asynchronous retrieval and refresh of an authentication token, each returned as a
 * Future.
 */
package com.draratro.csx.quiver.core.http;

import java.util.concurrent.Future;

public interface HttpAuthenticator {

    Future<String> getToken();

    Future<String> refreshToken();
}
