/*
 * Device contract supplying the database, network monitor factory, clock, maximum log size and
 * debug logger.
 */
package com.draratro.scalar.lib.log.logcollector;

public interface DeviceImplements {
	LogDatabase getDatabase();
	NetworkMonitor createNetworkMonitor(NetworkListener networklistener);
	long getTime();
	int getMaxLogSize();
	DebugLog getDebugLog();
}
