/*
 * Decodes a protocol information reply into the inquired type at byte 1 and a 16-bit unsigned
 * number built from bytes 2 and 3.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonCapabilityInquiredType;

public class RetProtocolInfo extends Payload {
    private CommonCapabilityInquiredType inquiredType = CommonCapabilityInquiredType.FIXED_VALUE;
    private int value;

    public RetProtocolInfo() {
        super(Command.CONNECT_RET_PROTOCOL_INFO.getCode());
    }

    @Override
    public void parse(byte[] data) {
        inquiredType = CommonCapabilityInquiredType.fromByte(data[1]);
        // big-endian 16-bit value
        value = (data[2] << 8) & 0xFF00 | (data[3] & 0xFF);
    }
}
