/*
 * Decodes an equalizer/EBB status reply into two enum fields: the inquired type from byte 1 and a
 * common status from byte 2.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonStatus;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;

public class RetEqEbbStatus extends Payload {
    /**
     * These defaults hold until parse overwrites both fields, so a reader sees NO_USE and
     * OUT_OF_RANGE before any reply is parsed.
     */
    private EqEbbInquiredType inquiredType = EqEbbInquiredType.NO_USE;
    private CommonStatus status = CommonStatus.OUT_OF_RANGE;

    public RetEqEbbStatus() {
        super(Command.EQEBB_RET_STATUS.getCode());
    }

    @Override
    public void parse(byte[] data) {
        inquiredType = EqEbbInquiredType.fromByte(data[1]);
        status = CommonStatus.fromByte(data[2]);
    }
}
