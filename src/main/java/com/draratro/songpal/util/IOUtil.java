package com.draratro.songpal.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream and socket helpers.
 */
public final class IOUtil {

    private IOUtil() {
    }

    /**
     * Closes a stream, reader or socket, ignoring null and any IOException on closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            SpLog.debug("IOUtil", "Ignored on close: " + e);
        }
    }
}
