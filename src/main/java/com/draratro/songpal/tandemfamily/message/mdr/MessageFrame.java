/*
 * Immutable holder for one decoded MDR frame: its command byte, parsed Payload and DataType, set
 * once in the constructor.
 */
package com.draratro.songpal.tandemfamily.message.mdr;

import com.draratro.songpal.tandemfamily.message.DataType;

public class MessageFrame {

    public final byte code;
    public final Payload payload;
    public final DataType dataType;

    public MessageFrame(final byte code, final Payload payload, final DataType dataType) {
        this.code = code;
        this.payload = payload;
        this.dataType = dataType;
    }
}
