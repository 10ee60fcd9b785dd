/*
 * Writes each severity through one java.util.logging logger as "severity letter/tag: message", for
 * example "W/net: timeout".
 */
package com.draratro.csx.enclave.client.consolelog;

import java.util.logging.Logger;

public class JavaLogger implements ILog {

	private static final Logger logger = Logger.getLogger(JavaLogger.class.getName());

	private String format(String severity, String tag, String msg) {
		return severity + "/" + tag + ": " + msg;
	}

	@Override
	public void warning(String tag, String msg) {
		logger.warning(format("W", tag, msg));
	}

	@Override
	public void error(String tag, String msg) {
		logger.severe(format("E", tag, msg));
	}

	@Override
	public void info(String tag, String msg) {
		logger.info(format("I", tag, msg));
	}

	@Override
	public void verbose(String tag, String msg) {
		// Verbose and debug map to FINER and FINE, below the default INFO threshold of
		// java.util.logging, so they print only if the configuration lowers it.
		logger.finer(format("V", tag, msg));
	}

	@Override
	public void debug(String tag, String msg) {
		logger.fine(format("D", tag, msg));
	}
}
