package com.draratro.songpal.tandemfamily.message.tandem;

/**
 * MessageFrame handler for all messages
 */

public interface FrameHandlerTandem {
    /**
     * Receives each frame. The frame carries its command code and data type alongside the payload.
     */
    void handleFrame(final MessageFrame frame);
}
