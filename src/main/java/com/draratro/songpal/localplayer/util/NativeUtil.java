package com.draratro.songpal.localplayer.util;

import com.draratro.songpal.util.SpLog;

/**
 * Loads the audio engine's native library once per process. Where it cannot be loaded the player
 * classes that declare native members answer through their stand-ins.
 */
public final class NativeUtil {

    private static final String TAG = NativeUtil.class.getSimpleName();

    private static boolean loaded;

    private NativeUtil() {
    }

    /**
     * Returns whether the library is loaded.
     */
    public static synchronized boolean loadLibrary() {
        if (!loaded) {
            try {
                System.loadLibrary("spmedia");
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                SpLog.warn(TAG, "native library not loaded: " + e.getMessage());
            }
        }
        return loaded;
    }
}
