/*
 * Maps each dialog that can be shown to the camel-case label recorded in the action log; getLabel
 * returns it exactly as declared. Most labels follow the constant name word by word, for example
 * DELETE_PLAYLIST becomes deletePlaylist, but a few depart from that pattern as noted below.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

/**
 * Displayed dialog target for Action log
 */
public enum AlDisplayedDialogTarget {
    MENU("menu"),
    /**
     * The capital L in selectPlayList differs from editPlaylistName and deletePlaylist below, so
     * string comparisons against these labels need this exact casing.
     */
    SELECT_PLAYLIST("selectPlayList"),
    EDIT_PLAYLIST_NAME("editPlaylistName"),
    DELETE_PLAYLIST("deletePlaylist"),
    DEVICE_BT_UPDATE_ENTER_ERROR("deviceBtUpdateEnterError"),
    DEVICE_BT_UPDATE_DOWNLOAD_ERROR("deviceBtUpdateDownloadError"),
    DEVICE_BT_UPDATE_TRANSFER_ERROR("deviceBtUpdateTransferError"),
    DEVICE_BT_UPDATE_EXECUTE_ERROR("deviceBtUpdateExecuteError"),
    IA_COUPON("iaCoupon"),
    IA_SP_APP_STORE("iaSpAppStore"),
    IA_ALEXA_SETUP("iaAlexaSetup"),
    /**
     * Label drops the Setup word, unlike IA_ALEXA_SETUP above, which keeps it.
     */
    IA_CHROMECAST_SETUP("iaChromecast"),
    BATTERY_DETAIL("batteryDetail"),
    /**
     * The multipoint labels below each start with multipoint followed by the rest of the constant
     * name in camel case.
     */
    MULTIPOINT_CAN_NOT_ENTER_PAIRING_MODE_HISTORY_DESCRIPTION("multipointCanNotEnterPairingModeHistoryDescription"),
    MULTIPOINT_CAN_NOT_ENTER_PAIRING_MODE_DESCRIPTION("multipointCanNotEnterPairingModeDescription"),
    MULTIPOINT_FAILED_TO_ENTER_PAIRING_MODE("multipointFailedToEnterPairingMode"),
    MULTIPOINT_FAILED_TO_CONNECT("multipointFailedToConnect"),
    MULTIPOINT_CONFIRM_TO_DISCONNECT("multipointConfirmToDisconnect"),
    MULTIPOINT_CONFIRM_TO_DISCONNECT_DESCRIPTION("multipointConfirmToDisconnectDescription"),
    MULTIPOINT_FAILED_TO_DISCONNECT("multipointFailedToDisconnect"),
    MULTIPOINT_FAILED_TO_SWITCH_AUDIO("multipointFailedToSwitchAudio"),
    MULTIPOINT_FAILED_TO_SWITCH_AUDIO_CALLING("multipointFailedToSwitchAudioCalling"),
    /**
     * A2DP keeps its upper-case form inside the label rather than being camel-cased.
     */
    MULTIPOINT_FAILED_TO_SWITCH_AUDIO_A2DP("multipointFailedToSwitchAudioA2DP"),
    MULTIPOINT_FAILED_TO_SWITCH_AUDIO_VOICE_ASSISTANT("multipointFailedToSwitchAudioVoiceAssistant"),
    MULTIPOINT_FAILED_TO_FIX_DEVICE("multipointFailedToFixDevice"),
    MULTIPOINT_FAILED_TO_FIX_DEVICE_CALLING("multipointFailedToFixDeviceCalling"),
    MULTIPOINT_FAILED_TO_FIX_DEVICE_A2DP("multipointFailedToFixDeviceA2DP"),
    MULTIPOINT_FAILED_TO_FIX_DEVICE_VOICE_ASSISTANT("multipointFailedToFixDeviceVoiceAssistant"),
    MULTIPOINT_FAILED_TO_CANCEL_FIXATION_CALL("multipointFailedToCancelFixationCall"),
    MULTIPOINT_FAILED_TO_CANCEL_FIXATION_VOICE_ASSISTANT("multipointFailedToCancelFixationVoiceAssistant"),
    MULTIPOINT_CANCEL_PAIRING_MODE("multipointCancelPairingMode"),
    MULTIPOINT_FAILED_TO_PAIRING("multipointFailedToPairing"),
    /**
     * The last constant ends the list with a semicolon, so new entries go before it with a comma.
     */
    MULTIPOINT_SUCCEED_TO_PAIRING("multipointSucceedToPairing");

    private final String label;

    AlDisplayedDialogTarget(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
