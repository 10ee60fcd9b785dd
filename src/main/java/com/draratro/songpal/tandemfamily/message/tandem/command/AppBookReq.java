/*
 * Encodes and decodes the APP_BOOK_REQ payload: a command byte and a source id byte, followed by
 * two one-byte parameters only in the long form. decode picks the form from the array length and
 * records it with setBufferSize. encodeToStream reads getBufferSize back, so a decoded message
 * re-encodes in the form it arrived in.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * APP_BOOK_REQ command.
 */
public class AppBookReq extends Payload {
    private SourceId sourceId = SourceId.UNKNOWN_ID;
    private int paramOne = 0;
    private int paramTwo = 0;

    public AppBookReq() {
        super(Command.APP_BOOK_REQ.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandCode);
        baos.write(sourceId.byteCode());
        // the two extra parameters are only sent from buffer size 20480 on
        if(getBufferSize() >= 20480) {
            baos.write((byte) (paramOne & 0xff));
            baos.write((byte) (paramTwo & 0xff));
        }
        return baos;
    }

    @Override
    public void decode(byte[] data) {
        sourceId = SourceId.fromByteCode(data[1]);
        // A four-byte array such as [cmd, src, 5, 7] gives paramOne 5, paramTwo 7 and size 20480.
        // Any other length sets 12288 and zeroes both parameters, so no values from an earlier
        // decode survive.
        if(data.length ==4){
            setBufferSize(20480);
            paramOne = ByteDump.toUnsignedInt(data[2]);
            paramTwo = ByteDump.toUnsignedInt(data[3]);
        }else{
            setBufferSize(12288);
            paramOne = 0;
            paramTwo = 0;
        }
    }

    public SourceId getSourceId() {
        return sourceId;
    }

    public int getParamTwo() {
        return paramTwo;
    }

    public int getParamOne() {
        return paramOne;
    }
}
