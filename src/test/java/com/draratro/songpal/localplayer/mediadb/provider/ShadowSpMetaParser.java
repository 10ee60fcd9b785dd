package com.draratro.songpal.localplayer.mediadb.provider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the metadata parser's native library (spmedia), which cannot be had here. It reads
 * no tags: every file fails to open, so the scanner registers each track with what it takes from
 * the file itself (name, format, MIME type).
 */
@Implements(SpMetaParser.class)
public class ShadowSpMetaParser {

    @Implementation
    protected static void nativeInitializeConstants() {
    }

    @Implementation
    protected long nativeCreate(String fileName, int type, int langCode) {
        return 0;
    }

    @Implementation
    protected void nativeDispose(long nativeHandle) {
    }
}
