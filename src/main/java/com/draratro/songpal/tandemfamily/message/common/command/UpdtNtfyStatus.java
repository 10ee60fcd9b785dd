/*
 * Carries an update status notification as the command code plus one UpdateStatus code. The status
 * starts as NOT_READY until decodePayload replaces it from byte 1, and getStatus exposes it.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateStatus;

import java.io.ByteArrayOutputStream;

/**
 * UpdtNtfyStatus Command
 */
public class UpdtNtfyStatus extends PayloadCommon {

    private UpdateStatus status = UpdateStatus.NOT_READY;

    public UpdtNtfyStatus() {
        super(CommandCommon.UPDT_NTFY_STATUS.getCode());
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
        // The response needs at least two bytes, and byte 0 is not compared with the command code.
        this.status = UpdateStatus.fromCode(response[1]);
    }

    public UpdateStatus getStatus() {
        return status;
    }
}
