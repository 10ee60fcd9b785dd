/*
 * Dictionary of command codes for the common message layer; each constant pairs a command byte
 * with the PayloadCommon subclass that represents it. fromCode scans all constants linearly and,
 * for a code it cannot find, logs a warning and returns UNKNOWN, whose payload class is
 * UnknownCommandCommon. Connection commands use 0x00 and 0x01 and update commands start at 0x10.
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

/**
 * {@link MessageFrameCommon} コマンド辞書
 *
 */
public enum CommandCommon {

    CONNECT_GET_PROTOCOL_INFO((byte) 0x00, ConnectGetProtocolInfo.class),
    CONNECT_RET_PROTOCOL_INFO((byte) 0x01, ConnectRetProtocolInfo.class),

    UPDT_GET_PARAM((byte) 0x10, UpdtGetParam.class),
    UPDT_RET_PARAM((byte) 0x11, UpdtRetParam.class),
    UPDT_SET_COMMAND((byte) 0x12, UpdtSetCommand.class),
    UPDT_RET_COMMAND((byte) 0x13, UpdtRetCommand.class),
    UPDT_GET_STATUS((byte) 0x14, UpdtGetStatus.class),
    UPDT_RET_STATUS((byte) 0x15, UpdtRetStatus.class),
    UPDT_NTFY_STATUS((byte) 0x16, UpdtNtfyStatus.class),
    UPDT_TRANSFER_DATA((byte) 0x17, UpdtTransferData.class),
    UPDT_NTFY_MESSAGE((byte) 0x1f, UpdtNtfyMessage.class),

    /**
     * Since fromCode matches 0xff like any other code, a literal 0xff byte returns UNKNOWN without
     * logging a warning.
     */
    UNKNOWN((byte) 0xff, UnknownCommandCommon.class);

    private static final String tag = CommandCommon.class.getSimpleName();

    /**
     * Package-private, so code in this package reads it directly; getCode exposes it elsewhere.
     */
    final byte code;

    public final Class<? extends PayloadCommon> payloadClass;

    CommandCommon(final byte code, final Class<? extends PayloadCommon> payloadClass) {
        this.code = code;
        this.payloadClass = payloadClass;
    }

    public static CommandCommon fromCode(final byte code) {
        for (final CommandCommon command : values()) {
            if (command.code == code) {
                return command;
            }
        }

        // The byte is logged as signed decimal, so 0xa0 appears as -96.
        SpLog.warn(tag, "Unknown command byte code: " + code);
        return UNKNOWN;
    }

    public byte getCode() {
        return code;
    }
}
