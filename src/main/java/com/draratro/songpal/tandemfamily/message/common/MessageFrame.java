/*
 * Immutable holder for a raw command byte, its data type and the payload; the byte is kept as it
 * arrived, not converted to a Command.
 */
package com.draratro.songpal.tandemfamily.message.common;

import com.draratro.songpal.tandemfamily.message.DataType;

public class MessageFrame {

    public final byte command;
    public final DataType dataType;
    public final Payload payload;

    public MessageFrame(byte command, DataType dataType, final Payload payload) {
        this.command = command;
        this.dataType = dataType;
        this.payload = payload;
    }
}
