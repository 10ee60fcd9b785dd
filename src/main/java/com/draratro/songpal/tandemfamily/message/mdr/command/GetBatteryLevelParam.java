/*
 * Holds the battery level request: the constructor registers the BATTERY_GET_PARAM code with
 * Payload and presets a FIXED_VALUE inquired type, and parse replaces that type with the byte at
 * index 1.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonCapabilityInquiredType;

public class GetBatteryLevelParam extends Payload {
    private CommonCapabilityInquiredType inquiredType;

    public GetBatteryLevelParam() {
        super(Command.BATTERY_GET_PARAM.getCode());
        inquiredType = CommonCapabilityInquiredType.FIXED_VALUE;
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = CommonCapabilityInquiredType.fromByte(payload[1]);
    }
}
