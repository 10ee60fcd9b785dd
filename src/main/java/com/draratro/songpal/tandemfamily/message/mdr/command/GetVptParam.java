/*
 * Holds the VPT parameter request: the constructor registers the VPT_GET_PARAM code and presets
 * the VPT inquired type, and parse replaces that type with the one read from index 1.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptInquiredType;

public class GetVptParam extends Payload {

    private VptInquiredType inquiredType;

    public GetVptParam() {
        super(Command.VPT_GET_PARAM.getCode());
        inquiredType = VptInquiredType.VPT;
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = VptInquiredType.fromByte(payload[1]);
    }
}
