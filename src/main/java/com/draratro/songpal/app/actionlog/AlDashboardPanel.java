/*
 * Defines the dashboard panel identifiers written to the action log, each constant holding the
 * label string that is logged. fromPanelType turns a DashboardPanelType into one of these
 * constants through a single switch. The logged label therefore depends on that mapping rather
 * than on matching enum names: for example, the CD panel type maps to SOURCE_DISC, which is logged
 * as "cd".
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.util.ArgsCheck;

/**
 * Android 版 DashboardPanelType と対応を取ります
 */
public enum AlDashboardPanel {
    UNKNOWN("unknown"),
    HOME_NETWORK("homeNetwork"),
    MOBILE_APP("mobileApp"),
    MOBILE_CONTENT("mobileContents"),
    SETTINGS("settings"),
    SOURCE_DISC("cd"),
    SOURCE_USB("usb"),
    SOURCE_IPOD("iPhone"),
    SOURCE_TUNER("tuner"),
    SOURCE_FM("fm"),
    SOURCE_AM("am"),
    SOURCE_DAB("dab"),
    SOURCE_HD_RADIO("hdRadio"),
    SOURCE_SIRIUS_XM("satRadio"),
    SOURCE_BT_PHONE("btPhone"),
    SOURCE_WALKMAN("walkman"),
    SOURCE_READ("read"),
    SOURCE_REPLY("reply"),
    INPUT_AUDIO_IN("audioIn"),
    INPUT_USB_AUDIO("usbDac"),
    INPUT_BD_DVD("disc"),
    INPUT_GAME("game"),
    INPUT_SAT_CATV("satCatv"),
    INPUT_VIDEO("video"),
    INPUT_TV("tv"),
    INPUT_HDMI("hdmi"),
    INPUT_ANALOG("analog"),
    INPUT_COAXIAL("coaxial"),
    INPUT_OPTICAL("optical"),
    INPUT_SOURCE("source"),
    MUSIC_SERVICE_OTHER("musicService"),
    MUSIC_SERVICE_RADIKO("musicServiceRadiko"),
    DJ_PLUGIN("fiestable"),
    EV_PLUGIN("advancedCarAudioSetting"),
    QUINCY_PLUGIN("ledBulbSpeakerApplication"),
    MDR_PLUGIN("headphonesConnect"),
    USB_VIDEO("usbVideo"),
    USB_A_INPUT("usbAInput"),
    SPOTIFY("spotify");

    /**
     * This field is package-visible and read directly instead of through a getter. Several labels
     * differ from their constant names: SOURCE_IPOD logs "iPhone" and INPUT_USB_AUDIO logs
     * "usbDac".
     */
    final String label;

    AlDashboardPanel(String label) {
        this.label = label;
    }

    static AlDashboardPanel fromPanelType(DashboardPanelType type) {
        // A null type is passed to ArgsCheck.notNull first, before it can reach the switch below.
        ArgsCheck.notNull(type);

        switch (type) {
            // INVALID_TYPE is mapped explicitly to UNKNOWN, the same result the default branch
            // gives to any type without a case.
            case INVALID_TYPE:
                return UNKNOWN;
            case HOME_NETWORK:
                return AlDashboardPanel.HOME_NETWORK;
            case APP_SHORTCUT:
                return AlDashboardPanel.MOBILE_APP;
            // LOCAL_CONTENTS_PUSH and LOCAL_PLAYER both fall through to MOBILE_CONTENT
            // ("mobileContents"), so the log does not tell them apart.
            case LOCAL_CONTENTS_PUSH:
            case LOCAL_PLAYER:
                return AlDashboardPanel.MOBILE_CONTENT;
            case SETTINGS:
                return AlDashboardPanel.SETTINGS;
            case CD:
                return AlDashboardPanel.SOURCE_DISC;
            case USB:
                return AlDashboardPanel.SOURCE_USB;
            case IPHONE:
                return AlDashboardPanel.SOURCE_IPOD;
            case TUNER:
                return AlDashboardPanel.SOURCE_TUNER;
            case FM:
                return AlDashboardPanel.SOURCE_FM;
            case AM:
                return AlDashboardPanel.SOURCE_AM;
            case DAB:
                return AlDashboardPanel.SOURCE_DAB;
            // SXM maps to SOURCE_SIRIUS_XM, whose logged label is "satRadio".
            case SXM:
                return AlDashboardPanel.SOURCE_SIRIUS_XM;
            case BT_PHONE:
                return AlDashboardPanel.SOURCE_BT_PHONE;
            case WALKMAN:
                return AlDashboardPanel.SOURCE_WALKMAN;
            case AUDIO_IN:
                return INPUT_AUDIO_IN;
            case USB_DAC:
                return INPUT_USB_AUDIO;
            // DISC maps to INPUT_BD_DVD, logged as "disc". This is separate from CD, which maps to
            // SOURCE_DISC and is logged as "cd".
            case DISC:
                return INPUT_BD_DVD;
            case GAME:
                return INPUT_GAME;
            case SAT_CATV:
                return INPUT_SAT_CATV;
            case VIDEO:
                return INPUT_VIDEO;
            case TV:
                return INPUT_TV;
            case HDMI:
                return INPUT_HDMI;
            case ANALOG:
                return INPUT_ANALOG;
            case COAXIAL:
                return INPUT_COAXIAL;
            case OPTICAL:
                return INPUT_OPTICAL;
            case SOURCE:
                return INPUT_SOURCE;
            case MUSIC_SERVICE:
                return MUSIC_SERVICE_OTHER;
            case RADIKO:
                return MUSIC_SERVICE_RADIKO;
            case DJ_PLUGIN:
                return DJ_PLUGIN;
            case EV_PLUGIN:
                return EV_PLUGIN;
            case QUINCY_PLUGIN:
                return QUINCY_PLUGIN;
            case MDR_PLUGIN:
                return MDR_PLUGIN;
            case USB_VIDEO:
                return USB_VIDEO;
            case USB_A_INPUT:
                return USB_A_INPUT;
            // APP_SHORTCUT_SPOTIFY gets its own SPOTIFY value, while plain APP_SHORTCUT above is
            // logged as MOBILE_APP.
            case APP_SHORTCUT_SPOTIFY:
                return SPOTIFY;
            // Any panel type not listed here is logged as UNKNOWN rather than throwing.
            default:
                return UNKNOWN;
        }
    }
}
