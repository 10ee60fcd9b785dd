package com.draratro.songpal.util;

/**
 * Log of messages that hold personal data (names, addresses, ids). They are written only while
 * {@link #setEnabled(boolean)} allows it (off until then); {@link #format(String, Object)} masks the
 * value while it does not.
 */
public final class SensitiveLog {

    private static final String MASK = "****";

    private static volatile boolean enabled = false;

    private SensitiveLog() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            SpLog.debug(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            SpLog.info(tag, message);
        }
    }

    public static void error(String tag, Throwable throwable) {
        if (enabled) {
            SpLog.error(tag, throwable);
        }
    }

    /**
     * @return the text followed by the value, or by a mask in its place while disabled.
     */
    public static String format(String text, Object value) {
        return text + (enabled ? String.valueOf(value) : MASK);
    }
}
