package com.draratro.scalar.lib.log.logcollector;

/**
 * The callback listener for network status
 */
public interface NetworkListener {
    /**
     * network status notification
     */
    void onNetworkChanged();
}
