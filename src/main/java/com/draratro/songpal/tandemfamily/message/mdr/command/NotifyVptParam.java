/*
 * Decodes a VPT parameter notification into an inquired type from index 1 and a preset id from
 * index 2. Until parse runs, the type is VPT and presetId is null.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptPresetId;

public class NotifyVptParam extends Payload {

    private VptInquiredType inquiredType;
    private VptPresetId     presetId;

    public NotifyVptParam() {
        super(Command.VPT_NTFY_PARAM.getCode());
        inquiredType = VptInquiredType.VPT;
        presetId = null;
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = VptInquiredType.fromByte(payload[1]);
        presetId = VptPresetId.fromByte(payload[2]);
    }

}
