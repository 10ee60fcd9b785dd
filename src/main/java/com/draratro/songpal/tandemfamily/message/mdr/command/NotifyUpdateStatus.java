/*
 * Decodes an update status notification: parse reads the UpdateInquiredType from index 1 and a
 * CommonStatus from index 2. Before parse the fields default to NO_USE and ENABLE.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonStatus;
import com.draratro.songpal.tandemfamily.message.mdr.param.UpdateInquiredType;

public class NotifyUpdateStatus extends Payload {

    private UpdateInquiredType inquiredType;
    private CommonStatus status;

    public NotifyUpdateStatus() {
        super(Command.UPDT_NTFY_STATUS.getCode());
        inquiredType = UpdateInquiredType.NO_USE;
        status = CommonStatus.ENABLE;
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = UpdateInquiredType.fromByte(payload[1]);
        status = CommonStatus.fromByte(payload[2]);
        // OUT_OF_RANGE is folded into ENABLE, so parse never leaves status as OUT_OF_RANGE.
        if (status == CommonStatus.OUT_OF_RANGE) {
            status = CommonStatus.ENABLE;
        }
    }

}
