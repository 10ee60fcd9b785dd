/*
 * Models the reply listing which function types a device supports. Byte 0 is the command, byte 1
 * must be the initial-sequence function type, byte 2 is the entry count, and one function-type
 * code per byte follows. Factory.accepts requires at least two entries and rejects the
 * initial-sequence type or UNKNOWN among them. getFunctionTypes decodes the entries in payload
 * order. createSupportFunction encodes a list and validates it through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class RetSupportFunction extends PayloadMc1 {

    private static final String TAG = "RetSupportFunction";

    private static final FunctionType INITIAL_SEQUENCE_TYPE = FunctionType.FIXED_VALUE_FOR_INITIAL_SEQUENCE;
    /**
     * These two types may appear only as the fixed marker at index 1, never as a listed entry.
     * UNSUPPORTED_TYPES is a read-only view over them that both accepts and the builder consult.
     */
    private static final FunctionType[] FIXED_TYPES = {
            INITIAL_SEQUENCE_TYPE,
            FunctionType.UNKNOWN,
    };
    private static final List<FunctionType> UNSUPPORTED_TYPES = Collections.unmodifiableList(Arrays.asList(FIXED_TYPES));

    // Factory クラスからのみ生成可能
    private RetSupportFunction(byte[] payload) {
        super(payload);
    }

    /**
     * サポートする機能を返す。
     * @return サポートする機能
     */
    public List<FunctionType> getFunctionTypes() {
        // Returns a new list on each call, in payload order. Duplicate codes stay duplicated,
        // since nothing filters them here.
        ArrayList<FunctionType> functionTypes = new ArrayList<FunctionType>();
        byte[] payload = getData();
        int numFunctions = ByteDump.toUnsignedInt(payload[2]);
        // Entries sit at indexes 3 through count plus 2. With a count of 4, the loop reads indexes
        // 3 to 6.
        for (int i = 3; i < numFunctions + 3; i++) {
            final FunctionType type = FunctionType.fromCode(payload[i]);
            functionTypes.add(type);
        }
        return functionTypes;
    }

    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload))
                return false;
            // A length of 3 or less leaves no room for the type, the count and an entry after the
            // command.
            if (payload.length <= 3)
                return false;
            if (payload[0] != LazyHolder.COMMAND.getCode())
                return false;
            FunctionType type = FunctionType.fromCode(payload[1]);
            if (type != INITIAL_SEQUENCE_TYPE)
                return false;
            int tableSize = ByteDump.toUnsignedInt(payload[2]);
            if (tableSize <= 1)
                // 2つ以上サポートしている前提
                return false;
            // The count must match the trailing bytes exactly. A count of 2 requires a 5-byte
            // payload.
            if (payload.length != 3 + tableSize)
                return false;
            for (int i = 3; i < 3 + tableSize; i++) {
                FunctionType functionType = FunctionType.fromCode(payload[i]);
                // An entry that decodes to either fixed type rejects the whole payload.
                if (UNSUPPORTED_TYPES.contains(functionType))
                    return false;
            }
            return true;
        }

        @Override
        public RetSupportFunction create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                SpLog.warn(TAG, "invalid payload !");
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSupportFunction(payload);
        }

        private static class LazyHolder {
            private static final CommandMc1 COMMAND = CommandMc1.CONNECT_RET_SUPPORT_FUNCTION;
        }

        /**
         * The guards here catch an empty list and the two reserved types. A one-element list
         * passes them but fails the count check in accepts, and it surfaces as an
         * IllegalArgumentException from the catch below.
         */
        public RetSupportFunction createSupportFunction(List<FunctionType> types) {
            if (types.isEmpty())
                throw new IllegalArgumentException("types is EMPTY !");
            for (FunctionType unsupportedType : UNSUPPORTED_TYPES) {
                if (types.contains(unsupportedType))
                    throw new IllegalArgumentException("Include unexpected FunctionType in types !");
            }
            ByteArrayOutputStream stream = super.createCommandStream(LazyHolder.COMMAND);
            stream.write(INITIAL_SEQUENCE_TYPE.getCode());
            // The list size goes out as a single byte, followed by each code in list order.
            stream.write(ByteDump.toByte(types.size()));
            for (FunctionType type : types) {
                stream.write(type.getCode());
            }
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

}
