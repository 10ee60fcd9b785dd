/*
 * Sends an inquiry for one parameter type: the command code followed by the InquiredTypeParam
 * code, which decode reads back from byte 1 through InquiredTypeParam.fromCode. The constructor
 * fixes the buffer size at 0x5120 (20768). The type starts as OUT_OF_RANGE until setInquiredType
 * or decode changes it.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeParam;

import java.io.ByteArrayOutputStream;

public class BtaGetParam extends Payload {
    private InquiredTypeParam inquiredType;

    public BtaGetParam() {
        super(Command.BTA_GET_PARAM.getCode());
        setBufferSize(0x5120);
        this.inquiredType = InquiredTypeParam.OUT_OF_RANGE;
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
        this.inquiredType = InquiredTypeParam.fromCode(bytes[1]);
    }

    public InquiredTypeParam getInquiredType() {
        return this.inquiredType;
    }

    public void setInquiredType(InquiredTypeParam type) {
        this.inquiredType = type;
    }
}
