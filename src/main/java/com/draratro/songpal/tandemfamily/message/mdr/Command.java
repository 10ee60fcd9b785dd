/*
 * Maps each one-byte MDR command code to a named constant and the Payload subclass that represents
 * its data. Codes are unique, so fromCode finds at most one match: it scans the constants in
 * declaration order and returns the first whose code equals the given byte. Any byte with no match
 * yields UNKNOWN after a warning. Constants are grouped by feature, and in most groups each
 * request code is followed by its reply at the next value.
 */
package com.draratro.songpal.tandemfamily.message.mdr;

import com.draratro.songpal.tandemfamily.message.mdr.command.GetBatteryLevelParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetCapabilityInfo;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetDeviceInfo;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetEqEbbCapability;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetEqEbbExtendedInfo;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetEqEbbParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetEqEbbStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetNcAsmCapability;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetNcAsmParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetNcAsmStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetSupportFunction;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetUpdateParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetVptCapability;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetVptParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.GetVptStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.NotifyBatteryLevelParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.NotifyEqEbbParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.NotifyEqEbbStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.NotifyNcAsmParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.NotifyNcAsmStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.NotifyUpdateStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.NotifyVptParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.NotifyVptStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetBatteryLevelParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetCapabilityInfo;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetDeviceInfo;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetEqEbbCapability;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetEqEbbExtendedInfo;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetEqEbbParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetEqEbbStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetNcAsmCapability;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetNcAsmParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetNcAsmStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetSupportFunction;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetUpdateParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetVptCapability;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetVptParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.RetVptStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.SetEqEbbParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.SetNcAsmParam;
import com.draratro.songpal.tandemfamily.message.mdr.command.SetUpdateStatus;
import com.draratro.songpal.tandemfamily.message.mdr.command.SetVptParam;
import com.draratro.songpal.util.SpLog;

/**
 * MDR command definitions
 */
public enum Command {

    /**
     * Connection handshake: each GET code is even and its RET reply is the next value, e.g. 0x00
     * then 0x01.
     */
    CONNECT_GET_PROTOCOL_INFO((byte) 0x00, GetProtocolInfo.class),
    CONNECT_RET_PROTOCOL_INFO((byte) 0x01, RetProtocolInfo.class),
    CONNECT_GET_CAPABILITY_INFO((byte) 0x02, GetCapabilityInfo.class),
    CONNECT_RET_CAPABILITY_INFO((byte) 0x03, RetCapabilityInfo.class),
    CONNECT_GET_DEVICE_INFO((byte) 0x04, GetDeviceInfo.class),
    CONNECT_RET_DEVICE_INFO((byte) 0x05, RetDeviceInfo.class),
    CONNECT_GET_SUPPORT_FUNCTION((byte) 0x06, GetSupportFunction.class),
    CONNECT_RET_SUPPORT_FUNCTION((byte) 0x07, RetSupportFunction.class),

    // battery

    BATTERY_GET_PARAM((byte) 0x10, GetBatteryLevelParam.class),
    /**
     * Battery reply 0x11 answers the 0x10 request above; notifications use 0x13.
     */
    BATTERY_RET_PARAM((byte) 0x11, RetBatteryLevelParam.class),
    BATTERY_NTFY_PARAM((byte) 0x13, NotifyBatteryLevelParam.class),

    // update

    UPDT_SET_STATUS((byte) 0x34, SetUpdateStatus.class),
    /**
     * Update status: the set request is 0x34 and status notifications are 0x35; parameters follow
     * as 0x36 get and 0x37 ret.
     */
    UPDT_NTFY_STATUS((byte) 0x35, NotifyUpdateStatus.class),
    UPDT_GET_PARAM((byte) 0x36, GetUpdateParam.class),
    UPDT_RET_PARAM((byte) 0x37, RetUpdateParam.class),

    // VPT

    VPT_GET_CAPABILITY((byte) 0x40, GetVptCapability.class),
    /**
     * The VPT, EQEBB and NC ASM blocks share one layout on their low nibble: 0/1 capability
     * get/ret, 2/3 status get/ret, 5 status notify, 6/7 param get/ret, 8 param set, 9 param
     * notify.
     */
    VPT_RET_CAPABILITY((byte) 0x41, RetVptCapability.class),
    VPT_GET_STATUS((byte) 0x42, GetVptStatus.class),
    VPT_RET_STATUS((byte) 0x43, RetVptStatus.class),
    VPT_NTFY_STATUS((byte) 0x45, NotifyVptStatus.class),
    VPT_GET_PARAM((byte) 0x46, GetVptParam.class),
    VPT_RET_PARAM((byte) 0x47, RetVptParam.class),
    VPT_SET_PARAM((byte) 0x48, SetVptParam.class),
    VPT_NTFY_PARAM((byte) 0x49, NotifyVptParam.class),

    // EQEBB

    EQEBB_GET_CAPABILITY((byte) 0x50, GetEqEbbCapability.class),
    /**
     * Same layout as VPT, shifted to the 0x50 range.
     */
    EQEBB_RET_CAPABILITY((byte) 0x51, RetEqEbbCapability.class),
    EQEBB_GET_STATUS((byte) 0x52, GetEqEbbStatus.class),
    EQEBB_RET_STATUS((byte) 0x53, RetEqEbbStatus.class),
    EQEBB_NTFY_STATUS((byte) 0x55, NotifyEqEbbStatus.class),
    EQEBB_GET_PARAM((byte) 0x56, GetEqEbbParam.class),
    EQEBB_RET_PARAM((byte) 0x57, RetEqEbbParam.class),
    EQEBB_SET_PARAM((byte) 0x58, SetEqEbbParam.class),
    EQEBB_NTFY_PARAM((byte) 0x59, NotifyEqEbbParam.class),
    /**
     * Only EQEBB goes past the shared layout, with extended-info get and ret at 0x5a and 0x5b.
     */
    EQEBB_GET_EXTENDED_INFO((byte) 0x5a, GetEqEbbExtendedInfo.class),
    EQEBB_RET_EXTENDED_INFO((byte) 0x5b, RetEqEbbExtendedInfo.class),

    // NC ASM

    NCASM_GET_CAPABILITY((byte) 0x60, GetNcAsmCapability.class),
    /**
     * Same layout again in the 0x60 range.
     */
    NCASM_RET_CAPABILITY((byte) 0x61, RetNcAsmCapability.class),
    NCASM_GET_STATUS((byte) 0x62, GetNcAsmStatus.class),
    NCASM_RET_STATUS((byte) 0x63, RetNcAsmStatus.class),
    NCASM_NTFY_STATUS((byte) 0x65, NotifyNcAsmStatus.class),
    NCASM_GET_PARAM((byte) 0x66, GetNcAsmParam.class),
    NCASM_RET_PARAM((byte) 0x67, RetNcAsmParam.class),
    NCASM_SET_PARAM((byte) 0x68, SetNcAsmParam.class),
    NCASM_NTFY_PARAM((byte) 0x69, NotifyNcAsmParam.class),

    // placeholder for unknown command
    UNKNOWN((byte) 0xFF, UnknownCommand.class);

    /**
     * Tag used for the unknown-code warning in fromCode.
     */
    private static final String logTag = Command.class.getSimpleName();

    /**
     * Wire byte compared by fromCode; Java bytes are signed, so 0xFF is stored as -1.
     */
    final byte code;

    /**
     * Payload subclass that represents this command's data; the bound limits it to Payload
     * subclasses.
     */
    public final Class<? extends Payload> payloadClass;

    /**
     * Each constant fixes its code and payload class once; both fields are final.
     */
    Command(byte code, Class<? extends Payload> payloadClass) {
        this.code = code;
        this.payloadClass = payloadClass;
    }

    /**
     * Accessor for the wire byte, used by fromCode and by UnknownCommand's constructor.
     */
    public byte getCode() {
        return code;
    }

    /**
     * Linear scan over values(), which returns a fresh array on each call; with 45 constants this
     * stays short.
     */
    public static Command fromCode(byte byteCode) {
        for (Command command: Command.values()) {
            // Compares signed bytes, so an incoming 0xFF equals UNKNOWN's own code and returns
            // UNKNOWN without the warning below.
            if (command.getCode() == byteCode) {
                return command;
            }
        }

        // The byte is logged as a signed decimal, so 0x8A appears as -118.
        SpLog.warn(logTag, "Unknown command byte code; " + byteCode);
        // Never returns null; callers get UNKNOWN, whose payload class ignores its data.
        return UNKNOWN;
    }

}
