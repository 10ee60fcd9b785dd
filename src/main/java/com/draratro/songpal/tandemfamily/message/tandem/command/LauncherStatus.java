/*
 * Holds a screen status and a detail status and sends them as the two bytes after the
 * LAUNCHER_STATUS command code. The setters change what the next encode writes, and decode reads
 * the same two positions back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.ScreenDetailStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.ScreenStatus;

import java.io.ByteArrayOutputStream;

/**
 * The command payload of LAUNCHER_STATUS.
 */
public class LauncherStatus extends Payload{
    private ScreenStatus screenStatus;
    private ScreenDetailStatus screenDetailStatus;

    {
        //Default values
        screenStatus = ScreenStatus.OFF;
        // Encoding before any setter or decode has run writes these two codes.
        screenDetailStatus = ScreenDetailStatus.BT_CONNECTION;
    }

    /**
     * Constructor.
     */
    public LauncherStatus() {
        super(Command.LAUNCHER_STATUS.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(commandCode);

        // Screen status goes to index 1 and the detail to index 2, matching the positions decode
        // reads.
        data.write(this.screenStatus.getCode());
        data.write(this.screenDetailStatus.getCode());

        return data;
    }

    @Override
    public void decode(byte[] data) {
        // Reads indices 1 and 2, so the payload must have at least three bytes.
        this.screenStatus = ScreenStatus.fromCode(data[1]);
        this.screenDetailStatus = ScreenDetailStatus.fromCode(data[2]);
    }

    public void setScreenDetailStatus(ScreenDetailStatus detailStatus) {
        this.screenDetailStatus = detailStatus;
    }
    public void setScreenStatus(ScreenStatus status) {
        this.screenStatus = status;
    }
}
