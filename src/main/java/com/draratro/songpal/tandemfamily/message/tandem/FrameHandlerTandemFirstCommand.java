/*
 * Callback contract with one method that receives a ConnectReq, its DataType and a table id byte.
 */
package com.draratro.songpal.tandemfamily.message.tandem;

import com.draratro.songpal.tandemfamily.message.DataType;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;

/**
 * Handler for the first command
 */

public interface FrameHandlerTandemFirstCommand {
    void handleFirstCommand(final ConnectReq cmd, final DataType type, final byte tableId);
}
