/*
 * Carries a list of key operations: the command code, a count byte, then one code per operation.
 * decode clears and refills the list from the payload. encodeToStream writes the stored count and
 * then every operation in the list.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SxmKeyOperation;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SxmKeyInfo extends Payload {
    private List<SxmKeyOperation> operations;
    /**
     * Sent as its own byte ahead of the codes. Only decode sets it, so after a successful decode
     * it equals the list size.
     */
    private int count;

    public SxmKeyInfo() {
        super(Command.SXM_KEY_INFO.getCode());
        this.operations = new ArrayList<>();
        this.operations.clear();
        this.count = 0;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        // write keeps the low eight bits of count, matching decode's unsigned read of 0–255.
        outputStream.write(this.count);
        for (SxmKeyOperation operation : this.operations) {
            outputStream.write(operation.getCode());
        }
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        // Byte 1 holds the number of operation codes, which start at index 2. The payload needs
        // count + 2 bytes.
        this.operations.clear();
        this.count = ByteDump.toUnsignedInt(payload[1]);
        for (int i = 0; i < this.count; i++) {
            this.operations.add(SxmKeyOperation.fromCode(payload[i + 2]));
        }
    }

    public List<SxmKeyOperation> getOperations() {
        // Returns the field itself, not a copy, so the caller sees the list that the next decode
        // clears and refills.
        return this.operations;
    }
}
