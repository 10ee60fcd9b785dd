/*
 * Hook through which HttpClient opens connections when one is supplied; bindSocket receives a raw
 * socket to prepare.
 */
package com.draratro.songpal.util.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

public interface NetworkBinder {
    void bindSocket(Socket socket) throws IOException;

    HttpURLConnection openConnection(URL url) throws IOException;
}
