/*
 * Carries one chunk of transfer data, where a sequence number, the data length and the bytes
 * themselves follow the command code. decodePayload checks the declared length against the array
 * before copying. setData and setSequenceNumber fill the fields that encodePayload writes.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.util.ByteUtil;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * FW: UpdtTransferData Command
 */
public class UpdtTransferData extends PayloadCommon {

    private int sequenceNumber;

    private byte[] data;

    public UpdtTransferData() {
        super(CommandCommon.UPDT_TRANSFER_DATA.getCode());
    }

    /**
     * data must be set through setData before encoding, or reading data.length throws.
     */
    @Override
    protected ByteArrayOutputStream encodePayload() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(commandCode);

        // sequence number
        ByteUtil.writeInt(os, sequenceNumber);

        // data size
        ByteUtil.writeInt(os, data.length);

        // data
        os.write(data, 0, data.length);
        return os;
    }

    @Override
    public void decodePayload(byte[] response) {

        // Sequence Number (Position 1-4)
        sequenceNumber = ByteDump.readInt(response, 1);

        // Data Size (Position 5-8)
        final int dataSize = ByteDump.readInt(response, 5);
        // Rejects negative sizes and sizes that run past the array end. A 13-byte array allows at
        // most 4 data bytes at positions 9 to 12, so a size of 5 throws.
        if (dataSize < 0 || dataSize > response.length - 9) {
            throw new IllegalArgumentException("Invalid data size: " + dataSize);
        }

        // Data (Position 9-n)
        data = Arrays.copyOfRange(response, 9, 9 + dataSize);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
