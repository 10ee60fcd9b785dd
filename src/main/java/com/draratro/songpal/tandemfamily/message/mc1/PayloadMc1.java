/*
 * Base class for MC1 payloads, whose first data byte is the command code; its Factory passes raw
 * bytes to the per-command factory registered in CommandMc1.
 */
package com.draratro.songpal.tandemfamily.message.mc1;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.DataType;
import com.draratro.songpal.tandemfamily.message.TandemData;

import java.io.ByteArrayOutputStream;

public class PayloadMc1 extends TandemData {
    protected PayloadMc1(byte[] data) {
        super(data);
    }

    /**
     * Every MC1 payload reports DATA_MC_NO1 unless a subclass overrides this method.
     */
    public DataType getDataType() {
        return DataType.DATA_MC_NO1;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException on empty data; Factory.create rejects empty arrays
     * before dispatching.
     */
    public final byte getCommandByte() {
        return getData()[0];
    }


    public static class Factory implements TandemDataFactory {
        @Override
        public boolean accepts(byte[] data) {
            return data.length > 0;
        }

        @Override
        public PayloadMc1 create(byte[] data) throws TandemException {
            if (accepts(data)) {
                CommandMc1 command = CommandMc1.fromCode(data[0]);
                // delegate to the factory registered for the leading command byte
                return command.factory.create(data);
            } else {
                // Empty input is rejected here, with the data attached to the exception.
                throw new TandemException("invalid payload", data);
            }
        }

        public ByteArrayOutputStream createCommandStream(CommandMc1 command) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(command.getCode());
            return payload;
        }
    }
}
