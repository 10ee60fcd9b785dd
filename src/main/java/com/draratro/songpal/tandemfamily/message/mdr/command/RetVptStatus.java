/*
 * Decodes a Vpt status reply into two enum fields: the type from byte 1 and a common status from
 * byte 2.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonStatus;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptInquiredType;

public class RetVptStatus extends Payload {
    /**
     * These defaults hold until parse overwrites both fields.
     */
    private VptInquiredType inquiredType = VptInquiredType.VPT;
    private CommonStatus status = CommonStatus.OUT_OF_RANGE;

    public RetVptStatus() {
        super(Command.VPT_RET_STATUS.getCode());
    }

    @Override
    public void parse(byte[] data) {
        this.inquiredType = VptInquiredType.fromByte(data[1]);
        this.status = CommonStatus.fromByte(data[2]);
    }
}
