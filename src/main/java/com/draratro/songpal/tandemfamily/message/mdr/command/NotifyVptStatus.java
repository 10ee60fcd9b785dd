/*
 * Decodes a VPT status notification, reading the inquired type and a CommonStatus from indexes 1
 * and 2. Before parse the status is OUT_OF_RANGE, which parse never leaves in place.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonStatus;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptInquiredType;

public class NotifyVptStatus extends Payload {

    private VptInquiredType inquiredType;
    private CommonStatus status;

    public NotifyVptStatus() {
        super(Command.VPT_NTFY_STATUS.getCode());
        inquiredType = VptInquiredType.VPT;
        status = CommonStatus.OUT_OF_RANGE;
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = VptInquiredType.fromByte(payload[1]);
        status = CommonStatus.fromByte(payload[2]);
        // A decoded OUT_OF_RANGE status is reported as ENABLE, the same mapping the EQ/EBB and
        // update status notifications apply.
        if (status == CommonStatus.OUT_OF_RANGE) {
            status = CommonStatus.ENABLE;
        }
    }

}
