/*
 * Holds each MediaCodecSource handed out, so that a later release call carrying the int key from
 * the source's interface can find it and free it.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

class MediaCodecSourcePool {
    private final List<MediaCodecSource> sources = new ArrayList<>();

    private static final String LOG_TAG = "MediaCodecSourcePool";

    /**
     * Searches in order, and only the first source with a matching key is removed and released.
     * The break right after remove stops the loop from going on over a changed list, and an
     * unknown key does nothing.
     */
    void releaseSource(int key) {
        SpLog.debug(LOG_TAG, "releaseMediaCodecInterface size:" + sources.size());

        for (MediaCodecSource source : sources) {
            if (source.getReleaseKey() == key) {
                sources.remove(source);
                source.releaseResources();
                break;
            }
        }

        SpLog.debug(LOG_TAG, "releaseMediaCodecInterface end size:" + sources.size());
    }

    MediaCodecSourceInterface requestSource() {
        SpLog.debug(LOG_TAG, "requestMediaCodecInterface size:" + sources.size());

        // Each request creates a fresh source; none are reused.
        MediaCodecSource source = new MediaCodecSource();
        sources.add(source);

        SpLog.debug(LOG_TAG, "requestMediaCodecInterface end size:" + sources.size());

        return source.getSourceInterface();
    }
}
