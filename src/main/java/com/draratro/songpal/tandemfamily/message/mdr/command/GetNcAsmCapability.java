/*
 * Holds a noise cancelling capability request; parse sets its inquired type from index 1, and the
 * protected constructor passes code 0.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmInquiredType;

public class GetNcAsmCapability extends Payload {

    private NcAsmInquiredType inquiredType;

    @Override
    public void parse(byte[] payload) {
        inquiredType = NcAsmInquiredType.fromByte(payload[1]);
    }

    protected GetNcAsmCapability() {
        super((byte) 0);
    }
}
