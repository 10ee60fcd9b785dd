/*
 * Static facade that chooses the Android logger when android.util.Log can be loaded and the
 * java.util.logging one otherwise, filtering by a level that starts at WARN.
 */
package com.draratro.csx.enclave.client.consolelog;

public class Log {
	public static enum Level {
		VERBOSE, DEBUG, INFO, WARN, ERROR, SUPPRESS
	}

	private static final String tag = "Log";
	private static ILog logger;
	private static Level level;

	static {
		try {
			Class.forName("android.util.Log");
			logger = new AndroidLogger();
		} catch (ClassNotFoundException e) {
			logger = new JavaLogger();
			logger.info(tag, "android.util.Log not found");
		}

		level = Level.WARN;
	}

	public static void error(String tag, String msg) {
		if (isLoggable(Level.ERROR)) {
			logger.error(tag, msg);
		}
	}

	/**
	 * Details of an error reported just before, such as the engine's error code.
	 */
	public static void detail(String tag, String msg) {
		if (isLoggable(Level.VERBOSE)) {
			logger.verbose(tag, msg);
		}
	}

	public static ILog getLogger() {
		return logger;
	}

	public static boolean isLoggable(Level lvl) {
		// True when lvl is at or after the current level in enum order: at WARN, ERROR passes but
		// detail's VERBOSE does not, and SUPPRESS blocks both.
		return level.compareTo(lvl) <= 0;
	}

	public static void setLevel(Level newLevel) {
		level = newLevel;
	}
}
