/*
 * Holds a device info request whose only state is the DeviceInfoInquiredType that parse reads from
 * index 1; the protected constructor gives Payload a code of 0.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.DeviceInfoInquiredType;

public class GetDeviceInfo extends Payload {

    private DeviceInfoInquiredType inquiredType;

    @Override
    public void parse(byte[] payload) {
        inquiredType = DeviceInfoInquiredType.fromByte(payload[1]);
    }

    protected GetDeviceInfo() {
        super((byte) 0);
    }
}
