/*
 * Lists the available tuner key operations as the command code, a count byte, then one byte per
 * operation. decode rebuilds the list from a payload, and getOperations returns that same list
 * object.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TunerKeyInfo extends Payload {

    private List<TunerKeyOperation> operations = new ArrayList<TunerKeyOperation>();
    private int count;

    public TunerKeyInfo() {
        super(Command.TUNER_KEY_INFO.getCode());

        this.operations.clear();
        this.count = 0;

    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(commandCode);
        // This writes the stored count, not operations.size(); the two match only while decode
        // alone fills the list.
        bytes.write(count);
        for (TunerKeyOperation operation : operations) {
            bytes.write(operation.getCode());
        }
        return bytes;
    }

    @Override
    public void decode(byte[] payload) {
        this.operations.clear();

        // The count is clamped to the bytes left after the two header bytes, so a count of 5 in a
        // 4-byte payload reads 2 operations and stores 2.
        this.count = Math.min(ByteDump.toUnsignedInt(payload[1]), payload.length - 2);
        for (int i = 0; i < count; i++) {
            operations.add(TunerKeyOperation.fromCode(payload[i+2]));
        }
    }

    public List<TunerKeyOperation> getOperations() {
        return operations;
    }

}
