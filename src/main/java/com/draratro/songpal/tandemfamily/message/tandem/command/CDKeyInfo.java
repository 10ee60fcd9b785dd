/*
 * Holds the list of CD key operations for CD_KEY_INFO: a count byte followed by one code per
 * operation, each translated through CDKeyOperation in the ACC_TO_APP direction. decode rebuilds
 * the list and the count from the payload, and encodeToStream writes the stored count and then
 * every list entry.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.KeyDirection;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * CD_KEY_INFO
 *
 */
public class CDKeyInfo extends Payload {

    private List<CDKeyOperation> operations = new ArrayList<CDKeyOperation>(); // [2-*]
    /**
     * Kept apart from the list and set only by decode; encodeToStream writes this value, not
     * operations.size(), so entries added through getOperations are encoded without changing the
     * count byte.
     */
    private int count;

    public CDKeyInfo() {
        super(Command.CD_KEY_INFO.getCode());
        operations.clear();
        count = 0;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // [0] Command Code
        os.write(commandCode);

        // [1] Operation Count
        os.write(count);

        // [2-N] Operation
        for (CDKeyOperation operation : operations) {
            os.write(operation.getCode(KeyDirection.ACC_TO_APP));
        }

        return os;
    }

    @Override
    public void decode(byte[] payload) {
        // Cleared first so that decoding twice replaces the list instead of appending to it.
        operations.clear();
        // Read unsigned, so the count can be 0 to 255; the payload must then hold 2 + count bytes.
        // For example, a count of 3 reads the codes at [2], [3] and [4].
        count = ByteDump.toUnsignedInt(payload[1]);// [1] Operation Count
        for (int i = 0; i < count; i++) {
            // [2-N] Operation
            operations.add(CDKeyOperation.fromCode(payload[i + 2], KeyDirection.ACC_TO_APP));
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in the next encode.
     */
    public List<CDKeyOperation> getOperations() {
        return operations;
    }

}
