package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * This interface provides a way to bind a socket to a network interface via SocketAddress.
 */
public interface SocketBinder {

    /**
     * Bind the given socket to the given address.
     * @param socket socket to be bound
     * @param address address to be bound
     * @throws IOException if an error occurs during the binding
     */
    void bind(Socket socket, SocketAddress address) throws IOException;
}
