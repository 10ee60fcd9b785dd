/*
 * Five severity methods, each taking a tag and a message, that the platform-specific loggers
 * implement.
 */
package com.draratro.csx.enclave.client.consolelog;

public interface ILog {
	void warning(String tag, String msg);

	void error(String tag, String msg);

	void info(String tag, String msg);

	void verbose(String tag, String msg);

	void debug(String tag, String msg);
}
