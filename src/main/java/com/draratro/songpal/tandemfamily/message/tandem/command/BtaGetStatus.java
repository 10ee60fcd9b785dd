/*
 * Sends an inquiry for one status type: the command code followed by the InquiredTypeStatus code,
 * which decode reads back from byte 1 through InquiredTypeStatus.fromCode. The constructor fixes
 * the buffer size at 0x5120 (20768). The type starts as OUT_OF_RANGE until setInquiredType or
 * decode changes it.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeStatus;

import java.io.ByteArrayOutputStream;

public class BtaGetStatus extends Payload {
    private InquiredTypeStatus inquiredType;

    public BtaGetStatus() {
        super(Command.BTA_GET_STATUS.getCode());
        setBufferSize(0x5120);
        this.inquiredType = InquiredTypeStatus.OUT_OF_RANGE;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.commandCode);
        stream.write(this.inquiredType.getCode());
        return stream;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    public void decode(byte[] bytes) {
        // The array needs at least two bytes; byte 0 is the command code and is not checked.
        this.inquiredType = InquiredTypeStatus.fromCode(bytes[1]);
    }

    public InquiredTypeStatus getInquiredType() {
        return this.inquiredType;
    }

    public void setInquiredType(InquiredTypeStatus type) {
        this.inquiredType = type;
    }
}
