/*
 * Holds the supported function request: the constructor gives Payload the
 * CONNECT_GET_SUPPORT_FUNCTION code and a FIXED_VALUE inquired type, and parse overwrites that
 * type with the one decoded from index 1.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonCapabilityInquiredType;

public class GetSupportFunction extends Payload {

    private CommonCapabilityInquiredType inquiredType;

    public GetSupportFunction() {
        super(Command.CONNECT_GET_SUPPORT_FUNCTION.getCode());
        inquiredType = CommonCapabilityInquiredType.FIXED_VALUE;
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = CommonCapabilityInquiredType.fromByte(payload[1]);
    }
}
