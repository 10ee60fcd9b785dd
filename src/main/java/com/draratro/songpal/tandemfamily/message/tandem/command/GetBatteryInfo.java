/*
 * Battery information request that encodes to the command code alone. decode reads nothing, and
 * the constructor sets a buffer size of 10240 + 10240 + 256 + 16 = 20752.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

/**
 * The command payload of GET_BATTERY_INFO.
 */
public class GetBatteryInfo extends Payload{

    /**
     * Constructor.
     */
    public GetBatteryInfo() {
        super(Command.GET_BATTERY_IFNO.getCode());
        setBufferSize(10240 + 10240 + 256 + 16);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(commandCode);
        return data;
    }

    @Override
    public void decode(byte[] data) {
    }
}
