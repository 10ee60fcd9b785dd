/*
 * Picks the output sample rate, 192000 Hz for hi-res or 48000 otherwise, plus a fixed PCM
 * encoding.
 */
package com.draratro.songpal.localplayer.playbackservice;

class AudioFormatUtils {
    static int getSampleRate(boolean isHires) {
        return isHires ? 192000 : 48000;
    }

    static int getPcmEncoding(boolean isHires) {
        // AudioFormat.ENCODING_PCM_FLOAT
        return 4;
    }
}
