package com.draratro.scalar.lib.log.logcollector;

/**
 * Sink for the collector's diagnostic output.
 */
public interface DebugLog {
	void logException(Exception exception);
	void logError(String s1, String s2);
	void logDebug(String s1, String s2);
}
