package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.util.Map;

/**
 * Common interface for transport (HTTP and WebSocket) clients.
 */
interface TransportClient {

    /**
     * Implemented by the HTTP and WebSocket clients that Transport creates.
     */
    Status send(OrbClient.ResultHandler handler, int requestId, String json, int timeoutMillis, PeerContext context, Map<String, String> requestProperties);

    boolean isConnected();

    void close();
}
