/*
 * Keeps, for one service, its URI, the API set applied by Scalar.applyApiCapabilities, and one
 * client slot per registered protocol. registerProtocol adds an empty slot, setClient fills or
 * replaces it, and getClient returns null for an empty or unregistered slot while getClients skips
 * empty ones. All slot access synchronizes on the clients map, while apiInfos is read and written
 * without that lock.
 */
package com.draratro.songpal.scalar;

import android.os.SystemClock;

import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.webapi.Protocol;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holder class for each service.
 */
public class ServiceHolder {
    private final Map<Protocol, OrbClient> clients;
    final Service service;
    URI uri;
    final Set<ApiInfo> apiInfos;

    ServiceHolder(Service service) {
        this.clients = new HashMap<Protocol, OrbClient>();
        this.apiInfos = new HashSet<ApiInfo>();
        this.service = service;
        // Every holder thus has HTTP_POST registered, which Scalar.initializeClients relies on
        // when WEBSOCKET is absent.
        registerProtocol(Protocol.HTTP_POST);
    }

    void registerProtocol(Protocol protocol) {
        synchronized (this.clients) {
            if (! this.clients.containsKey(protocol)) {
                this.clients.put(protocol, null);
            }
        }
    }

    void disposeClients() {
        synchronized (clients) {
            for (final OrbClient client : clients.values()) {
                if (client == null) continue;

                // Clients stay in the map after disposal, so getClient still returns them.
                client.disconnect();

                // Only a client whose transport is still open after disconnect gets a delayed
                // close.
                if (!client.isTransportOpen()) {
                    continue;
                }
                // Close the transport after a short delay on a separate thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The one-second wait runs on its own thread, so neither the caller nor
                        // the lock waits for it.
                        SystemClock.sleep(1000);
                        client.close();
                    }
                });
                t.setName("Scalar disposer");
                t.start();
            }
        }
    }

    OrbClient getClient(Protocol protocol) {
        synchronized (clients) {
            return clients.get(protocol);
        }
    }

    Set<OrbClient> getClients() {
        // A fresh set filled under the lock lets callers such as Scalar.connectAll iterate while
        // slots change.
        Set<OrbClient> activeClients = new HashSet<OrbClient>();
        synchronized (this.clients) {
            for (OrbClient client : this.clients.values()) {
                if (client != null) {
                    activeClients.add(client);
                }
            }
        }
        return activeClients;
    }

    public Set<ApiInfo> getApiInfos() {
        return new HashSet<ApiInfo>(apiInfos);
    }

    public Set<Protocol> getProtocols() {
        synchronized (this.clients) {
            return new HashSet<Protocol>(this.clients.keySet());
        }
    }

    /**
     * Check if this service supports specific API.
     */
    public boolean supportsApi(ApiInfo apiInfo) {
        // False for every API until Scalar.applyApiCapabilities has filled apiInfos.
        return this.apiInfos.contains(apiInfo);
    }

    /**
     * A replaced client is disconnected and closed at once, under the lock.
     */
    void setClient(Protocol protocol, OrbClient client) {
        synchronized (this.clients) {
            OrbClient previousClient = this.clients.put(protocol, client);
            if (previousClient != null) {
                previousClient.disconnect();
                previousClient.close();
            }
        }
    }
}
