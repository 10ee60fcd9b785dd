package com.draratro.deezer.info.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN (not the real thing): the native library deezerNativeInfo cannot be had here. This
 * shadow replaces the library load and its one native member: there is no native info on this
 * machine, so the buffer comes back as it was passed in (zeros), and the callers take their
 * failure path (nothing decrypts from it).
 */
@Implements(DeezerNativeInfoUtil.class)
public class ShadowDeezerNativeInfoUtil {

    @Implementation
    protected static void __staticInitializer__() {
        // No System.loadLibrary: there is no native library to load.
    }

    @Implementation
    protected static void getNativeInfo(byte[] out) {
        // Leaves the buffer unchanged.
    }
}
