/*
 * Holds a noise cancelling status request; parse fills the inquired type from index 1, and the
 * protected constructor uses code 0.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmInquiredType;

public class GetNcAsmStatus extends Payload {

    private NcAsmInquiredType inquiredType;

    @Override
    public void parse(byte[] payload) {
        inquiredType = NcAsmInquiredType.fromByte(payload[1]);
    }

    protected GetNcAsmStatus() {
        super((byte) 0);
    }
}
