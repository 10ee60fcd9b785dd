/*
 * Carries the update status reply as the command code and one UpdateStatus code, starting from
 * INVALID until decodePayload reads byte 1.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateStatus;

import java.io.ByteArrayOutputStream;

/**
 * UpdtRetStatus Command
 */
public class UpdtRetStatus extends PayloadCommon {

    private UpdateStatus status = UpdateStatus.INVALID;

    public UpdtRetStatus() {
        super(CommandCommon.UPDT_RET_STATUS.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodePayload() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(commandCode);
        os.write(status.getCode());
        return os;
    }

    @Override
    public void decodePayload(byte[] response) {
        // Byte 0 is skipped without a check, and an array shorter than two bytes throws.
        this.status = UpdateStatus.fromCode(response[1]);
    }
}
