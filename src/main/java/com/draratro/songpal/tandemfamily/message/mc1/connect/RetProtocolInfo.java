/*
 * Represents the reply that reports a protocol version and the set of supported communication
 * tables. Byte 0 is the command, byte 1 is the fixed initial-sequence function type, bytes 2 to 5
 * are the version, byte 6 is the table count, and one table code per byte follows. Factory.accepts
 * checks every one of these fields. The getters read the same offsets back. createProtocolInfo
 * writes them in that order and runs the result through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.SupportTable;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

public final class RetProtocolInfo extends PayloadMc1 {

    private static final String TAG = "RetProtocolInfo";

    private static final FunctionType SEQUENCE_FUNCTION_TYPE = FunctionType.FIXED_VALUE_FOR_INITIAL_SEQUENCE;

    // Factory クラスからのみ生成可能
    private RetProtocolInfo(byte[] payload) {
        super(payload);
    }

    /**
     * プロトコルバージョンを取得する。
     * @return プロトコルバージョン
     */
    public int getProtocolVersion() {
        byte[] payload = getData();
        final int index = 2;
        // Reads the four bytes at indexes 2 to 5, which createProtocolInfo writes from
        // ByteDump.intToFourBytes(version).
        return ByteDump.readInt(payload, index);
    }

    /**
     * サポートする通信のテーブルを取得する
     * @return サポートする通信のテーブル
     */
    public Set<SupportTable> getSupportTables() {
        byte[] payload = getData();
        Set<SupportTable> set = new HashSet<SupportTable>();
        // The count is read unsigned from index 6, and the codes occupy indexes 7 through 6 plus
        // count. With a count of 3, the loop reads indexes 7, 8 and 9.
        int counter = ByteDump.toUnsignedInt(payload[6]);
        for (int i = 7; i <= 6 + counter; i++) {
            SupportTable table = SupportTable.fromCode(payload[i]);
            // Codes that map to OUT_OF_RANGE are dropped, so only known tables come back. A code
            // repeated in the payload appears once, because the result is a set.
            if (table != SupportTable.OUT_OF_RANGE)
                set.add(table);
        }
        return set;
    }

    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload))
                return false;
            if (payload.length < 7)
                return false;
            // The command byte is compared through LazyHolder, so CommandMc1 is first touched when
            // this check runs rather than when the Factory class loads.
            if (payload[0] != LazyHolder.COMMAND.getCode())
                return false;
            if (payload[1] != SEQUENCE_FUNCTION_TYPE.getCode())
                return false;

            int counter = ByteDump.toUnsignedInt(payload[6]);

            // command, type, バージョン(4バイト), テーブル数 の後にテーブルが続く
            if (payload.length != 7 + counter)
                return false;
            // Any single code without a known table rejects the whole payload, not just that
            // entry.
            for (int i = 7; i <= 6 + counter; i++) {
                SupportTable table = SupportTable.fromCode(payload[i]);
                if (table == SupportTable.OUT_OF_RANGE)
                    return false;
            }
            return true;
        }

        @Override
        public RetProtocolInfo create(byte[] payload) throws TandemException {
            if (!accepts(payload))
                throw new TandemException("invalid payload !", payload);
            return new RetProtocolInfo(payload);
        }

        private static class LazyHolder {
            private static final CommandMc1 COMMAND = CommandMc1.CONNECT_RET_PROTOCOL_INFO;
        }

        public RetProtocolInfo createProtocolInfo(int version, Set<SupportTable> supportTables) {
            // accepts itself allows a count of zero, but this builder refuses to produce one.
            if (supportTables.isEmpty())
                throw new IllegalArgumentException("supportTables is EMPTY !!");
            ByteArrayOutputStream stream = super.createCommandStream(LazyHolder.COMMAND);
            stream.write(SEQUENCE_FUNCTION_TYPE.getCode());
            // The version goes out as four bytes at indexes 2 to 5, the offsets getProtocolVersion
            // reads from.
            stream.write(ByteDump.intToFourBytes(version), 0, 4);
            stream.write(ByteDump.toByte(supportTables.size()));
            // Codes are written in the set's iteration order. Order carries no meaning here,
            // because getSupportTables rebuilds a set.
            for (SupportTable supportTable : supportTables) {
                stream.write(supportTable.getCode());
            }
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error", e);
            }
        }
    }

}
