/*
 * Carries the protocol info reply. encodePayload lays out the command code, the info type and a
 * 16-bit info value in four bytes, and decodePayload reads the same positions back into the fields
 * the getters expose.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.param.ProtocolInfoType;
import com.draratro.songpal.tandemfamily.message.util.ByteUtil;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * ConnectRetProtocolInfo Command
 */
public class ConnectRetProtocolInfo extends PayloadCommon {

    private ProtocolInfoType infoType = ProtocolInfoType.FIXED_VALUE;

    /**
     * Held as an int so that an unsigned 16-bit value from 0 to 65535 fits with no sign handling.
     */
    private int infoValue;

    public ConnectRetProtocolInfo() {

        super(CommandCommon.CONNECT_RET_PROTOCOL_INFO.getCode());

    }

    @Override
    protected ByteArrayOutputStream encodePayload() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // Set Position0: Command ID
        os.write(commandCode);

        // Set Position1: Protocol Info
        os.write(infoType.getCode());

        // Set Position2-3: Info value
        ByteUtil.writeUnsignedShort(os, infoValue);

        return os;
    }

    @Override
    public void decodePayload(byte[] response) {
        this.infoType = ProtocolInfoType.fromCode(response[1]);

        // The response needs at least four bytes. Positions 2 and 3 are joined into one unsigned
        // value, which matches what encodePayload writes there.
        this.infoValue = ByteDump.toUnsignedInt16(response[2], response[3]);
    }

    public ProtocolInfoType getInfoType() {
        return infoType;
    }

    public int getInfoValue() {
        return infoValue;
    }

}
