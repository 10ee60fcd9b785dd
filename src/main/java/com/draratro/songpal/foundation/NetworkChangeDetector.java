/*
 * Reports changes in local network availability. The constructor records whether the active
 * network is Wi-Fi or Ethernet, then registers one callback for those transports. That callback
 * keeps the set of live networks and a connected flag under the set's lock. onAvailable reports a
 * connection only on the change from not connected, onLost reports a disconnection only when the
 * set empties, and handler calls run outside the lock; stop unregisters the callback.
 */
package com.draratro.songpal.foundation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.draratro.songpal.util.SpLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the Wi-Fi and Ethernet networks and tells its handler when the last one is lost and
 * when one comes up again. A network already up when the detector starts is not reported, since
 * its owner starts its own search at once.
 */
class NetworkChangeDetector {

    private static final String logTag = NetworkChangeDetector.class.getSimpleName();

    interface NetworkChangeHandler {
        void onNetworkDisconnected();

        void onNetworkConnected();
    }

    private final ConnectivityManager connectivityManager;
    private final NetworkChangeHandler handler;
    private final Set<Network> networks = new HashSet<>();
    /**
     * Written in the constructor before the callback is registered, and after that only under the
     * networks lock.
     */
    private boolean connected;

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            boolean notify;
            synchronized (networks) {
                networks.add(network);
                notify = !connected;
                connected = true;
            }
            if (notify) {
                handler.onNetworkConnected();
            }
        }

        @Override
        public void onLost(Network network) {
            boolean notify;
            synchronized (networks) {
                networks.remove(network);
                // With Wi-Fi and Ethernet both up, losing Wi-Fi leaves Ethernet in the set and
                // nothing is reported; losing Ethernet next empties the set and reports the
                // disconnection.
                notify = connected && networks.isEmpty();
                if (notify) {
                    connected = false;
                }
            }
            if (notify) {
                handler.onNetworkDisconnected();
            }
        }
    };

    NetworkChangeDetector(Context context, NetworkChangeHandler handler) {
        this.handler = handler;
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connected = isLocalNetworkUp();
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build(), callback);
    }

    private boolean isLocalNetworkUp() {
        // Only the active network counts, so Wi-Fi that is up behind an active cellular network
        // reads as down, and its first onAvailable is reported.
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null
                && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    void stop() {
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (IllegalArgumentException e) {
            SpLog.warn(logTag, "Not registered");
        }
    }
}
