/*
 * Holder with three final public fields for one MC1 frame: the command code byte, its payload
 * object and its data type.
 */
package com.draratro.songpal.tandemfamily.message.mc1;

import com.draratro.songpal.tandemfamily.message.DataType;

public class MessageFrameMc1 {
    public final byte commandCode;

    public final PayloadMc1 payload;

    public final DataType dataType;

    public MessageFrameMc1(byte commandCode, PayloadMc1 payload, DataType dataType) {
        this.commandCode = commandCode;
        this.payload = payload;
        this.dataType = dataType;
    }
}
