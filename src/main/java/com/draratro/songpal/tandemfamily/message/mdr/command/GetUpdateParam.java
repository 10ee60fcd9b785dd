/*
 * Holds an update parameter request whose UpdateInquiredType parse reads from index 1; the
 * protected constructor passes code 0 to Payload.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.UpdateInquiredType;

public class GetUpdateParam extends Payload {

    private UpdateInquiredType inquiredType;

    @Override
    public void parse(byte[] payload) {
        inquiredType = UpdateInquiredType.fromByte(payload[1]);
    }

    protected GetUpdateParam() {
        super((byte) 0);
    }
}
