/*
 * Lists the screens the app can show, and maps a device FunctionSource.Type to the screen for that
 * source. Most types map to the constant of the same name. Several related types collapse into one
 * screen, and any unlisted type falls back to OTHER. Browser, settings and waiting screens are
 * never produced by this mapping.
 */
package com.draratro.songpal.app.view.functions;

import com.draratro.songpal.app.model.device.FunctionSource;

/**
 * Screen ID
 */
public enum ScreenId {
    /**
     * USB
     */
    USB,
    /**
     * USB DAC
     */
    USB_DAC,
    /**
     * USB Video
     */
    USB_VIDEO,
    /**
     * Walkman
     */
    WALKMAN,
    /**
     * Audio In
     */
    AUDIO_IN,
    /**
     * Settings
     */
    SETTINGS,
    /**
     * Player
     */
    PLAYER,
    /**
     * CD
     */
    CD,
    /**
     * Tuner
     */
    TUNER,
    /**
     * FM
     */
    FM,
    /**
     * AM
     */
    AM,
    /**
     * DAB
     */
    DAB,
    /**
     * SXM
     */
    SXM,
    /**
     * Optical
     */
    OPTICAL,
    /**
     * TV
     */
    TV,
    /**
     * Game
     */
    GAME,
    /**
     * Disc
     */
    DISC,
    /**
     * SAT_CATV
     */
    SAT_CATV,
    /**
     * Video
     */
    VIDEO,
    /**
     * BT_AUDIO
     */
    BT_AUDIO,
    /**
     * Music Service
     */
    MUSIC_SERVICE,
    /**
     * AirPlay
     */
    AIR_PLAY,
    /**
     * iPhone
     */
    IPHONE,
    /**
     * HDMI
     */
    HDMI,
    /**
     * Coaxial
     */
    COAXIAL,
    /**
     * Bluetooth Phone
     */
    BT_PHONE,
    /**
     * Analog
     */
    ANALOG,
    /**
     * Source Off
     */
    SOURCE_OFF,
    /**
     * Source
     */
    SOURCE,
    /**
     * Local Player Browser
     */
    LOCAL_PLAYER_BROWSER,
    /**
     * Local Player
     */
    LOCAL_PLAYER,
    /**
     * DLNA Browser
     */
    DLNA_BROWSER,
    /**
     * DLNA Player
     */
    DLNA_PLAYER,
    /**
     * WAITING_WAKE_UP_DMS
     */
    WAITING_WAKE_UP_DMS,
    /**
     * HOME_NETWORK_DMS_LIST
     */
    HOME_NETWORK_DMS_LIST,
    /**
     * INFO_SERVER_BROWSER
     */
    INFO_SERVER_BROWSER,
    /**
     * TUNER_BROWSER
     */
    TUNER_BROWSER,

    /**
     * fromSourceType never returns USB_BROWSER or CD_BROWSER. USB_A_INPUT is mapped from the
     * source type of the same name.
     */
    USB_BROWSER,
    CD_BROWSER,
    USB_A_INPUT,

    /**
     * TA, ALARM and TEL_INTERRUPT each map one-to-one from the source type of the same name.
     */
    TA,
    ALARM,
    TEL_INTERRUPT,

    /** For Google cast view */
    CAST_FOR_AUDIO,

    /** For Spotify view */
    SPOTIFY,

    /** For VoiceSearchResult view */
    VOICE_SEARCH_RESULT,

    /**
     * ALEXA is mapped from the ALEXA source type.
     */
    ALEXA,

    S_CAST,

    /**
     * MEDIA_BOX, like S_CAST above, maps from the source type of the same name.
     */
    MEDIA_BOX,

    /**
     * Returned both for the OTHER source type and for any type without a case.
     */
    OTHER,
    ;

    /**
     * Get ScreenID type from FunctionSource.Type. Case by case. Some types are re-routed and combined.
     *
     * @return ScreenID parsed from FunctionSource.
     */
    public static ScreenId fromSourceType(FunctionSource.Type type) {
        // Switching on a null type throws NullPointerException before any case is tried. The
        // method never returns SETTINGS, PLAYER, TUNER_BROWSER, VOICE_SEARCH_RESULT, or any of the
        // browser and DMS screens.
        switch (type) {
            // Home network sources open the DLNA player screen directly, not DLNA_BROWSER.
            case HOME_NETWORK:
                return ScreenId.DLNA_PLAYER;
            case USB:
                return ScreenId.USB;
            case USB_VIDEO:
                return ScreenId.USB_VIDEO;
            case WALKMAN:
                return ScreenId.WALKMAN;
            case USB_DAC:
                return ScreenId.USB_DAC;
            case AUDIO_IN:
                return ScreenId.AUDIO_IN;
            case CD:
                return ScreenId.CD;
            case TUNER:
                return ScreenId.TUNER;
            case FM:
                return ScreenId.FM;
            case AM:
                return ScreenId.AM;
            case DAB:
                return ScreenId.DAB;
            case SXM:
                return ScreenId.SXM;
            case OPTICAL:
                return ScreenId.OPTICAL;
            case TV:
                return ScreenId.TV;
            case GAME:
                return ScreenId.GAME;
            case DISC:
                return ScreenId.DISC;
            case SAT_CATV:
                return ScreenId.SAT_CATV;
            case VIDEO:
                return ScreenId.VIDEO;
            case BT_AUDIO:
                return ScreenId.BT_AUDIO;
            case MUSIC_SERVICE:
            // RADIKO shares the generic music service screen.
            case RADIKO:
                return ScreenId.MUSIC_SERVICE;
            case AIR_PLAY:
                return ScreenId.AIR_PLAY;
            case IPHONE:
                return ScreenId.IPHONE;
            // All numbered HDMI inputs collapse into one HDMI screen, so a caller can't tell HDMI1
            // from HDMI3 by the returned value.
            case HDMI1:
            case HDMI2:
            case HDMI3:
            case HDMI4:
            case HDMI:
                return ScreenId.HDMI;
            case COAXIAL:
                return ScreenId.COAXIAL;
            case BT_PHONE:
                return ScreenId.BT_PHONE;
            case USB_A_INPUT:
                return ScreenId.USB_A_INPUT;
            case ANALOG:
                return ScreenId.ANALOG;
            case SOURCE:
                return ScreenId.SOURCE;
            case SOURCE_OFF:
                return ScreenId.SOURCE_OFF;
            case TA:
                return ScreenId.TA;
            case ALARM:
                return ScreenId.ALARM;
            case TEL_INTERRUPT:
                return ScreenId.TEL_INTERRUPT;
            // Google Cast sources use CAST_FOR_AUDIO, not a constant named after the type.
            case GOOGLE_CAST:
                return ScreenId.CAST_FOR_AUDIO;
            case SPOTIFY:
                return ScreenId.SPOTIFY;
            // The phone's own player source maps to LOCAL_PLAYER, never to LOCAL_PLAYER_BROWSER.
            case MOBILE_LOCAL_PLAYER:
                return ScreenId.LOCAL_PLAYER;
            case ALEXA:
                return ScreenId.ALEXA;
            case S_CAST:
                return ScreenId.S_CAST;
            case MEDIA_BOX:
                return ScreenId.MEDIA_BOX;
            case OTHER:
                return ScreenId.OTHER;
            // Types added later without a case land here and show the OTHER screen.
            default:
                return ScreenId.OTHER;
        }
    }
}
