/*
 * Decodes a noise cancelling status notification, reading the inquired type and status from
 * indexes 1 and 2. Unlike the EQ/EBB, update and VPT status classes here, parse keeps an
 * OUT_OF_RANGE status as decoded, which is also the value before parse.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonStatus;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmInquiredType;

public class NotifyNcAsmStatus extends Payload {

    private NcAsmInquiredType inquiredType;
    private CommonStatus status;

    public NotifyNcAsmStatus() {
        super(Command.NCASM_NTFY_STATUS.getCode());
        inquiredType = NcAsmInquiredType.NOISE_CANCELLING;
        status = CommonStatus.OUT_OF_RANGE;
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = NcAsmInquiredType.fromByte(payload[1]);
        status = CommonStatus.fromByte(payload[2]);
    }
}
