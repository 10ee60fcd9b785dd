/*
 * Identifies each UI control whose use is recorded, pairing every constant with a camel-case
 * string key. The key is written out by hand, not derived from the constant name, so renaming a
 * constant leaves the recorded value alone. Editing a key string changes what appears in the logs.
 * getName is package-private, so only classes in this package can read the keys.
 */
package com.draratro.songpal.app.actionlog;

public enum AlUiPart {
    /**
     * The key spells "to" as the digit 2, as do the other shortcut-to-play keys below.
     */
    SHORTCUT_TO_DASHBOARD("shortcut2Dashboard"),
    ADD_DEVICE("addDevice"),
    UNKNOWN("unknown"),
    INFORMATION_DIALOG_OK("informationDialogOk"),
    GROUP_CREATION_POSITIVE("groupCreationPositive"),
    GROUP_CREATION_NEGATIVE("groupCreationNegative"),
    GROUP_CREATION_DIALOG_POSITIVE("groupCreationDialogPositive"),
    GROUP_CREATION_DIALOG_NEGATIVE("groupCreateDialogNegative"),
    GROUP_SEE_ALL("groupSeeAll"),
    /**
     * Kept separate from PLAYER_MINI_PLAYER_SHORTCUT_TO_PLAY, whose key differs, so the two
     * produce different logged values.
     */
    MINI_PLAYER_SHORTCUT_TO_PLAY("miniPlayerShortcut2Play"),
    MINI_PLAYER_VOLUME("miniPlayerVolume"),
    DASHBOARD_CREATE_GROUP("dashboardCreateGroup"),
    DASHBOARD_EDIT_GROUP("dashboardEditGroup"),
    DASHBOARD_INFO_MARK_C4A("dashboardInfoMarkC4A"),
    DASHBOARD_INFO_MARK_SPOTIFY("dashboardInfoMarkSpotify"),
    ACTION_BAR_BACK("actionBarBack"),
    BACK_KEY("backKey"),
    ACTION_BAR_VOICE_COMMAND("actionBarVoiceCommand"),
    ACTION_BAR_DEVICE_RELOAD("actionBarDeviceReload"), // ActionBar
    ACTION_BAR_DASHBOARD_PANEL_RELOAD("actionBarDashboardPanelReload"),
    OPTION_MENU_HELP("optionMenuHelp"),
    TROUBLESHOOTING("troubleshooting"),
    PLAYER_BROWSE_TAB_ALBUM("playerBrowseTabAlbum"),
    PLAYER_BROWSE_TAB_ARTIST("playerBrowseTabArtist"),
    PLAYER_BROWSE_TAB_FOLDER("playerBrowseTabFolder"),
    PLAYER_BROWSE_TAB_GENRE("playerBrowseTabGenre"),
    PLAYER_BROWSE_TAB_TRACK("playerBrowseTabTrack"),
    PLAYER_FULL_PLAYER_GO_BACK("playerFullPlayerGoBack"),
    PLAYER_FULL_PLAYER_GO_FORWARD("playerFullPlayerGoForward"),
    PLAYER_FULL_PLAYER_NEXT("playerFullPlayerNext"),
    PLAYER_FULL_PLAYER_PAUSE("playerFullPlayerPause"),
    PLAYER_FULL_PLAYER_PLAY("playerFullPlayerPlay"),
    PLAYER_FULL_PLAYER_PREVIOUS("playerFullPlayerPrevious"),
    PLAYER_MINI_PLAYER_GO_BACK("playerMiniPlayerGoBack"),
    PLAYER_MINI_PLAYER_GO_FORWARD("playerMiniPlayerGoForward"),
    PLAYER_MINI_PLAYER_NEXT("playerMiniPlayerNext"),
    PLAYER_MINI_PLAYER_PAUSE("playerMiniPlayerPause"),
    PLAYER_MINI_PLAYER_PLAY("playerMiniPlayerPlay"),
    PLAYER_MINI_PLAYER_PREVIOUS("playerMiniPlayerPrevious"),
    PLAYER_MINI_PLAYER_SHORTCUT_TO_PLAY("playerMiniPlayerShortcut2Play"),
    BT_FW_UPDATE_RECOMMEND_DIALOG_OK("btFwUpdateRecommendDialogOk"),
    BT_FW_UPDATE_AGREE("btFwUpdateAgree"),
    LEARN_ABOUT_PARTY_BOOSTER("learnAboutPartyBooster"),
    LEARN_ABOUT_SPOTIFY_CONNECT("learnAboutSpotifyConnect"),
    /**
     * The slider, up and down volume controls each get their own key, so a slider drag and a
     * button press can be told apart in logs.
     */
    PLAYER_FULL_PLAYER_VOLUME_SLIDER("playerFullPlayerVolumeSlider"),
    PLAYER_FULL_PLAYER_VOLUME_UP("playerFullPlayerVolumeUp"),
    PLAYER_FULL_PLAYER_VOLUME_DOWN("playerFullPlayerVolumeDown"),
    PLAYER_MINI_PLAYER_VOLUME_SLIDER("playerMiniPlayerVolumeSlider"),
    PLAYER_MINI_PLAYER_VOLUME_UP("playerMiniPlayerVolumeUp"),
    PLAYER_MINI_PLAYER_VOLUME_DOWN("playerMiniPlayerVolumeDown"),
    ALEXA_SIGN_OUT("alexaSignOut"),
    ALEXA_THINGS_TO_TRY("alexaThingsToTry"),
    ALEXA_APP_LAUNCH("alexaAppLaunch"),
    ALEXA_CHECKING_FRIENDLY_NAME("alexaCheckingFriendlyName"),
    ALEXA_TROUBLESHOOTING("alexaTroubleshooting"),
    ALEXA_ABOUT_MRM("alexaAboutMrm"),
    ALEXA_LANGUAGE_CHANGE("alexaLanguageChange"),

    FIESTABLE_JUMP_TO_OS_BT_SETTING("fiestableJumpToOsBtSetting"),
    /**
     * The lone semicolon closes the constant list, so a new constant can be added above it with
     * just a trailing comma.
     */
    ;

    /**
     * Set once by the constructor and never changed, so each constant always reports the same key.
     */
    private final String name;

    AlUiPart(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
