/*
 * Receives what MessageParser decodes from frames: tandem ACK numbers, tandem data with its
 * sequence number, and DSappli commands.
 */
package com.draratro.songpal.dsappli;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.tandem.Payload;

public interface CommandHandler {
    void onTandemAck(byte sequenceNumber);
    void onTandemReceive(byte sequenceNumber, Payload payload);
    void onReceive(DsCommand command);
}
