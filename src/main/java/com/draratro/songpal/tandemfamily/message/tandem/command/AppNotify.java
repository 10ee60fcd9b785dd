/*
 * Encodes and decodes the APP_NOTIFY payload: a command byte and a source id byte, followed by two
 * one-byte parameters only in the long form. decode chooses the form by array length and stores it
 * with setBufferSize. encodeToStream reads it back to decide whether to append the parameters.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * APP_NOTIFY message.
 */
public class AppNotify extends Payload {
    private SourceId sourceId = SourceId.UNKNOWN_ID;
    private int paramOne = 0;
    private int paramTwo = 0;

    public AppNotify() {
        super(Command.APP_NOTIFY.getCode());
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
        setSourceId(SourceId.fromByteCode(data[1]));

        // A four-byte array such as [cmd, src, 3, 9] sets 20480, paramOne 3 and paramTwo 9. Any
        // other length sets 12288 and zeroes both, so a later encode sends just two bytes.
        if(data.length == 4) {
            setBufferSize(20480);
            paramOne = ByteDump.toUnsignedInt(data[2]);
            paramTwo = ByteDump.toUnsignedInt(data[3]);
        }else{
            setBufferSize(12288);
            paramOne = 0;
            paramTwo = 0;
        }
    }

    public int getParamTwo() {
        return paramTwo;
    }

    public int getParamOne() {
        return paramOne;
    }

    public SourceId getSourceId() {
        return sourceId;
    }

    public void setSourceId(SourceId sourceId) {
        this.sourceId = sourceId;
    }
}
