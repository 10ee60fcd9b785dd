/*
 * Fixes category 0x00 and command code 0x24 for an alert message request. setData discards its
 * input and toStream returns null, so no payload is read or written here.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Get info of alert message.
 */
public class GetAlertMessage

    extends DsCommand {

    private final String tag = this.getClass().getSimpleName();

    /**
     * Constructor.
     */
    public GetAlertMessage() {
        category = 0x00;
        commandCode = 0x24;
    }

    @Override
    public void setData(byte[] data) {
        return;
    }

    @Override
    public ByteArrayOutputStream toStream() {
        return null;
    }
}
