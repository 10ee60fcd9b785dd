/*
 * Maps each one-byte tandem command code to an enum constant and the Payload subclass that carries
 * that command's data. Each constant holds a fixed code and payloadClass set once by the
 * constructor, and there is no mutable state. fromCode turns a received byte into a constant by
 * scanning values() in declaration order and returning the first match. A byte with no match is
 * logged and resolved to UNKNOWN, so callers never get null. Because the scan stops at the first
 * match, declaration order only matters for codes that repeat, and 0xFF is the one code used more
 * than once.
 */
package com.draratro.songpal.tandemfamily.message.tandem;

import com.draratro.songpal.tandemfamily.message.tandem.command.AppBookReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppGetCurrentInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppGetCurrentMeta;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppMessageReply;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppMessageReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppNotify;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppPluginInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppRetCurrentInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppSrchReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCountInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCountReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseListingItem;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseListingReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseNotify;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaGetParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaGetStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaName;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyExtendedParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaPlayTime;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaRetParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaRetStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaSetExtendedParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaSetParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaSetStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaTrackChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtpKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtpMessage;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtpName;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtpStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDName;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDPlayModeInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDPlayTime;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDSetPlayMode;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDTrackChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectAreaInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCDInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectClockInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCommonInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCommunicateInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectFeatureInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectGeneralInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectInitialLink;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectLinkComplete;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectPluginInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectRenameReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectRestartReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSettingInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.DisconnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.GetBatteryInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.GetConciergeData;
import com.draratro.songpal.tandemfamily.message.tandem.command.GetVariableInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.LauncherControlReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.LauncherOnOffReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.LauncherStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.NtfyBatteryInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.NtfyVariableInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.RetBatteryInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.RetConciergeData;
import com.draratro.songpal.tandemfamily.message.tandem.command.RetVariableInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetVariableInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupNwStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfoChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfoReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfoSetReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupWiFiSettingReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoSetReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechCtrl;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechCxl;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechData;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechEnd;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechIntReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechModeReply;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechModeReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmName;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmTrackChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopAppSelect;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopAppSelected;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopCountData;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopCountReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopCursorSet;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopItemData;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopItemReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopPageJumpEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopPageJumpReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerExtensionName;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerName;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerPlayModeInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerRadioDnsInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerSetPlayMode;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbName;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbPlayModeInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbPlayTime;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbSetPlayMode;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbTrackChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbTrackLength;
import com.draratro.songpal.tandemfamily.message.tandem.command.VoiceCxl;
import com.draratro.songpal.tandemfamily.message.tandem.command.VoiceOn;
import com.draratro.songpal.tandemfamily.message.tandem.command.VoiceStatus;
import com.draratro.songpal.util.SpLog;

/**
 * Command, a message from either an app or a device.
 */
public enum Command {
    // Connect
    CONNECT_REQ(ConnectReq.class, (byte) 0x00),
    /**
     * The connect group fills the codes 0x00 through 0x0f with no gaps. The codes 0x13 to 0x1c
     * come later in the table but have no constant, so fromCode returns UNKNOWN for them.
     */
    CONNECT_CLOCK_INFO(ConnectClockInfo.class, (byte) 0x01),
    CONNECT_AREA_INFO(ConnectAreaInfo.class, (byte) 0x02),
    CONNECT_LINK_COMPLETE(ConnectLinkComplete.class, (byte) 0x03),
    CONNECT_RESTART_REQ(ConnectRestartReq.class, (byte) 0x04),
    CONNECT_SETTING_INFO(ConnectSettingInfo.class, (byte) 0x05),
    CONNECT_SOUND_INFO(ConnectSoundInfo.class, (byte) 0x06),
    CONNECT_GENERAL_INFO(ConnectGeneralInfo.class, (byte) 0x07),
    CONNECT_COMMUNICATE_INFO(ConnectCommunicateInfo.class, (byte) 0x08),
    CONNECT_TUNER_INFO(ConnectTunerInfo.class, (byte) 0x09),
    CONNECT_USB_INFO(ConnectUsbInfo.class, (byte) 0x0a),
    CONNECT_CD_INFO(ConnectCDInfo.class, (byte) 0x0b),
    CONNECT_SYSTEM_INFO(ConnectSystemInfo.class, (byte) 0x0c),
    CONNECT_PLUGIN_INFO(ConnectPluginInfo.class, (byte) 0x0d),
    CONNECT_RENAME_REQ(ConnectRenameReq.class, (byte) 0x0e),
    CONNECT_INITIAL_LINK(ConnectInitialLink.class, (byte) 0x0f),

    // Launcher
    LAUNCHER_STATUS(LauncherStatus.class, (byte) 0x10),
    /**
     * Launcher codes run 0x10 to 0x12 and come straight after the connect block.
     */
    LAUNCHER_ON_OFF_REQ(LauncherOnOffReq.class, (byte) 0x11),
    LAUNCHER_CTRL_REQ(LauncherControlReq.class, (byte) 0x12),

    /**
     * These two connect entries use 0x1d and 0x1e, outside the 0x00 to 0x0f block. Their place in
     * the declaration order has no effect on lookup because their codes are unique.
     */
    CONNECT_FEATURE_INFO(ConnectFeatureInfo.class, (byte) 0x1d),
    CONNECT_COMMON_INFO(ConnectCommonInfo.class, (byte) 0x1e),
    /**
     * This constant shares 0xFF with DEBUG_KEY and UNKNOWN and is declared before both. So
     * fromCode((byte) 0xFF) returns this constant, with no warning, rather than UNKNOWN. Its
     * payload class is UnknownCommand.
     */
    @Deprecated LAUNCHER_ON_OFF_SPEECH(UnknownCommand.class, (byte) 0xFF),

    /**
     * 0x1f closes the 0x1x range that the connect and launcher groups share.
     */
    DISCONNECT_REQ(DisconnectReq.class, (byte) 0x1f),

    // Top
    TOP_COUNT_REQ(TopCountReq.class, (byte) 0x20),
    TOP_COUNT_DATA(TopCountData.class, (byte) 0x21),
    TOP_ITEM_REQ(TopItemReq.class, (byte) 0x22),
    TOP_ITEM_DATA(TopItemData.class, (byte) 0x23),
    TOP_CURSOR_SET(TopCursorSet.class, (byte) 0x24),
    TOP_PAGE_JUMP_REQ(TopPageJumpReq.class, (byte) 0x25),
    TOP_PAGE_JUMP_EVENT(TopPageJumpEvent.class, (byte) 0x26),
    TOP_APP_SELECT(TopAppSelect.class,(byte) 0x27),
    TOP_APP_SELECTED(TopAppSelected.class, (byte) 0x28),

    // App
    APP_INFO(AppInfo.class,(byte) 0x30),
    APP_NOTIFY(AppNotify.class,(byte) 0x31),
    APP_BOOK_REQ(AppBookReq.class,(byte) 0x32),
    APP_SRCH_REQ(AppSrchReq.class,(byte) 0x33),
    APP_MESSAGE_REQ(AppMessageReq.class,(byte) 0x34),
    APP_GET_CURRENT_INFO(AppGetCurrentInfo.class,(byte) 0x35),
    APP_RET_CURRENT_INFO(AppRetCurrentInfo.class,(byte) 0x36),
    APP_PLUGIN_INFO(AppPluginInfo.class,(byte) 0x37),
    APP_GET_CURRENT_META(AppGetCurrentMeta.class,(byte) 0x38),
    APP_MESSAGE_REPLY(AppMessageReply.class,(byte) 0x39),

    // Tuner
    TUNER_STATUS(TunerStatus.class, (byte) 0x40),
    TUNER_NAME(TunerName.class, (byte) 0x41),
    TUNER_KEY_EVENT(TunerKeyEvent.class, (byte) 0x42),
    TUNER_KEY_INFO(TunerKeyInfo.class, (byte) 0x43),
    TUNER_EXTENSION_NAME(TunerExtensionName.class,(byte) 0x44),
    TUNER_PLAY_MODE_INFO(TunerPlayModeInfo.class, (byte) 0x45),
    TUNER_SET_PLAY_MODE(TunerSetPlayMode.class, (byte) 0x46),
    TUNER_RADIO_DNS_INFO(TunerRadioDnsInfo.class, (byte) 0x47),

    // USB
    USB_STATUS(UsbStatus.class, (byte) 0x50),
    USB_NAME(UsbName.class, (byte) 0x51),
    USB_KEY_EVENT(UsbKeyEvent.class, (byte) 0x52),
    USB_PLAYTIME(UsbPlayTime.class, (byte) 0x53),
    USB_TRACK_CHANGE(UsbTrackChange.class, (byte) 0x54),
    USB_KEY_INFO(UsbKeyInfo.class, (byte) 0x55),
    USB_PLAY_MODE_INFO(UsbPlayModeInfo.class, (byte) 0x56),
    USB_SET_PLAY_MODE(UsbSetPlayMode.class, (byte) 0x57),
    USB_TRACK_LENGTH(UsbTrackLength.class, (byte) 0x58),

    // Variable Info
    GET_VARIABLE_INFO(GetVariableInfo.class, (byte) 0x60),
    RET_VARIABLE_INFO(RetVariableInfo.class, (byte) 0x61),
    SET_VARIABLE_INFO(SetVariableInfo.class, (byte) 0x62),
    NTFY_VARIABLE_INFO(NtfyVariableInfo.class, (byte) 0x63),

    // For Concierge
    GET_CONCIERGE(GetConciergeData.class, (byte) 0x64),
    RET_CONCIERGE(RetConciergeData.class, (byte) 0x65),

    // For Battery Info
    GET_BATTERY_IFNO(GetBatteryInfo.class, (byte) 0x66),
    RET_BATTERY_IFNO(RetBatteryInfo.class, (byte) 0x67),
    NTFY_BATTERY_IFNO(NtfyBatteryInfo.class, (byte) 0x68),

    // Speech
    SPEECH_STATUS(SpeechStatus.class, (byte) 0x70),
    SPEECH_REQ(SpeechReq.class, (byte) 0x71),
    SPEECH_CXL(SpeechCxl.class, (byte) 0x72),
    SPEECH_INT_REQ(SpeechIntReq.class, (byte) 0x73),
    SPEECH_DATA(SpeechData.class, (byte) 0x74),
    SPEECH_CTRL(SpeechCtrl.class, (byte) 0x75),
    SPEECH_EVENT(SpeechEvent.class, (byte) 0x76),
    SPEECH_MODE_REQ(SpeechModeReq.class, (byte) 0x77),
    SPEECH_MODE_REPLY(SpeechModeReply.class, (byte) 0x78),
    SPEECH_END(SpeechEnd.class, (byte) 0x79),
    SPEECH_INFO(SpeechInfo.class, (byte) 0x7a),

    /**
     * From here on every code is 0x80 or above, which is negative as a Java byte; for example
     * (byte) 0x80 is -128. fromCode compares byte with byte, so matching still works, but logged
     * values appear as negative decimals.
     */
    VOICE_STATUS(VoiceStatus.class, (byte) 0x80),
    VOICE_ON(VoiceOn.class, (byte) 0x81),
    VOICE_CXL(VoiceCxl.class, (byte) 0x82),
    
    /**
     * Sound info starts at 0x91. The byte 0x90 has no constant and resolves to UNKNOWN.
     */
    SOUND_INFO_REQ(SoundInfoReq.class,(byte) 0x91),
    SOUND_INFO(SoundInfo.class, (byte) 0x92),
    SOUND_INFO_SET_REQ(SoundInfoSetReq.class, (byte) 0x93),
    SOUND_INFO_CHANGE(SoundInfoChange.class, (byte) 0x94),
    
    // CD
    CD_STATUS(CDStatus.class, (byte) 0xa0),
    CD_NAME(CDName.class, (byte) 0xa1),
    CD_KEY_EVENT(CDKeyEvent.class, (byte) 0xa2),
    CD_PLAY_TIME(CDPlayTime.class, (byte) 0xa3),
    CD_TRACK_CHANGE(CDTrackChange.class, (byte) 0xa4),
    CD_KEY_INFO(CDKeyInfo.class, (byte) 0xa5),
    CD_PLAY_MODE_INFO(CDPlayModeInfo.class, (byte) 0xa6),
    CD_SET_PLAY_MODE(CDSetPlayMode.class, (byte) 0xa7),


    // BT Player
    BTP_STATUS(BtpStatus.class, (byte) 0xb0),
    BTP_NAME(BtpName.class, (byte) 0xb1),
    BTP_KEY_EVENT(BtpKeyEvent.class, (byte) 0xb2),
    BTP_MESSAGE(BtpMessage.class, (byte) 0xb3),
    
    // SXM
    SXM_STATUS(SxmStatus.class, (byte) 0xc0),
    SXM_NAME(SxmName.class, (byte) 0xc1),
    SXM_KEY_EVENT(SxmKeyEvent.class, (byte) 0xc2),
    SXM_TRACK_CHANGE(SxmTrackChange.class, (byte) 0xc3),
    SXM_KEY_INFO(SxmKeyInfo.class, (byte) 0xc4),
    
    // BT Audio
    BTA_STATUS(BtaStatus.class, (byte) 0xd0),
    BTA_NAME(BtaName.class, (byte) 0xd1),
    BTA_KEY_EVENT(BtaKeyEvent.class, (byte) 0xd2),
    BTA_PLAY_TIME(BtaPlayTime.class, (byte) 0xd3),
    BTA_TRACK_CHANGE(BtaTrackChange.class, (byte) 0xd4),
    BTA_KEY_INFO(BtaKeyInfo.class, (byte) 0xd5),
    BTA_GET_STATUS(BtaGetStatus.class, (byte) 0xd6),
    BTA_RET_STATUS(BtaRetStatus.class, (byte) 0xd7),
    BTA_SET_STATUS(BtaSetStatus.class, (byte) 0xd8),
    BTA_NTFY_STATUS(BtaNtfyStatus.class, (byte) 0xd9),
    BTA_GET_PARAM(BtaGetParam.class, (byte) 0xda),
    BTA_RET_PARAM(BtaRetParam.class, (byte) 0xdb),
    BTA_SET_PARAM(BtaSetParam.class, (byte) 0xdc),
    BTA_NTFY_PARAM(BtaNtfyParam.class, (byte) 0xdd),
    BTA_SET_EXTENDED_PARAM(BtaSetExtendedParam.class, (byte) 0xde),
    BTA_NTFY_EXTENDED_PARAM(BtaNtfyExtendedParam.class, (byte) 0xdf),
    
    // Browse
    BROWSE_STATUS(BrowseStatus.class, (byte) 0xe0),
    BROWSE_NOTIFY(BrowseNotify.class, (byte) 0xe1),
    BROWSE_COMMAND(BrowseCommand.class, (byte) 0xe2),
    BROWSE_COUNT_REQ(BrowseCountReq.class, (byte) 0xe3),
    BROWSE_COUNT_INFO(BrowseCountInfo.class, (byte) 0xe4),
    BROWSE_LISTING_REQ(BrowseListingReq.class, (byte) 0xe5),
    BROWSE_LISTING_ITEM(BrowseListingItem.class, (byte) 0xe6),

    // Setup
    SETUP_NW_STATUS(SetupNwStatus.class, (byte) 0xf0),
    SETUP_WIFI_SETTING_REQ(SetupWiFiSettingReq.class, (byte) 0xf1),
    SETUP_SYSTEM_INFO_REQ(SetupSystemInfoReq.class, (byte) 0xf2),
    SETUP_SYSTEM_INFO(SetupSystemInfo.class, (byte) 0xf3),
    SETUP_SYSTEM_INFO_SET_REQ(SetupSystemInfoSetReq.class, (byte) 0xf4),
    /**
     * 0Xf5 is the same literal as 0xf5, since the case of the hex prefix doesn't matter in Java.
     * As a byte it is -11.
     */
    SETUP_SYSTEM_INFO_CHANGE(SetupSystemInfoChange.class, (byte) 0Xf5),


    // Unknown
    DEBUG_KEY(UnknownCommand.class, (byte) 0xFF),
    /**
     * This is the fallback that fromCode returns for any unmatched byte. Its getCode gives 0xFF,
     * seen as -1, and not the byte that was received, so the original code is only kept in the
     * warning log.
     */
    UNKNOWN(UnknownCommand.class, (byte) 0xFF);

    /**
     * Evaluates to "Command" and is used as the log tag in fromCode.
     */
    private static final String TAG = Command.class.getSimpleName();

    /**
     * This is the wire byte, stored as a signed value. It is package-private, so callers outside
     * the package read it through getCode.
     */
    final byte code;

    /**
     * Names the Payload subclass linked to this code. Several constants share UnknownCommand, so
     * this class alone doesn't identify the command.
     */
    public final Class<? extends Payload> payloadClass;

    /**
     * The arguments come in the order payload class, then code, which is the order used in every
     * constant declaration above.
     */
    Command(final Class<? extends Payload> payloadClass, final byte code) {
        this.code = code;
        this.payloadClass = payloadClass;
    }

    /**
     * Checks each constant in declaration order and returns the first whose code equals the
     * argument. For example, (byte) 0x41 returns TUNER_NAME, while (byte) 0x13 matches nothing,
     * logs "Unknown command byte code: 19" and returns UNKNOWN. values() gives a new copy of the
     * constant array on each call, so every lookup makes a fresh array.
     */
    public static Command fromCode(byte code) {
        for (Command command : values()) {
            if (command.code == code) {
                return command;
            }
        }

        // Concatenating the byte prints a signed decimal: 0x90 logs as -112, and 0x13 logs as 19.
        SpLog.warn(TAG, "Unknown command byte code: " + code);
        return UNKNOWN;
    }

    /**
     * Returns the raw byte, which is 0xFF (-1) for UNKNOWN, DEBUG_KEY and LAUNCHER_ON_OFF_SPEECH.
     */
    public byte getCode() {
        return code;
    }
}
