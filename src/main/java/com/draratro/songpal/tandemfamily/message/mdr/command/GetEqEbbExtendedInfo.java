/*
 * Holds an EQ/EBB extended info request; parse sets its one field, the inquired type, from index
 * 1, and the protected constructor gives Payload code 0.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;

public class GetEqEbbExtendedInfo extends Payload {

    private EqEbbInquiredType inquiredType;

    @Override
    public void parse(byte[] payload) {
        inquiredType = EqEbbInquiredType.fromByte(payload[1]);
    }

    protected GetEqEbbExtendedInfo() {
        super((byte) 0);
    }
}
