/*
 * Decodes a battery notification. The constructor sets the BATTERY_NTFY_PARAM code, a FIXED_VALUE
 * inquired type and no charging status. Parse overwrites all three fields from indexes 1 to 3, so
 * a payload shorter than four bytes throws ArrayIndexOutOfBoundsException.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.BatteryChargingStatus;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonCapabilityInquiredType;
import com.draratro.songpal.util.ByteDump;

public class NotifyBatteryLevelParam extends Payload {

    private CommonCapabilityInquiredType inquiredType;
    private int                          batteryLevel;
    private BatteryChargingStatus        chargingStatus;

    public NotifyBatteryLevelParam() {
        super(Command.BATTERY_NTFY_PARAM.getCode());
        inquiredType = CommonCapabilityInquiredType.FIXED_VALUE;
        chargingStatus = null;
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = CommonCapabilityInquiredType.fromByte(payload[1]);
        // Goes through toUnsignedInt rather than a plain cast, which would sign-extend any byte
        // above 0x7F to a negative int.
        batteryLevel = ByteDump.toUnsignedInt(payload[2]);
        chargingStatus = BatteryChargingStatus.fromByte(payload[3]);
    }
}
