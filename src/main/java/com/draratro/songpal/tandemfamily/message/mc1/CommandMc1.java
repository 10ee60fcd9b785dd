/*
 * Each constant pairs an MC1 command code, the first payload byte, with a factory that builds the
 * matching payload object. PayloadMc1.Factory.create reads byte 0, passes it to fromCode and hands
 * the whole array to the factory of the constant it gets back, so adding a command means adding a
 * constant here with a distinct code. Each constant creates its own factory instance once, when
 * the enum class is initialised. Codes without a constant resolve to UNKNOWN, whose factory wraps
 * the raw bytes in an UnknownCommandMc1.
 */
package com.draratro.songpal.tandemfamily.message.mc1;

import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.GetConciergeEciaCapability;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.GetConciergeEciaParam;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.NtfyConciergeEciaParam;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.NtfyConciergeEciaStatus;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.RetConciergeEciaCapability;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.RetConciergeEciaParam;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.SetConciergeEciaStatus;
import com.draratro.songpal.tandemfamily.message.mc1.common.GetCommonParam;
import com.draratro.songpal.tandemfamily.message.mc1.common.RetCommonParam;
import com.draratro.songpal.tandemfamily.message.mc1.connect.GetCapabilityInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.GetDeviceInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.GetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.GetSupportFunction;
import com.draratro.songpal.tandemfamily.message.mc1.connect.NtfyExtParam;
import com.draratro.songpal.tandemfamily.message.mc1.connect.NtfyMobileInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetCapabilityInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetSupportFunction;
import com.draratro.songpal.tandemfamily.message.mc1.connect.SetExtParam;
import com.draratro.songpal.tandemfamily.message.mc1.connect.SetMobileInfo;
import com.draratro.songpal.tandemfamily.message.mc1.lea.GetLeaCapability;
import com.draratro.songpal.tandemfamily.message.mc1.lea.RetLeaCapability;
import com.draratro.songpal.tandemfamily.message.mc1.power.GetPowerStatus;
import com.draratro.songpal.tandemfamily.message.mc1.power.NtfyPowerParam;
import com.draratro.songpal.tandemfamily.message.mc1.power.NtfyPowerStatus;
import com.draratro.songpal.tandemfamily.message.mc1.power.RetPowerStatus;
import com.draratro.songpal.tandemfamily.message.mc1.power.SetPowerParam;
import com.draratro.songpal.tandemfamily.message.mc1.settings.capability.GetSettingsCapability;
import com.draratro.songpal.tandemfamily.message.mc1.settings.capability.RetSettingsCapability;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.GetSettingsParam;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.NtfySettingsParam;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.RetSettingsParam;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.SetSettingsParam;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.GetSettingsStatus;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.NtfySettingsStatus;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.RetSettingsStatus;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.GetSrcChangeCapability;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.GetSrcChangeParam;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.NtfySrcChangeParam;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.RetSrcChangeCapability;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.RetSrcChangeParam;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.SetSrcChangeParam;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.GetVolmuteCapability;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.GetVolmuteParam;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.NtfyVolmuteParam;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapability;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteParam;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.SetVolmuteParam;

public enum CommandMc1 {
    /**
     * Codes are grouped by high nibble: 0x0_ connect, 0x1_ common, 0x2_ source change, 0x3_
     * settings, 0xc_ power, 0xd_ volume and mute, 0xe_ CNCRGECIA and 0xf_ LEA.
     */
    CONNECT_GET_PROTOCOL_INFO((byte) 0x00, new GetProtocolInfo.Factory()),

    /**
     * A request and its reply sit on adjacent codes, with the reply one above, as with
     * GET_PROTOCOL_INFO at 0x00 and RET_PROTOCOL_INFO at 0x01.
     */
    CONNECT_RET_PROTOCOL_INFO((byte) 0x01, new RetProtocolInfo.Factory()),

    CONNECT_GET_CAPABILITY_INFO((byte) 0x02, new GetCapabilityInfo.Factory()),

    CONNECT_RET_CAPABILITY_INFO((byte) 0x03, new RetCapabilityInfo.Factory()),

    CONNECT_GET_DEVICE_INFO((byte) 0x04, new GetDeviceInfo.Factory()),

    CONNECT_RET_DEVICE_IFNO((byte) 0x05, new RetDeviceInfo.Factory()),

    CONNECT_GET_SUPPORT_FUNCTION((byte) 0x06, new GetSupportFunction.Factory()),

    CONNECT_RET_SUPPORT_FUNCTION((byte) 0x07, new RetSupportFunction.Factory()),

    /**
     * A set code is likewise followed by its notify code one higher, as with SET_MOBILE_INFO at
     * 0x08 and NTFY_MOBILE_INFO at 0x09.
     */
    CONNECT_SET_MOBILE_INFO((byte) 0x08, new SetMobileInfo.Factory()),

    CONNECT_NTFY_MOBILE_INFO((byte) 0x09, new NtfyMobileInfo.Factory()),

    /**
     * Codes 0x0a and 0x0b have no constant, so fromCode maps them to UNKNOWN.
     */
    CONNECT_SET_EXT_PARAM((byte) 0x0c, new SetExtParam.Factory()),

    CONNECT_NTFY_EXT_PARAM((byte) 0x0d, new NtfyExtParam.Factory()),

    COMMON_GET_PARAM((byte) 0x16, new GetCommonParam.Factory()),

    COMMON_RET_PARAM((byte) 0x17, new RetCommonParam.Factory()),

    /**
     * In the source change group, 0x22 to 0x25 have no constant; only the capability pair and the
     * param get, ret, set and notify codes decode to their own payload types.
     */
    SRC_CHANGE_GET_CAPABILITY((byte) 0x20, new GetSrcChangeCapability.Factory()),

    SRC_CHANGE_RET_CAPABILITY((byte) 0x21, new RetSrcChangeCapability.Factory()),

    SRC_CHANGE_GET_PARAM((byte) 0x26, new GetSrcChangeParam.Factory()),

    SRC_CHANGE_RET_PARAM((byte) 0x27, new RetSrcChangeParam.Factory()),

    SRC_CHANGE_SET_PARAM((byte) 0x28, new SetSrcChangeParam.Factory()),

    SRC_CHANGE_NTFY_PARAM((byte) 0x29, new NtfySrcChangeParam.Factory()),

    SETTINGS_GET_CAPABILITY((byte) 0x30, new GetSettingsCapability.Factory()),

    SETTINGS_RET_CAPABILITY((byte) 0x31, new RetSettingsCapability.Factory()),

    SETTINGS_GET_STATUS((byte) 0x32, new GetSettingsStatus.Factory()),

    SETTINGS_RET_STATUS((byte) 0x33, new RetSettingsStatus.Factory()),

    /**
     * 0x34 is not listed, so fromCode((byte) 0x34) returns UNKNOWN, while 0x35 decodes as
     * SETTINGS_NTFY_STATUS.
     */
    SETTINGS_NTFY_STATUS((byte) 0x35, new NtfySettingsStatus.Factory()),

    SETTINGS_GET_PARAM((byte) 0x36, new GetSettingsParam.Factory()),

    SETTINGS_RET_PARAM((byte) 0x37, new RetSettingsParam.Factory()),

    SETTINGS_SET_PARAM((byte) 0x38, new SetSettingsParam.Factory()),

    SETTINGS_NTFY_PARAM((byte) 0x39, new NtfySettingsParam.Factory()),

    /**
     * From here on, codes exceed 0x7f and are stored as negative bytes: (byte) 0xc2 is -62, and a
     * raw -62 read from data[0] compares equal in fromCode without masking.
     */
    POWER_GET_STATUS((byte) 0xc2, new GetPowerStatus.Factory()),

    POWER_RET_STATUS((byte) 0xc3, new RetPowerStatus.Factory()),

    POWER_NTFY_STATUS((byte) 0xc5, new NtfyPowerStatus.Factory()),

    POWER_SET_PARAM((byte) 0xc8, new SetPowerParam.Factory()),

    POWER_NTFY_PARAM((byte) 0xc9, new NtfyPowerParam.Factory()),

    VOLMUTE_GET_CAPABILITY((byte) 0xd0, new GetVolmuteCapability.Factory()),

    VOLMUTE_RET_CAPABILITY((byte) 0xd1, new RetVolmuteCapability.Factory()),

    VOLMUTE_GET_PARAM((byte) 0xd6, new GetVolmuteParam.Factory()),

    VOLMUTE_RET_PARAM((byte) 0xd7, new RetVolmuteParam.Factory()),

    VOLMUTE_SET_PARAM((byte) 0xd8, new SetVolmuteParam.Factory()),

    VOLMUTE_NTFY_PARAM((byte) 0xd9, new NtfyVolmuteParam.Factory()),

    CNCRGECIA_GET_CAPABILITY((byte) 0xe0, new GetConciergeEciaCapability.Factory()),

    CNCRGECIA_RET_CAPABILITY((byte) 0xe1, new RetConciergeEciaCapability.Factory()),

    /**
     * This group has no ret code for status: set status is 0xe4 and its notify is 0xe5, while
     * param uses 0xe6 for get, 0xe7 for ret and 0xe9 for notify.
     */
    CNCRGECIA_SET_STATUS((byte) 0xe4, new SetConciergeEciaStatus.Factory()),

    CNCRGECIA_NTFY_STATUS((byte) 0xe5, new NtfyConciergeEciaStatus.Factory()),

    CNCRGECIA_GET_PARAM((byte) 0xe6, new GetConciergeEciaParam.Factory()),

    CNCRGECIA_RET_PARAM((byte) 0xe7, new RetConciergeEciaParam.Factory()),

    CNCRGECIA_NTFY_PARAM((byte) 0xe9, new NtfyConciergeEciaParam.Factory()),

    LEA_GET_CAPABILITY((byte) 0xf0, new GetLeaCapability.Factory()),

    LEA_RET_CAPABILITY((byte) 0xf1, new RetLeaCapability.Factory()),

    /**
     * UNKNOWN owns 0xff and is also the fallback of fromCode, so a leading 0xff and any unlisted
     * byte both decode through UnknownCommandMc1.Factory.
     */
    UNKNOWN((byte) 0xff, new UnknownCommandMc1.Factory()),
    ;

    /**
     * Package-private, so classes in this package can read the code directly as well as through
     * getCode; codes must stay unique, because fromCode returns the first match.
     */
    final byte code;

    /**
     * Callers dispatch through command.factory.create, and every lookup of this constant shares
     * the same factory instance.
     */
    public final PayloadMc1.Factory factory;

    CommandMc1(byte code, PayloadMc1.Factory factory) {
        this.code = code;
        this.factory = factory;
    }

    public byte getCode() {
        return code;
    }

    /**
     * A linear scan over values(), which returns a fresh array on each call; the result is never
     * null, because an unmatched code falls back to UNKNOWN.
     */
    public static CommandMc1 fromCode(final byte code) {
        for (CommandMc1 command : CommandMc1.values()) {
            if (command.code == code) {
                return command;
            }
        }
        return UNKNOWN;
    }
}
