/*
 * Logging hook for this package; log ignores both arguments, so UsbLog calls produce no output.
 */
package com.draratro.songpal.localplayer.playbackservice;

class UsbLog {
    static void log(String tag, String log) {
    }
}
