/*
 * Sink for exceptions and for tagged error and debug messages.
 */
package com.draratro.scalar.lib.log.logcollector;

public interface DebugLog {
	void logException(Exception exception);
	void logError(String tag, String message);
	void logDebug(String tag, String message);
}
