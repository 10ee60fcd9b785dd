/*
 * Receives decoded input at four levels: raw bytes, typed bytes, MDR frames and Tandem frames.
 */
package com.draratro.songpal.tandemfamily.message;

import com.draratro.songpal.tandemfamily.message.mdr.MessageFrame;

public interface FrameHandler {

    void handleByte(byte b);

    void handleTypedByte(DataType type, byte data);

    void handleMdrFrame(MessageFrame frame);

    void handleTandemFrame(com.draratro.songpal.tandemfamily.message.tandem.MessageFrame frame);
}
