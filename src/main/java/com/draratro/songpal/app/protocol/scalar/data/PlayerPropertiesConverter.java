/*
 * Translates in both directions between the app's player model enums and the text values that a
 * device's avContent web API sends and accepts. The serializing methods turn RepeatMode,
 * RSPlayMode and ShuffleMode into request strings. The parsing methods turn response strings back
 * into those enums and into Action values for playback and tuner functions. They also turn
 * StateInfo state and supplement pairs of API versions 1.0 and 1.2 into PlayStatus or
 * TunerPlayStatus. All methods are static and keep no state, and an unrecognized non-null string
 * never throws but yields a fallback such as OFF, PLAY_NORMAL or UNKNOWN.
 */
package com.draratro.songpal.app.protocol.scalar.data;

import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.StateInfo;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.player.TunerPlayStatus;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

public class PlayerPropertiesConverter {
    private final static String TAG = PlayerPropertiesConverter.class.getSimpleName();

    /**
     * Inverse of parseRepeatMode for the four listed constants, so a value written here parses
     * back unchanged; passing null throws NullPointerException, since a switch on an enum reads
     * its ordinal.
     */
    public static String repeatModeToString(final RepeatMode repeat) {
        switch (repeat) {
            case TRACK:
                return "track";
            case ALL:
                return "all";
            case FOLDER:
                return "folder";
            case OFF:
                return "off";
            // Reached only by constants without a case above; the warning is logged and control
            // falls out of the switch to the "off" fallback below.
            default:
                SpLog.warn(TAG, "Unsupported:" + repeat);
        }
        return "off";
    }

    /**
     * Mirrors parseRSPlayMode: each of the six listed modes becomes the exact string that parser
     * accepts, and any other constant is logged and sent as "normal".
     */
    public static String rsPlayModeToString(final RSPlayMode mode) {
        switch (mode) {
            case PLAY_NORMAL:
                return "normal";
            case PLAY_FOLDER:
                return "folder";
            case SHUFFLE_ALL:
                return "shuffleAll";
            case REPEAT_TRACK:
                return "repeatTrack";
            case REPEAT_ALL:
                return "repeatAll";
            case REPEAT_FOLDER:
                return "repeatFolder";
            default:
                SpLog.warn(TAG, "Unsupported:" + mode);
        }
        return "normal";
    }

    /**
     * Only FOLDER and OFF have wire strings; any other ShuffleMode constant is logged and sent as
     * "off", so a request built from it turns shuffle off.
     */
    public static String shuffleModeToString(final ShuffleMode shuffle) {
        switch (shuffle) {
            case FOLDER:
                return "folder";
            case OFF:
                return "off";
            default:
                SpLog.warn(TAG, "Unsupported:" + shuffle);
        }
        return "off";
    }

    /**
     * Maps a playback function name to an Action by exact, case-sensitive match, e.g. "fwdScan"
     * gives FAST_FWD while "FwdScan" gives UNKNOWN.
     */
    public static Action parseAction(final String function) {
        Action result = Action.UNKNOWN;
        // A null name returns UNKNOWN without the warning that is logged for unrecognized names.
        if (function == null) {
            return result;
        }
        switch (function) {
            case "seekPosition":
                result = Action.SEEK_POSITION;
                break;
            case "stop":
                result = Action.STOP;
                break;
            case "pause":
                result = Action.PAUSE;
                break;
            case "playback":
                result = Action.PLAY;
                break;
            case "next":
                result = Action.NEXT;
                break;
            case "prev":
                result = Action.PREV;
                break;
            case "fwdScan":
                result = Action.FAST_FWD;
                break;
            case "bwdScan":
                result = Action.FAST_RWD;
                break;
            default:
                SpLog.warn(TAG, "Unknown function: " + function);
        }
        return result;
    }

    /**
     * Reads the state first and consults the supplement only for "STOPPED", where it carries the
     * reason for stopping, e.g. STOPPED plus "noNextContent" gives LEAD_OUT.
     */
    public static PlayStatus toPlayStatus(final StateInfo stateInfo) {
        PlayStatus status = PlayStatus.UNKNOWN;
        // Returning early here keeps the string switch below from receiving a null state.
        if (stateInfo == null || stateInfo.state == null) {
            return status;
        }

        if ("STOPPED".equals(stateInfo.state)) {
            // A bare stop, with no supplement, is the only STOPPED case that yields
            // PlayStatus.STOPPED.
            if (TextUtils.isEmpty(stateInfo.supplement)) {
                status = PlayStatus.STOPPED;
            } else {
                // A supplement matching none of these cases leaves the status UNKNOWN rather than
                // STOPPED, since the switch has no default.
                switch (stateInfo.supplement) {
                    case "noContent":
                        status = PlayStatus.NO_CONTENT;
                        break;
                    case "noMedia":
                        status = PlayStatus.NO_MEDIA;
                        break;
                    case "reading":
                        status = PlayStatus.READING;
                        break;
                    case "noNextContent":
                        status = PlayStatus.LEAD_OUT;
                        break;
                    case "noPreviousContent":
                        status = PlayStatus.LEAD_IN;
                        break;
                    case "loading":
                        status = PlayStatus.LOADING;
                        break;
                    case "notAvailable":
                        status = PlayStatus.NOT_AVAILABLE;
                        break;
                    case "enumerating":
                        status = PlayStatus.CHECKING;
                        break;
                    case "automaticMusicScanning":
                        status = PlayStatus.AUTO_MUSIC_SCANNING;
                        break;
                }
            }
        } else {
            // Any other state, including unrecognized ones, stays UNKNOWN, and the supplement is
            // ignored for these states.
            switch (stateInfo.state) {
                case "PAUSED":
                    status = PlayStatus.PAUSED;
                    break;
                case "PLAYING":
                    status = PlayStatus.PLAYING;
                    break;
                case "FORWARDING":
                    status = PlayStatus.FORWARDING;
                    break;
                default:
            }
        }
        return status;
    }

    /**
     * Same mapping as toPlayStatus, applied to the StateInfo type of API version 1.2; the two
     * bodies must change together so that both versions report alike.
     */
    public static PlayStatus toPlayStatusV12(final com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.StateInfo stateInfo) {
        PlayStatus status = PlayStatus.UNKNOWN;
        if (stateInfo == null || stateInfo.state == null) {
            return status;
        }

        if ("STOPPED".equals(stateInfo.state)) {
            if (TextUtils.isEmpty(stateInfo.supplement)) {
                status = PlayStatus.STOPPED;
            } else {
                switch (stateInfo.supplement) {
                    case "noContent":
                        status = PlayStatus.NO_CONTENT;
                        break;
                    case "noMedia":
                        status = PlayStatus.NO_MEDIA;
                        break;
                    case "reading":
                        status = PlayStatus.READING;
                        break;
                    case "noNextContent":
                        status = PlayStatus.LEAD_OUT;
                        break;
                    case "noPreviousContent":
                        status = PlayStatus.LEAD_IN;
                        break;
                    case "loading":
                        status = PlayStatus.LOADING;
                        break;
                    case "notAvailable":
                        status = PlayStatus.NOT_AVAILABLE;
                        break;
                    case "enumerating":
                        status = PlayStatus.CHECKING;
                        break;
                    case "automaticMusicScanning":
                        status = PlayStatus.AUTO_MUSIC_SCANNING;
                        break;
                }
            }
        } else {
            switch (stateInfo.state) {
                case "PAUSED":
                    status = PlayStatus.PAUSED;
                    break;
                case "PLAYING":
                    status = PlayStatus.PLAYING;
                    break;
                case "FORWARDING":
                    status = PlayStatus.FORWARDING;
                    break;
                default:
            }
        }
        return status;
    }

    /**
     * Inverse of repeatModeToString; empty or unrecognized strings give OFF without the warning
     * that the serializing side logs.
     */
    public static RepeatMode parseRepeatMode(final String repeat) {
        if (TextUtils.isEmpty(repeat)) {
            return RepeatMode.OFF;
        }
        switch (repeat) {
            case "track":
                return RepeatMode.TRACK;
            case "all":
                return RepeatMode.ALL;
            case "folder":
                return RepeatMode.FOLDER;
            case "off":
                return RepeatMode.OFF;
            default:
                return RepeatMode.OFF;
        }
    }

    /**
     * Falls back to PLAY_NORMAL for empty or unknown modes, e.g. "shuffle" (rather than
     * "shuffleAll") gives PLAY_NORMAL.
     */
    public static RSPlayMode parseRSPlayMode(final String playMode) {
        if (TextUtils.isEmpty(playMode)) {
            return RSPlayMode.PLAY_NORMAL;
        }
        switch (playMode) {
            case "normal":
                return RSPlayMode.PLAY_NORMAL;
            case "folder":
                return RSPlayMode.PLAY_FOLDER;
            case "shuffleAll":
                return RSPlayMode.SHUFFLE_ALL;
            case "repeatTrack":
                return RSPlayMode.REPEAT_TRACK;
            case "repeatAll":
                return RSPlayMode.REPEAT_ALL;
            case "repeatFolder":
                return RSPlayMode.REPEAT_FOLDER;
            default:
                return RSPlayMode.PLAY_NORMAL;
        }
    }

    /**
     * Only "off" and "folder" are recognized, so everything else, including "all", yields OFF.
     */
    public static ShuffleMode parseShuffleMode(final String shuffle) {
        if (TextUtils.isEmpty(shuffle)) {
            return ShuffleMode.OFF;
        }
        switch (shuffle) {
            case "off":
                return ShuffleMode.OFF;
            case "folder":
                return ShuffleMode.FOLDER;
            default:
                return ShuffleMode.OFF;
        }
    }

    /**
     * Tuner counterpart of parseAction: here the same "prev" and "next" words mean stepping
     * through presets (PRESET_MINUS and PRESET_PLUS) rather than tracks, so the result depends on
     * which parser is called.
     */
    public static Action parseTunerAction(final String function) {
        Action result = Action.UNKNOWN;
        if (function == null) {
            return result;
        }
        switch (function) {
            case "prev":
                result = Action.PRESET_MINUS;
                break;
            case "next":
                result = Action.PRESET_PLUS;
                break;
            case "bwdSeek":
                result = Action.SEEK_BWD;
                break;
            case "presetStation":
                result = Action.PRESET_STATION;
                break;
            case "fwdSeek":
                result = Action.SEEK_FWD;
                break;
            default:
                SpLog.warn(TAG, "Unknown function: " + function);
        }
        return result;
    }

    /**
     * Tuner states use a separate mapping: "PLAYING" means ON_AIR, and "STOPPED" is refined by
     * supplements describing reception, seeking, scanning and preset storage.
     */
    public static TunerPlayStatus toTunerPlayStatus(final StateInfo stateInfo) {
        TunerPlayStatus status = TunerPlayStatus.UNKNOWN;
        // Only the object is null-checked; a null state matches neither literal below because
        // equals is called on the constant, so it also ends as UNKNOWN.
        if (stateInfo == null) {
            return status;
        }

        if ("PLAYING".equals(stateInfo.state)) {
            status = TunerPlayStatus.ON_AIR;
        } else if ("STOPPED".equals(stateInfo.state)) {
            // Unlike toPlayStatus, a STOPPED tuner without a supplement reports UNKNOWN, not a
            // stopped state.
            if (TextUtils.isEmpty(stateInfo.supplement)) {
                status = TunerPlayStatus.UNKNOWN;
            } else {
                // An unrecognized supplement also leaves UNKNOWN, as the switch has no default.
                switch (stateInfo.supplement) {
                    case "receiving":
                        status = TunerPlayStatus.RECEIVING;
                        break;
                    case "manualSeeking":
                        status = TunerPlayStatus.MANUAL_SEEK;
                        break;
                    case "autoScanning":
                        status = TunerPlayStatus.AUTO_SCAN;
                        break;
                    case "bwdSeeking":
                        status = TunerPlayStatus.SEEK_M;
                        break;
                    case "fwdSeeking":
                        status = TunerPlayStatus.SEEK_P;
                        break;
                    case "initialScanning":
                        status = TunerPlayStatus.INITIAL_SCAN;
                        break;
                    case "alarmInterrupting":
                        status = TunerPlayStatus.ALARM_INTERRUPT;
                        break;
                    case "autoPresetting":
                        status = TunerPlayStatus.AUTO_PRESET;
                        break;
                    case "presetMemorizing":
                        status = TunerPlayStatus.PRESET_MEMORY;
                        break;
                }
            }
        }

        // Any state other than "PLAYING" or "STOPPED", such as "PAUSED", is never matched and
        // returns UNKNOWN.
        return status;
    }

    /**
     * Version 1.2 copy of toTunerPlayStatus, with the same constants and fallbacks.
     */
    public static TunerPlayStatus toTunerPlayStatusV12(final com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.StateInfo stateInfo) {
        TunerPlayStatus status = TunerPlayStatus.UNKNOWN;
        if (stateInfo == null) {
            return status;
        }

        if ("PLAYING".equals(stateInfo.state)) {
            status = TunerPlayStatus.ON_AIR;
        } else if ("STOPPED".equals(stateInfo.state)) {
            // Tests only for null rather than emptiness; an empty supplement enters the switch,
            // matches no case and stays UNKNOWN, which matches what toTunerPlayStatus returns.
            if (stateInfo.supplement == null) {
                status = TunerPlayStatus.UNKNOWN;
            } else {
                switch (stateInfo.supplement) {
                    case "receiving":
                        status = TunerPlayStatus.RECEIVING;
                        break;
                    case "manualSeeking":
                        status = TunerPlayStatus.MANUAL_SEEK;
                        break;
                    case "autoScanning":
                        status = TunerPlayStatus.AUTO_SCAN;
                        break;
                    case "bwdSeeking":
                        status = TunerPlayStatus.SEEK_M;
                        break;
                    case "fwdSeeking":
                        status = TunerPlayStatus.SEEK_P;
                        break;
                    case "initialScanning":
                        status = TunerPlayStatus.INITIAL_SCAN;
                        break;
                    case "alarmInterrupting":
                        status = TunerPlayStatus.ALARM_INTERRUPT;
                        break;
                    case "autoPresetting":
                        status = TunerPlayStatus.AUTO_PRESET;
                        break;
                    case "presetMemorizing":
                        status = TunerPlayStatus.PRESET_MEMORY;
                        break;
                }
            }
        }

        return status;
    }
}
