/*
 * Turns a device's function/source type, plus a home-network subtype, into a fixed log string for
 * the action log. Each constant stores its string in logName, which is package-private and has no
 * getter. fromDeviceSource maps one FunctionSource.Type value to one constant. It reads the
 * home-network subtype only for HOME_NETWORK and falls back to UNKNOWN for anything it does not
 * match. The logged strings do not follow the constant names, so renaming a constant leaves log
 * output unchanged, while editing a string changes it.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;

/**
 * Representation of Function/Source read from a device.
 */
public enum AlFunctionSource {
    UNKNOWN("unknown"),
    OTHER("other"),
    HOME_NETWORK("homeNetwork"),
    MOBILE_CONTENT("mobileContents"),
    OTHER_MOBILE_CONTENTS("otherMobileContents"),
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
    SOURCE_READING_OUT("readingOut"),
    INPUT_AUDIO_IN("audioIn"),
    INPUT_USB_AUDIO("usbDac"),
    INPUT_BD_DVD("disc"),
    INPUT_GAME("game"),
    INPUT_SAT_CATV("satCatv"),
    INPUT_VIDEO("video"),
    INPUT_TV("tv"),
    INPUT_HDMI("hdmi"),
    INPUT_ANALOG("analog"),
    INPUT_BT_AUDIO("btAudio"),
    INPUT_COAXIAL("coaxial"),
    INPUT_OPTICAL("optical"),
    INPUT_SOURCE_OFF("sourceOff"),
    INPUT_SOURCE("source"),
    INPUT_AIR_PLAY("airPlay"),
    MUSIC_SERVICE_OTHER("musicService"),
    MUSIC_SERVICE_RADIKO("musicServiceRadiko"),
    USB_VIDEO("usbVideo"),
    USB_A_INPUT("usbAInput"),
    SPOTIFY("spotify"),
    TA("trafficAnnouncementInterruption"),
    ALARM("alarmInterruption"),
    TEL_INTERRUPT("telInterruption"),
    ALEXA("alexa");

    /**
     * This is the exact text written to the log; for example, SOURCE_SIRIUS_XM logs as "satRadio"
     * and INPUT_BD_DVD logs as "disc".
     */
    final String logName;

    AlFunctionSource(String logName) {
        this.logName = logName;
    }

    /**
     * deviceSourceType must not be null, because switching on a null enum throws
     * NullPointerException. type is read only in the HOME_NETWORK branch, so for every other
     * source it may be null. Example: (CD, anything) returns SOURCE_DISC, logged as "cd";
     * (HOME_NETWORK, MOBILE_CONTENTS) returns MOBILE_CONTENT, logged as "mobileContents".
     */
    static AlFunctionSource fromDeviceSource(
            FunctionSource.Type deviceSourceType, DlnaPlayerModel.HomeNetworkType type) {
        switch (deviceSourceType) {
            case OTHER:
                return OTHER;
            case HOME_NETWORK:
                // In this branch type must also be non-null, for the same switch reason; NONE
                // explicitly yields UNKNOWN.
                switch (type) {
                    case HOMENETWORK:
                        return HOME_NETWORK;
                    case MOBILE_CONTENTS:
                        return MOBILE_CONTENT;
                    case OTHER_MOBILE_CONTENTS:
                        return OTHER_MOBILE_CONTENTS;
                    case NONE:
                        return UNKNOWN;
                }
                // Reached when the subtype matches none of the cases above; without this return,
                // control would fall through into the CD case and log "cd".
                return UNKNOWN;
            case CD:
                return SOURCE_DISC;
            case USB:
                return SOURCE_USB;
            case IPHONE:
                return SOURCE_IPOD;
            case TUNER:
                return SOURCE_TUNER;
            case FM:
                return SOURCE_FM;
            case AM:
                return SOURCE_AM;
            case DAB:
                return SOURCE_DAB;
            case SXM:
                return SOURCE_SIRIUS_XM;
            case BT_PHONE:
                return SOURCE_BT_PHONE;
            case WALKMAN:
                return SOURCE_WALKMAN;
            case AUDIO_IN:
                return INPUT_AUDIO_IN;
            case USB_DAC:
                return INPUT_USB_AUDIO;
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
            case BT_AUDIO:
                return INPUT_BT_AUDIO;
            case COAXIAL:
                return INPUT_COAXIAL;
            case OPTICAL:
                return INPUT_OPTICAL;
            case SOURCE_OFF:
                return INPUT_SOURCE_OFF;
            case SOURCE:
                return INPUT_SOURCE;
            case AIR_PLAY:
                return INPUT_AIR_PLAY;
            case MUSIC_SERVICE:
                return MUSIC_SERVICE_OTHER;
            case RADIKO:
                return MUSIC_SERVICE_RADIKO;
            case USB_VIDEO:
                return USB_VIDEO;
            case USB_A_INPUT:
                return USB_A_INPUT;
            case SPOTIFY:
                return SPOTIFY;
            case TA:
                return TA;
            case ALARM:
                return ALARM;
            case TEL_INTERRUPT:
                return TEL_INTERRUPT;
            case ALEXA:
                return ALEXA;
        }
        // Catches any device type without a case above, so a FunctionSource.Type value that has
        // not been mapped logs as "unknown".
        return UNKNOWN;
    }
}
