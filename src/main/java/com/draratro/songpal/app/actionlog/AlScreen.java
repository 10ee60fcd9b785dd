/*
 * Enumerates every screen the action log can record, each with the camelCase string written to the
 * log and read through the public getLogName. Blank lines split the constants into visual groups:
 * the first two states, the dashboards and main views, the setup, update, device-adding and
 * grouping flows, and the player, settings and service screens. The grouping has no effect on
 * behavior. Several log strings differ from their constant names, so the string, not the name, is
 * what appears in logs.
 */
package com.draratro.songpal.app.actionlog;

/**
 * Implementation of all screen types.
 */
@SuppressWarnings("unused")
public enum AlScreen {
    NON_EXISTENCE("nonExistence"),
    BACKGROUND("background"),

    /**
     * These are dashboards and top-level views. PLAY and BROWSE log as the plain strings "play"
     * and "browse", separate from the PLAYER_ screens further down.
     */
    REMOTE_DEVICE_DASHBOARD("remoteDeviceDashboard"),
    CAR_AUDIO_DASHBOARD("carAudioDashboard"),
    MULTI_ROOM_GROUP_DASHBOARD("multiRoomGroupDashboard"),
    MULTI_CHANNEL_GROUP_DASHBOARD("multiChannelGroupDashboard"),
    BT_MULTI_CHANNEL_GROUP_DASHBOARD("btMultiChannelGroupDashboard"),
    BT_BROADCAST_GROUP_DASHBOARD("btBroadcastGroupDashboard"),
    DEVICE_AND_GROUP("deviceAndGroup"),
    PLAY("play"),
    BROWSE("browse"),

    /**
     * The settings and OOBE variants of the network setup flow mirror each other, except that only
     * the settings flow has a Wi-Fi disconnection screen.
     */
    SETTINGS_NW_SETTING_EXPLANATION("settingsNwSettingExplanation"),
    SETTINGS_NW_SETTING_EXECUTION("settingsNwSettingExecution"),
    SETTINGS_NW_SETTING_COMPLETION("settingsNwSettingCompletion"),
    SETTINGS_NW_SETTING_WIFI_DISCONNECTION("settingsNwSettingWiFiDisconnection"),
    SETTINGS_NW_SETTING_FAILURE("settingsNwSettingFailure"),
    OOBE_NW_SETTING_EXPLANATION("oobeNwSettingExplanation"),
    OOBE_NW_SETTING_EXECUTION("oobeNwSettingExecution"),
    OOBE_NW_SETTING_COMPLETION("oobeNwSettingCompletion"),
    OOBE_NW_SETTING_FAILURE("oobeNwSettingFailure"),
    HELP_INDEX("helpIndex"),
    HELP_ADD_DEVICE("helpAddDevice"),
    /**
     * The FW_UPDATE constants log as "DeviceUpdate"; for example, SETTINGS_FW_UPDATE_FAILURE
     * writes "settingsDeviceUpdateFailure". Search logs by the string, not the constant name.
     */
    SETTINGS_FW_UPDATE_CONFIRMATION("settingsDeviceUpdateConfirmation"),
    SETTINGS_FW_UPDATE_UPDATING("settingsDeviceUpdateUpdating"),
    SETTINGS_FW_UPDATE_FAILURE("settingsDeviceUpdateFailure"),
    SHORTCUT_FW_UPDATE_CONFIRMATION("shortcutDeviceUpdateConfirmation"),
    OOBE_FW_UPDATE_CONFIRMATION("oobeDeviceUpdateConfirmation"),
    OOBE_FW_UPDATE_UPDATING("oobeDeviceUpdateUpdating"),
    OOBE_FW_UPDATE_FAILURE("oobeDeviceUpdateFailure"),
    ADD_DEVICE_NFC("addDeviceNfc"),
    ADD_DEVICE_NOT_NFC("addDeviceNotNfc"),
    ADD_DEVICE_SELECT_NFC_OR_BT("addDeviceSelectNfcOrBt"),
    ADD_DEVICE_ENABLE_NFC("addDeviceEnableNfc"),
    ADD_DEVICE_POWER_ON_DEVICE("addDevicePowerOnDevice"),
    ADD_DEVICE_TOUCH_NFC("addDeviceTouchNfc"),
    ADD_DEVICE_ENABLE_BT_PAIRING_MODE("addDeviceEnableBtPairingMode"),
    ADD_DEVICE_PAIR_BT_DEVICE("addDevicePairBtDevice"),
    /**
     * Logged as "addDevicePowerOnDeviceManual", with no "Extension" suffix.
     */
    ADD_DEVICE_POWER_ON_DEVICE_EXTENSION("addDevicePowerOnDeviceManual"),
    /**
     * These three log under the "networkServiceInit" prefix rather than "oobe", and
     * OOBE_NAME_SETTING below logs as "oobeDeviceNameSetting".
     */
    OOBE_NW_SERVICE_SETTING_CONFIRMATION("networkServiceInitSettingConfirmation"),
    OOBE_NW_SERVICE_SETTING_COMPLETION("networkServiceInitSettingCompletion"),
    OOBE_NW_SERVICE_SETTING_FAILURE("networkServiceInitSettingFailure"),
    OOBE_NAME_SETTING("oobeDeviceNameSetting"),
    OOBE_COMPLETION("oobeCompletion"),
    OOBE_BLE_WIFI_SETUP_GUIDE("oobeBleWifiSetupGuide"),
    OOBE_BLE_WIFI_SETUP_EXECUTION("oobeBleWifiSetupExecution"),
    OOBE_BLE_BT_PAIRING_GUIDE("oobeBleBtPairingGuide"),
    OOBE_BLE_BT_AUTO_PAIRING_EXECUTION("oobeBleBtAutoPairingExecution"),
    OOBE_BLE_BT_MANUAL_PAIRING_EXECUTION("oobeBleBtManualPairingExecution"),
    OOBE_BLE_NEARBY_DETECTION("oobeBleNearbyDetection"),
    VOICE_SEARCH_RESULT("voiceSearchResult"),
    GROUP_CREATION("groupCreation"),
    GROUP_EDIT("groupEdit"),
    BTMC_GROUP_EDIT_SELECTION("btmcGroupEditSelection"),
    BTBC_GROUP_EDIT_SELECTION("btbcGroupEditSelection"),
    BTMC_GROUP_SOUND_CHANGE("btmcGroupSoundChange"),
    BTBC_GROUP_ADD_DEVICE_DETECTION("btbcGroupAddDeviceDetection"),
    BTBC_GROUP_ADD_DEVICE_CREATION("btbcGroupAddDeviceCreation"),
    GROUP_UNKNOWN("groupUnknown"),

    /**
     * From here the PLAYER_ constants turn their underscore-separated words into the camelCase log
     * string; for example, PLAYER_SETTINGS_DSD_PLAYBACK_GAIN logs as
     * "playerSettingsDsdPlaybackGain".
     */
    SETTINGS("settings"),
    MEDIA_SERVER_LIST("mediaServerList"),
    PLAYER_DASHBOARD("playerDashboard"),
    PLAYER_FULL_PLAYER("playerFullPlayer"),
    PLAYER_SETTINGS("playerSettings"),
    PLAYER_SETTINGS_SOUND("playerSettingsSound"),
    PLAYER_SETTINGS_EQUALIZER("playerSettingsEqualizer"),
    PLAYER_SETTINGS_VPT("playerSettingsVpt"),
    PLAYER_SETTINGS_CROSSFADE("playerSettingsCrossfade"),
    PLAYER_SETTINGS_OUTPUT("playerSettingsOutput"),
    PLAYER_SETTINGS_USB_OUTPUT_FOR_DSD("playerSettingsUsbOutputForDsd"),
    PLAYER_SETTINGS_DSD_PLAYBACK("playerSettingsDsdPlayback"),
    PLAYER_SETTINGS_DSD_PLAYBACK_FILTERING("playerSettingsDsdPlaybackFiltering"),
    PLAYER_SETTINGS_DSD_PLAYBACK_GAIN("playerSettingsDsdPlaybackGain"),
    PLAYER_BROWSE_ARTIST("playerBrowseArtist"),
    PLAYER_BROWSE_ARTIST_TRACK("playerBrowseArtistTrack"),
    PLAYER_BROWSE_ARTIST_ALBUM("playerBrowseArtistAlbum"),
    PLAYER_BROWSE_ARTIST_ALBUM_TRACK("playerBrowseArtistAlbumTrack"),
    PLAYER_BROWSE_ALBUM("playerBrowseAlbum"),
    PLAYER_BROWSE_ALBUM_TRACK("playerBrowseAlbumTrack"),
    PLAYER_BROWSE_TRACK("playerBrowseTrack"),
    PLAYER_BROWSE_GENRE("playerBrowseGenre"),
    PLAYER_BROWSE_GENRE_TRACK("playerBrowseGenreTrack"),
    PLAYER_BROWSE_FOLDER("playerBrowseFolder"),
    PLAYER_BROWSE_FOLDER_TRACK("playerBrowseFolderTrack"),
    PLAYER_BROWSE_PLAYLIST("playerBrowsePlaylist"),
    PLAYER_BROWSE_PLAYLIST_TRACK("playerBrowsePlaylistTrack"),
    PLAYER_BROWSE_RECENTLY_PLAYED_TRACK("playerBrowseRecentlyPlayedTrack"),
    PLAYER_BROWSE_PLAYLIST_EDIT("playerBrowsePlaylistEdit"),
    PLAYER_BROWSE_ADD_TRACK_TO_PLAYLIST("playerBrowseAddTrackToPlaylist"),
    PLAYER_BROWSE_RECENTLY_ADD_TRACK("playerBrowseRecentlyAddTrack"),
    PLAYER_KEYWORD_SEARCH("playerKeywordSearch"),
    /**
     * The BT_FW_UPDATE screens keep "Fw" in their log strings, unlike the FW_UPDATE screens above,
     * which log as "DeviceUpdate".
     */
    BT_FW_UPDATE_NEW_FIRMWARE("btFwUpdateNewFirmware"),
    BT_FW_UPDATE_DOWNLOADING("btFwUpdateDownloading"),
    BT_FW_UPDATE_INSTALLING("btFwUpdateInstalling"),
    BT_FW_UPDATE_UPDATE_STARTING("btFwUpdateUpdateStarting"),
    /**
     * Logged with a capital Q, "playerPlayQueueTrack", although the constant name has no word
     * break there.
     */
    PLAYER_PLAYQUEUE_TRACK("playerPlayQueueTrack"),
    PARTY_BOOSTER_SETTINGS("partyBoosterSettings"),
    PARTY_BOOSTER_TAP_SETTINGS("partyBoosterTapSettings"),
    PLAYER_BROWSE_FAVORITE_TRACK("playerBrowseFavoriteTrack"),
    PLAYER_BROWSE_FAVORITE_EDIT("playerBrowseFavoriteEdit"),
    PLAYER_BROWSE_ADD_TRACK_TO_FAVORITE("playerBrowseAddTrackToFavorite"),
    SPOTIFY_HOW_TO_USE_VIA_INFO_MARK("spotifyHowToUseViaInfoMark"),
    SPOTIFY_HOW_TO_USE_VIA_DASHBOARD_PANEL("spotifyHowToUseViaDashboardPanel"),
    /**
     * The ALEXASETUP constants log with a lowercase "alexasetup" prefix. ALEXASETUP_COUNTRY_SELECT
     * comes after NEED_CONNECT_OS_SETTING, so the Alexa setup constants are not contiguous.
     */
    ALEXASETUP_NW_DISCONNECTED("alexasetupNwDisconnected"),
    ALEXASETUP_NOTIFICATION("alexasetupNotification"),
    ALEXASETUP_CONFIRMATION("alexasetupConfirmation"),
    ALEXASETUP_LANGUAGE_SELECT("alexasetupLanguageSelect"),
    ALEXASETUP_FN_SELECT("alexasetupFnSelect"),
    ALEXASETUP_BEFORE_LWA("alexasetupBeforeLwa"),
    ALEXASETUP_THINGS_TO_TRY("alexasetupThingsToTry"),
    ALEXASETUP_COMPLETED("alexasetupCompleted"),
    ALEXASETUP_ABOUTMRM("alexasetupAboutMrm"),
    NEED_CONNECT_OS_SETTING("needConnectOsSetting"),
    /**
     * The semicolon after this constant closes the list, so new constants go before it; values()
     * and the ordinals follow declaration order.
     */
    ALEXASETUP_COUNTRY_SELECT("alexasetupCountrySelect");

    /**
     * Private and read only through getLogName, which is public here, unlike most of the enums in
     * this package.
     */
    private final String logName;

    AlScreen(String logName) {
        this.logName = logName;
    }

    public String getLogName() {
        return logName;
    }
}
