/*
 * Carries one area code. decode keeps a full copy of the received bytes and reads the code from
 * index 1, and encodeToStream writes the command code followed by that area code, which is NO_USE
 * until something sets it.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.AreaInfo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ConnectAreaInfo extends Payload {

    private byte[] data;
    AreaInfo areaInfo = AreaInfo.NO_USE;

    public ConnectAreaInfo() {
        super(Command.CONNECT_AREA_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(commandCode);
        byteArrayOutputStream.write(areaInfo.getCode());
        return byteArrayOutputStream;
    }

    @Override
    public void decode(byte[] arg) {
        // The copy keeps getData's result from changing if the caller later reuses arg.
        data = Arrays.copyOf(arg, arg.length);
        parseAreaInfo(arg);
    }

    /**
     * Returns the stored array without copying, or null if decode has not run.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Reads only arg[1], so it needs at least two bytes, and it can be called on its own without
     * changing data.
     */
    public void parseAreaInfo(byte[] arg) {
        areaInfo = AreaInfo.fromCode(arg[1]);
    }
}
