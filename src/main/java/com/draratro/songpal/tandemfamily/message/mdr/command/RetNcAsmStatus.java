/*
 * Decodes a noise-cancelling / ambient-sound status reply, taking the type from byte 1 and a
 * common status from byte 2 through enum fromByte lookups.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonStatus;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmInquiredType;

public class RetNcAsmStatus extends Payload {
    /**
     * These defaults hold only until the first parse overwrites both fields.
     */
    private NcAsmInquiredType inquiredType = NcAsmInquiredType.NO_USE;
    private CommonStatus status = CommonStatus.OUT_OF_RANGE;

    public RetNcAsmStatus() {
        super(Command.NCASM_RET_STATUS.getCode());
    }

    @Override
    public void parse(byte[] data) {
        inquiredType = NcAsmInquiredType.fromByte(data[1]);
        status = CommonStatus.fromByte(data[2]);
    }
}
