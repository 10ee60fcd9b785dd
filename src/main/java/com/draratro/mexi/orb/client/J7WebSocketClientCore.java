/*
 * Replaces Jetty's WebSocketClient.open so the socket is bound through a RawConnectionExposure
 * before it connects. The static block looks up the package-private WebSocketFuture constructor by
 * reflection once. createFuture uses that constructor to build the future that Jetty's selector
 * manager completes when the handshake finishes. open opens a channel, binds it, starts a
 * non-blocking connect and registers the channel with the factory's selector manager, closing the
 * channel if any step throws. The bind-address accessors only log a warning.
 */
package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Future;

import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

class J7WebSocketClientCore extends WebSocketClient {
    private static final String TAG = "J7WebSocketClientCore";

    private static final String WEBSOCKETFUTURE_CLASS_NAME = "org.eclipse.jetty.websocket.WebSocketClient$WebSocketFuture";

    /**
     * Assigned once during class initialization; if the lookup fails, the class cannot be
     * initialized at all.
     */
    private static Constructor<?> futureConstructor;

    static {
        try {
            // WebSocketClient.WebSocketFuture is not public class
            Class<?> klass = Class.forName(WEBSOCKETFUTURE_CLASS_NAME);
            futureConstructor = klass.getDeclaredConstructor(
                    WebSocket.class, URI.class, WebSocketClient.class, ByteChannel.class);
            futureConstructor.setAccessible(true);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
            // This is not expected state.
            throw new UnsupportedOperationException(e);
        }
    }

    private final RawConnectionExposure rawConnectionExposure;

    J7WebSocketClientCore(WebSocketClientFactory clientFactory, RawConnectionExposure rawConnectionExposure) {
        super(clientFactory);
        this.rawConnectionExposure = rawConnectionExposure;
    }

    private static Future<WebSocket.Connection> createFuture(WebSocket websocket, URI uri,
            final WebSocketClient webSocketClient, final ByteChannel c) {
        try {
            @SuppressWarnings("unchecked")
            Future<WebSocket.Connection> concreteFuture =
                    (Future<WebSocket.Connection>) futureConstructor.newInstance(websocket, uri, webSocketClient, c);
            return concreteFuture;
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            // This is not expected state.
            throw new UnsupportedOperationException(e);
        }
    }

    @Override
    public Future<WebSocket.Connection> open(URI uri, WebSocket websocket) throws IOException {
        // J7WebSocketClient starts the factory before it creates a client, so this only trips if
        // the factory was destroyed in between.
        if (!getFactory().isStarted()) {
            throw new IllegalStateException("Factory !started");
        }

        InetSocketAddress address = toSocketAddress(uri);
        SocketChannel channel = null;

        try {
            channel = SocketChannel.open();
            channel.socket().setTcpNoDelay(true);
            // Binding happens while the channel is still blocking and before connect, so the
            // exposure decides the local side of the socket.
            rawConnectionExposure.bindSocket(channel.socket(), address);

            Future<WebSocket.Connection> future = createFuture(websocket, uri, this, channel);

            // Switched to non-blocking before connect so connect returns at once and the selector
            // manager finishes the connection and handshake.
            channel.configureBlocking(false);
            channel.connect(address);
            getFactory().getSelectorManager().register(channel, future);

            return future;
        } catch (RuntimeException | IOException x) {
            // Closes the partly set-up channel so it is not leaked, then rethrows the same
            // exception to the caller.
            IO.close(channel);
            throw x;
        }
    }

    @Deprecated
    @Override
    public void setBindAddress(SocketAddress bindAddress) {
        OrbLogger.warning(TAG, "setBindAddress is called, but this method does nothing for this instance.");
    }

    @Deprecated
    @Override
    public SocketAddress getBindAddress() {
        OrbLogger.warning(TAG, "getBindAddress is called, but this method always return null.");
        return null;
    }
}
