/*
 * Single-method callback through which consumers receive MessageFrameMc1 objects.
 */
package com.draratro.songpal.tandemfamily.message.mc1;

public interface FrameHandlerMc1 {
    void handleFrame(MessageFrameMc1 messageFrameMc1);
}
