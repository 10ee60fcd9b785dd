/*
 * Parses a set-update-status message into the inquired type at byte 1 and a common status at byte
 * 2.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonStatus;
import com.draratro.songpal.tandemfamily.message.mdr.param.UpdateInquiredType;

public class SetUpdateStatus extends Payload {
    /**
     * These fields are null until parse runs, unlike the reply status classes, which start from
     * default values.
     */
    private UpdateInquiredType inquiredType;
    private CommonStatus status;

    @Override
    public void parse(byte[] data) {
        inquiredType = UpdateInquiredType.fromByte(data[1]);
        status = CommonStatus.fromByte(data[2]);
    }

    protected SetUpdateStatus() {
        super((byte) 0);
    }
}
