/*
 * Builds the two-byte APP_GET_CURRENT_INFO payload, a command byte then infoType, and decode reads
 * infoType back unsigned from byte 1. The constructor fixes the buffer size at 20480.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * APP_GET_CURRENT_INFO command.
 */

public class AppGetCurrentInfo extends Payload {
    private int infoType = 0;

    public AppGetCurrentInfo() {
        super(Command.APP_GET_CURRENT_INFO.getCode());
        setBufferSize(20480);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandCode);
        // Only the low byte is sent, so an infoType of 300 goes out as 44.
        baos.write((byte) (infoType & 0xff));
        return baos;
    }

    @Override
    public void decode(byte[] data) {
        infoType = ByteDump.toUnsignedInt(data[1]);
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }
}
