package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This interface provides a way to open URLConnection.
 */
public interface URLConnectionProvider {

    /**
     * Open and return a new {@link URLConnection} with the given URL.
     * @param url url to create a new {@link URLConnection} instance.
     * @return a new URLConnection
     * @throws IOException if an I/O error occurs while opening the connection.
     */
    URLConnection openConnection(URL url) throws IOException;
}
