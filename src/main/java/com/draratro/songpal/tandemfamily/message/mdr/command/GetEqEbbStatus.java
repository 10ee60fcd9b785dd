/*
 * Holds an EQ/EBB status request: parse reads the inquired type from index 1, and the protected
 * constructor hands Payload a code of 0.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;

public class GetEqEbbStatus extends Payload {

    private EqEbbInquiredType inquiredType;

    @Override
    public void parse(byte[] payload) {
        inquiredType = EqEbbInquiredType.fromByte(payload[1]);
    }

    protected GetEqEbbStatus() {
        super((byte) 0);
    }
}
