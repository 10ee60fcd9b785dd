/*
 * Holds an EQ/EBB parameter request whose inquired type parse takes from index 1; the protected
 * constructor passes code 0 to Payload.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;

public class GetEqEbbParam extends Payload {

    private EqEbbInquiredType inquiredType;

    @Override
    public void parse(byte[] payload) {
        inquiredType = EqEbbInquiredType.fromByte(payload[1]);
    }

    protected GetEqEbbParam() {
        super((byte) 0);
    }
}
