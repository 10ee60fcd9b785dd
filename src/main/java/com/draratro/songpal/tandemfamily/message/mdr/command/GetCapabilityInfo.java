/*
 * Holds the capability info request: the constructor passes the CONNECT_GET_CAPABILITY_INFO code
 * to Payload and presets a FIXED_VALUE inquired type, which parse overwrites from index 1, so the
 * payload needs at least two bytes.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonCapabilityInquiredType;

public class GetCapabilityInfo extends Payload {

    private CommonCapabilityInquiredType inquiredType;

    public GetCapabilityInfo() {
        super(Command.CONNECT_GET_CAPABILITY_INFO.getCode());
        inquiredType = CommonCapabilityInquiredType.FIXED_VALUE;
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = CommonCapabilityInquiredType.fromByte(payload[1]);
    }
}
