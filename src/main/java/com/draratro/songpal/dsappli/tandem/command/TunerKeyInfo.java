/*
 * Models a key info message: the command code, a count byte, then one TunerKeyOperation code for
 * each entry. parse rebuilds the list from the input, and serializeBody writes it back in the same
 * order.
 */
package com.draratro.songpal.dsappli.tandem.command;

import com.draratro.songpal.dsappli.tandem.Command;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TunerKeyInfo extends Payload {

    private int count;
    private List<TunerKeyOperation> operations = new ArrayList<>();

    public TunerKeyInfo() {
        super(Command.TUNER_KEY_INFO.getCode());

        operations.clear();
        count = 0;
    }

    @Override
    protected ByteArrayOutputStream serializeBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(commandCode);

        // Writes the count field, not the list size; after parse the two agree. write(int) keeps
        // only the low 8 bits.
        body.write(count);
        for (TunerKeyOperation op : operations) {
            body.write(op.getCode());
        }

        return body;
    }

    @Override
    public void parse(byte[] bytes) {
        operations.clear();
        // The count is capped at the bytes after the 2-byte header. A 5-byte array that declares 4
        // operations yields min(4, 3) = 3.
        count = Math.min(ByteDump.toUnsignedInt(bytes[1]), Math.max(0, bytes.length - 2));
        for (int i = 0; i < count; i++) {
            operations.add(TunerKeyOperation.fromCode(bytes[i + 2]));
        }
    }

    public List<TunerKeyOperation> getOperations() {
        return operations;
    }

}
