/*
 * Fallback NetworkBinder that opens connections through plain URL.openConnection, the same path
 * HttpClient takes when it has no binder, and leaves sockets unchanged.
 */
package com.draratro.songpal.util.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

public final class DefaultNetworkBinder implements NetworkBinder {
    /**
     * Shared instance; the private constructor keeps other code from creating more.
     */
    public static DefaultNetworkBinder INSTANCE = new DefaultNetworkBinder();

    private DefaultNetworkBinder() {
    }

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public void bindSocket(Socket socket) {
    }
}
