package com.draratro.songpal.tandemfamily.message.tandem;

import com.draratro.songpal.tandemfamily.message.DataType;

/**
 * Tandem TxFrame and RxFrame
 */


public class MessageFrame {

    /**
     * The constructor stores code, type and payload exactly as given. It does not compare the code
     * with payload.getCommandCode() and does not reject null.
     */
    public final byte commandCode;
    public final DataType dataType;
    public final Payload payload;

    /**
     * Constructor
     *
     * @param code  Command code byte
     * @param type  Data type
     * @param load  Payload
     */
    public MessageFrame(final byte code, final DataType type, Payload load) {
        commandCode = code;
        dataType = type;
        payload = load;
    }
}
