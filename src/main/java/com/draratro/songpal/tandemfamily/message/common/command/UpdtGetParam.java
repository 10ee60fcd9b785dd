/*
 * Requests one update parameter. The payload is the command code followed by the code of the
 * parameter type given to the constructor, and decoding restores that type from byte 1.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateParamType;

import java.io.ByteArrayOutputStream;

/**
 * UpdtGetParam Command
 */
public class UpdtGetParam extends PayloadCommon {

    private UpdateParamType paramType;

    public UpdtGetParam(UpdateParamType paramType) {
        super(CommandCommon.UPDT_GET_PARAM.getCode());
        this.paramType = paramType;
    }

    @Override
    protected ByteArrayOutputStream encodePayload() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(commandCode);
        // paramType must not be null when encoding, since its code is read here to fill byte 1.
        os.write(paramType.getCode());
        return os;
    }

    @Override
    public void decodePayload(byte[] response) {
        this.paramType = UpdateParamType.fromCode(response[1]);
    }
}
