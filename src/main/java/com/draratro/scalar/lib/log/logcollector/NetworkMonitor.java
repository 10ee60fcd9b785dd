package com.draratro.scalar.lib.log.logcollector;

/**
 * Watches the device's network; the platform creates it with the listener to tell of changes.
 */
public interface NetworkMonitor {
	void startMonitoring();

	void stopMonitoring();

	void release();

	boolean isConnected();
}
