/*
 * Enumerates the message commands, each pairing a one-byte wire code with the Payload subclass
 * that carries its body. fromCode turns a received byte back into a constant and falls back to
 * UNKNOWN. Callers can use payloadClass to pick the payload type for a decoded command.
 */
package com.draratro.songpal.tandemfamily.message.common;

import com.draratro.songpal.tandemfamily.message.common.command.ConnectGetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.common.command.ConnectRetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtGetParam;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtGetStatus;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtNtfyMessage;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtNtfyStatus;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtRetCommand;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtRetParam;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtRetStatus;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtSetCommand;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtTransferData;
import com.draratro.songpal.util.SpLog;

public enum Command {

    // Connect
    CONNECT_GET_PROTOCOL_INFO ((byte) 0x00, ConnectGetProtocolInfo.class),
    CONNECT_RET_PROTOCOL_INFO ((byte) 0x01, ConnectRetProtocolInfo.class),

    // Update
    UPDT_GET_PARAM ((byte) 0x10, UpdtGetParam.class),
    UPDT_RET_PARAM ((byte) 0x11, UpdtRetParam.class),
    UPDT_SET_COMMAND ((byte) 0x12, UpdtSetCommand.class),
    UPDT_RET_COMMAND ((byte) 0x13, UpdtRetCommand.class),
    UPDT_GET_STATUS ((byte) 0x14, UpdtGetStatus.class),
    UPDT_RET_STATUS ((byte) 0x15, UpdtRetStatus.class),
    UPDT_NTFY_STATUS ((byte) 0x16, UpdtNtfyStatus.class),
    UPDT_TRANSFER_DATA ((byte) 0x17, UpdtTransferData.class),

    UPDT_NTFY_MESSAGE ((byte) 0x1F, UpdtNtfyMessage.class),

    /**
     * Catch-all that fromCode returns for unlisted codes. Its own code 0xFF casts to the byte -1,
     * so a received 0xFF matches here directly and nothing is logged.
     */
    UNKNOWN ((byte) 0xFF, UnknownCommand.class);

    private static final String TAG = Command.class.getSimpleName();

    final byte code;
    public final Class<? extends Payload> payloadClass;

    Command(final byte code, Class<? extends Payload> payloadClass) {
        this.code = code;
        this.payloadClass = payloadClass;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order and returns the first constant with an equal code; the
     * codes are distinct, so at most one can match. A miss logs the code as a signed decimal, so
     * 0x20 prints as 32 and 0x80 as -128.
     */
    public static Command fromCode(final byte code) {
        for (Command command : Command.values()) {
            if (command.code == code) {
                return command;
            }
        }
        SpLog.debug(TAG, "Unknown command byte code: "+code);
        return UNKNOWN;
    }
}
