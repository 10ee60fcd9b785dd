/*
 * Decodes a Vpt parameter reply into the inquired type at byte 1 and the preset id at byte 2.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptPresetId;

public class RetVptParam extends Payload {
    private VptInquiredType inquiredType = VptInquiredType.VPT;
    /**
     * Null until parse runs.
     */
    private VptPresetId presetId = null;

    public RetVptParam() {
        super(Command.VPT_RET_PARAM.getCode());
    }

    @Override
    public void parse(byte[] data) {
        this.inquiredType = VptInquiredType.fromByte(data[1]);
        this.presetId = VptPresetId.fromByte(data[2]);
    }
}
