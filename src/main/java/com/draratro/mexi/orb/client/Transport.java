/*
 * Wraps one connection to a URI in a small state machine (CLOSED, OPENING, OPENED, CLOSING) and
 * picks an HTTP POST or WebSocket client from the URI scheme. Callers drive it with open and close
 * under stateLock. The transport client reports back through onOpen and onClose, which advance the
 * state and pass connect and disconnect events to the stored ConnectionHandler through the
 * client's policy. A close requested during OPENING is remembered as CLOSING and carried out when
 * onOpen arrives.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;

import java.net.URI;

/**
 * Internal class for a state machine representing communication easily.
 */
class Transport implements InternalConnectionHandler {

    private static final String logTag = Transport.class.getSimpleName();

    private final URI uri;
    private final TransportClient transportClient;
    private final OrbClient client;
    private final Protocol protocol;
    /**
     * Read once from the global settings at construction and given to the transport client, so a
     * later change to the global setting does not reach this instance.
     */
    private int timeout;

    private final Object stateLock = new Object();
    private ConnectionState state = ConnectionState.CLOSED;
    private ConnectionHandler handler;

    Transport(OrbClient client, URI uri) {
        this.uri = uri;
        this.protocol = Protocol.fromScheme(uri.getScheme());
        this.client = client;
        this.timeout = OrbGlobalSettings.getConnectTimeout();

        // Only HTTP_POST and WEBSOCKET are accepted; any other protocol fails construction with
        // UnsupportedOperationException.
        switch (protocol) {
            case HTTP_POST:
                this.transportClient = new AsyncHttpClient(client, timeout, this);
                break;
            case WEBSOCKET:
                this.transportClient = new J7WebSocketClient(client, this, timeout);
                break;
            default:
                throw new UnsupportedOperationException(protocol + " is not supported.");
        }

        OrbLogger.debug(logTag, uri, "Created transport client: " + protocol);
    }

    void close() {
        synchronized (stateLock) {
            switch (state) {
                case OPENED:
                    OrbLogger.debug(logTag, uri, "close");
                    state = ConnectionState.CLOSING;
                    transportClient.close();
                    break;
                case OPENING:
                    OrbLogger.warningAt(logTag, uri, "close is requested while opening connection.");
                    // No client close is issued yet. When onOpen arrives it sees CLOSING and
                    // closes the connection.
                    state = ConnectionState.CLOSING;
                    break;
                default:
                    OrbLogger.warningAt(logTag, uri, "close does nothing in CLOSED or CLOSING state.");
                    break;
            }
        }
    }

    TransportClient getTransportClient() {
        return transportClient;
    }

    boolean isOpened() {
        return state.isOpened();
    }

    boolean isReady() {
        return transportClient.isConnected();
    }

    Status open(ReceivedMethodHandler handler, ConnectionHandler connectionHandler) {
        synchronized (stateLock) {
            switch (state) {
                case CLOSED:
                    OrbLogger.debug(logTag, uri, "open transport");
                    state = ConnectionState.OPENING;
                    // Stored before the connect starts, so that onOpen and onClose can report to
                    // it.
                    this.handler = connectionHandler;
                    switch (protocol) {
                        case HTTP_POST:
                            AsyncHttpClient client = (AsyncHttpClient)transportClient;
                            return client.onOpen();
                        case WEBSOCKET:
                            AbstractWebSocketClient webSocketClient = (AbstractWebSocketClient)transportClient;
                            // The WebSocket connect receives the session's current cookies, and
                            // received methods go to the given handler. The HTTP_POST branch does
                            // not use that handler.
                            return webSocketClient.connect(this.client.getPeerContext().getCookies(), handler);
                        default:
                            throw new UnsupportedOperationException(protocol + " is not supported.");
                    }
                default: {
                    OrbLogger.errorAt(logTag, uri, "open fails except CLOSED state.");
                    return Status.ILLEGAL_STATE;
                }
            }
        }
    }

    void clearHandler() {
        this.handler = null;
    }

    @Override
    public void onOpen() {
        synchronized (stateLock) {
            // This matches a close requested during OPENING: the connection is closed at once and
            // the state stays CLOSING, so no onConnected is sent.
            if (state == ConnectionState.CLOSING) {
                OrbLogger.warningAt(logTag, uri, "force close opened connection according to the last request.");
                transportClient.close();
                return;
            }
            OrbLogger.verboseAt(logTag, uri, "onOpen");
            state = ConnectionState.OPENED;
            client.getPolicy().execute(new Runnable() {

                @Override
                public void run() {
                    // handler is read when the policy runs the task, not when the task is queued,
                    // so a clearHandler call in between suppresses the callback.
                    if (handler != null) {
                        handler.onConnected(client);
                    }
                }
            });
        }
    }

    @Override
    public void onClose() {
        synchronized (stateLock) {
            OrbLogger.verboseAt(logTag, uri, "onClose");
            state = ConnectionState.CLOSED;
            client.getPolicy().execute(new Runnable() {

                @Override
                public void run() {
                    if (handler != null) {
                        // The handler is cleared before onDisconnected, so a second onClose task
                        // run later finds null and does not notify twice.
                        ConnectionHandler tmp = handler;
                        handler = null;
                        tmp.onDisconnected(client);
                    }
                }
            });
        }
    }
}
