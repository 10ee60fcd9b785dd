/*
 * Parses a Vpt set request into the inquired type at byte 1 and a preset id at byte 2. Both fields
 * stay null until parse runs.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptPresetId;

public class SetVptParam extends Payload {
    private VptInquiredType inquiredType;
    private VptPresetId presetId;

    @Override
    public void parse(byte[] data) {
        this.inquiredType = VptInquiredType.fromByte(data[1]);
        this.presetId = VptPresetId.fromByte(data[2]);
    }

    /**
     * Protected, so only this package and subclasses can create instances. It passes 0 as the
     * command code.
     */
    protected SetVptParam() {
        super((byte) 0);
    }
}
