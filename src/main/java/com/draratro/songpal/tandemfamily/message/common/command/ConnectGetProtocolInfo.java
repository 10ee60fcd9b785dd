/*
 * Builds and reads the two-byte protocol info request, where byte 0 is the command code and byte 1
 * is the requested info type, which defaults to FIXED_VALUE.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.param.ProtocolInfoType;

import java.io.ByteArrayOutputStream;

/**
 * ConnectGetProtocolInfo Command
 */
public class ConnectGetProtocolInfo extends PayloadCommon {

    private ProtocolInfoType protocolInfoType = ProtocolInfoType.FIXED_VALUE;

    public ConnectGetProtocolInfo() {
        super(CommandCommon.CONNECT_GET_PROTOCOL_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodePayload() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(commandCode);
        os.write(protocolInfoType.getCode());
        return os;
    }

    @Override
    public void decodePayload(byte[] response) {
        // Byte 0 is skipped without being checked against the command code, and only the type at
        // byte 1 is kept. A response shorter than two bytes makes the array access throw.
        this.protocolInfoType = ProtocolInfoType.fromCode(response[1]);
    }
}
