package com.draratro.scalar.webapi.lib.ddparser;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The connection returned must be an HttpURLConnection, or HttpClient.fetch throws
 * IllegalArgumentException.
 */
public interface URLConnectionProvider {

    /**
     * Opens a connection to a remote object referred to by the URL.
     *
     * @see URL#openConnection()
     */
    URLConnection openConnection(URL url) throws IOException;
}
