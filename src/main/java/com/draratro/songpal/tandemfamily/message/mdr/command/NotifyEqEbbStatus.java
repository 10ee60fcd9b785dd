/*
 * Decodes an EQ/EBB status notification into an inquired type and a CommonStatus read from indexes
 * 1 and 2. Before any parse the fields hold OUT_OF_RANGE and DISABLE.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonStatus;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;

public class NotifyEqEbbStatus extends Payload {

    private EqEbbInquiredType inquiredType;
    private CommonStatus status;

    public NotifyEqEbbStatus() {
        super(Command.EQEBB_NTFY_STATUS.getCode());
        inquiredType = EqEbbInquiredType.OUT_OF_RANGE;
        status = CommonStatus.DISABLE;
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = EqEbbInquiredType.fromByte(payload[1]);
        status = CommonStatus.fromByte(payload[2]);
        // An OUT_OF_RANGE status byte is reported as ENABLE, so after parse status is never
        // OUT_OF_RANGE.
        if (status == CommonStatus.OUT_OF_RANGE) {
            status = CommonStatus.ENABLE;
        }
    }

}
