/*
 * Translates playback commands, playing states and play, repeat and shuffle modes between the
 * device protocol's CD and USB enums and the app's player model enums, in both directions. Each
 * method is static and keeps no state. A constant with no matching case logs a warning and returns
 * a fallback instead of throwing, while a null argument throws NullPointerException when the enum
 * switch runs. Fallbacks depend on direction: modes sent to the device fall back to DISABLE or an
 * OFF constant, modes read from the device fall back to PLAY_NORMAL or OFF, and actions and
 * statuses fall back to UNKNOWN.
 */
package com.draratro.songpal.app.protocol.tandem.util;

import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDRepeatMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDShuffleMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbRepeatMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbShuffleMode;
import com.draratro.songpal.util.SpLog;

import java.util.EnumSet;
import java.util.Set;

public class PlayInfoConverter {
    /**
     * Tag for the warnings logged from the default branch of each conversion.
     */
    private static final String TAG = PlayInfoConverter.class.getSimpleName();

    /**
     * Separate PLAY and PAUSE keys keep their own actions here, unlike the combined source
     * operation; TRACK_UP and TRACK_DOWN become NEXT and PREV, and any other key logs and yields
     * UNKNOWN.
     */
    public static Action toActionFromCdKey(CDKeyOperation operation) {
        switch (operation) {
            case FAST_FORWARD:
                return Action.FAST_FWD;
            case FAST_REWIND:
                return Action.FAST_RWD;
            case PAUSE:
                return Action.PAUSE;
            case PLAY:
                return Action.PLAY;
            case STOP:
                return Action.STOP;
            case TRACK_UP:
                return Action.NEXT;
            case TRACK_DOWN:
                return Action.PREV;
            default:
                SpLog.warn(TAG, "Unhandled operation: " + operation);
                return Action.UNKNOWN;
        }
    }

    /**
     * The combined PLAY_PAUSE operation maps to PLAY alone; toActionSet expands it to both PLAY
     * and PAUSE instead of relying on this single result.
     */
    public static Action toActionFromSource(SourceOperation operation) {
        switch (operation) {
            case FAST_FORWARD:
                return Action.FAST_FWD;
            case FAST_REWIND:
                return Action.FAST_RWD;
            case PLAY_PAUSE:
                return Action.PLAY;
            case STOP:
                return Action.STOP;
            case TRACK_UP:
                return Action.NEXT;
            case TRACK_DOWN:
                return Action.PREV;
            default:
                SpLog.warn(TAG, "Unhandled operation: " + operation);
                return Action.UNKNOWN;
        }
    }

    /**
     * Same mapping as toActionFromCdKey, applied to the USB key enum, with the same UNKNOWN
     * fallback.
     */
    public static Action toActionFromUsbKey(UsbKeyOperation operation) {
        switch (operation) {
            case FAST_FORWARD:
                return Action.FAST_FWD;
            case FAST_REWIND:
                return Action.FAST_RWD;
            case PAUSE:
                return Action.PAUSE;
            case PLAY:
                return Action.PLAY;
            case STOP:
                return Action.STOP;
            case TRACK_UP:
                return Action.NEXT;
            case TRACK_DOWN:
                return Action.PREV;
            default:
                SpLog.warn(TAG, "Unhandled operation: " + operation);
                return Action.UNKNOWN;
        }
    }

    /**
     * Builds the set of actions a source offers. For example {PLAY_PAUSE, STOP} gives {PLAY,
     * PAUSE, STOP}. An empty input gives an empty set, and because EnumSet drops duplicates,
     * several operations without a mapping add UNKNOWN just once, though each still logs a
     * warning.
     */
    public static Set<Action> toActionSet(Set<SourceOperation> sources) {
        Set<Action> actions = EnumSet.noneOf(Action.class);

        for (SourceOperation operation : sources) {
            switch (operation) {
                // Handled here because toActionFromSource would add only PLAY for this operation.
                case PLAY_PAUSE:
                    actions.add(Action.PLAY);
                    actions.add(Action.PAUSE);
                    break;

                default:
                    actions.add(toActionFromSource(operation));
            }
        }

        return actions;
    }

    /**
     * Covers the six modes a CD takes; the album, playlist and ON variants of the app mode reach
     * the default, so PLAY_ALBUM, for example, is sent as DISABLE after a warning.
     */
    public static CDPlaymode toCdPlaymode(RSPlayMode mode) {
        switch (mode) {
            case PLAY_NORMAL:
                return CDPlaymode.NORMAL;
            case PLAY_FOLDER:
                return CDPlaymode.FOLDER;
            case REPEAT_ALL:
                return CDPlaymode.REPEAT_ALL;
            case REPEAT_FOLDER:
                return CDPlaymode.REPEAT_FOLDER;
            case REPEAT_TRACK:
                return CDPlaymode.REPEAT_TRACK;
            case SHUFFLE_ALL:
                return CDPlaymode.SHUFFLE_ALL;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + mode);
                return CDPlaymode.DISABLE;
        }
    }

    /**
     * Five repeat modes pair up by name; any other value is sent as REPEAT_OFF after a warning.
     */
    public static CDRepeatMode toCdRepeatMode(RepeatMode mode) {
        switch (mode) {
            case OFF:
                return CDRepeatMode.REPEAT_OFF;
            case ON:
                return CDRepeatMode.REPEAT_ON;
            case TRACK:
                return CDRepeatMode.REPEAT_TRACK;
            case FOLDER:
                return CDRepeatMode.REPEAT_FOLDER;
            case ALL:
                return CDRepeatMode.REPEAT_ALL;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + mode);
                return CDRepeatMode.REPEAT_OFF;
        }
    }

    /**
     * Four shuffle modes pair up by name; any other value is sent as SHUFFLE_OFF after a warning.
     */
    public static CDShuffleMode toCdShuffleMode(ShuffleMode mode) {
        switch (mode) {
            case OFF:
                return CDShuffleMode.SHUFFLE_OFF;
            case ON:
                return CDShuffleMode.SHUFFLE_ON;
            case FOLDER:
                return CDShuffleMode.SHUFFLE_FOLDER;
            case ALL:
                return CDShuffleMode.SHUFFLE_ALL;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + mode);
                return CDShuffleMode.SHUFFLE_OFF;
        }
    }

    /**
     * Maps ten CD playing states, with AMS reported as AUTO_MUSIC_SCANNING and CUE_REV reported as
     * FORWARDING; an unlisted state gives UNKNOWN.
     */
    public static PlayStatus toPlayStatusFromCd(CDStatus.CDPlayingStatus status) {
        switch (status) {
            case AMS:
                return PlayStatus.AUTO_MUSIC_SCANNING;
            case PAUSE:
                return PlayStatus.PAUSED;
            case PLAYING:
                return PlayStatus.PLAYING;
            case STOP:
                return PlayStatus.STOPPED;
            case CUE_REV:
                return PlayStatus.FORWARDING;
            case GENERAL_ERROR:
                return PlayStatus.ERROR;
            case LEAD_IN:
                return PlayStatus.LEAD_IN;
            case LEAD_OUT:
                return PlayStatus.LEAD_OUT;
            case NO_MEDIA:
                return PlayStatus.NO_MEDIA;
            case READ:
                return PlayStatus.READING;
            default:
                SpLog.warn(TAG, "Unhandled play status: " + status);
                return PlayStatus.UNKNOWN;
        }
    }

    /**
     * Handles the same ten states as toPlayStatusFromCd plus CHECKING, NO_CONTENT and
     * NOT_AVAILABLE, which only the USB status enum supplies here.
     */
    public static PlayStatus toPlayStatusFromUsb(UsbStatus.UsbPlayingStatus status) {
        switch (status) {
            case AMS:
                return PlayStatus.AUTO_MUSIC_SCANNING;
            case PAUSE:
                return PlayStatus.PAUSED;
            case PLAYING:
                return PlayStatus.PLAYING;
            case STOP:
                return PlayStatus.STOPPED;
            case CUE_REV:
                return PlayStatus.FORWARDING;
            case GENERAL_ERROR:
                return PlayStatus.ERROR;
            case LEAD_IN:
                return PlayStatus.LEAD_IN;
            case LEAD_OUT:
                return PlayStatus.LEAD_OUT;
            case NO_MEDIA:
                return PlayStatus.NO_MEDIA;
            case READ:
                return PlayStatus.READING;
            case CHECKING:
                return PlayStatus.CHECKING;
            case NO_CONTENT:
                return PlayStatus.NO_CONTENT;
            case NOT_AVAILABLE:
                return PlayStatus.NOT_AVAILABLE;
            default:
                SpLog.warn(TAG, "Unknown status: " + status);
                return PlayStatus.UNKNOWN;
        }
    }

    /**
     * DISABLE has no case, so a DISABLE written by toCdPlaymode reads back as PLAY_NORMAL with a
     * warning; the six listed modes round-trip with toCdPlaymode.
     */
    public static RSPlayMode toRsPlayModeFromCd(CDPlaymode playmode) {
        switch (playmode) {
            case NORMAL:
                return RSPlayMode.PLAY_NORMAL;
            case FOLDER:
                return RSPlayMode.PLAY_FOLDER;
            case REPEAT_ALL:
                return RSPlayMode.REPEAT_ALL;
            case REPEAT_FOLDER:
                return RSPlayMode.REPEAT_FOLDER;
            case REPEAT_TRACK:
                return RSPlayMode.REPEAT_TRACK;
            case SHUFFLE_ALL:
                return RSPlayMode.SHUFFLE_ALL;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + playmode);
                return RSPlayMode.PLAY_NORMAL;
        }
    }

    /**
     * Covers all fourteen USB modes that toUsbPlaymode produces, so each of those round-trips;
     * DISABLE or any other value reads back as PLAY_NORMAL.
     */
    public static RSPlayMode toRsPlayModeFromUsb(UsbPlaymode playmode) {
        switch (playmode) {
            case NORMAL:
                return RSPlayMode.PLAY_NORMAL;
            case FOLDER:
                return RSPlayMode.PLAY_FOLDER;
            case ALBUM:
                return RSPlayMode.PLAY_ALBUM;
            case PLAYLIST:
                return RSPlayMode.PLAY_PLAYLIST;
            case REPEAT_ALL:
                return RSPlayMode.REPEAT_ALL;
            case REPEAT_FOLDER:
                return RSPlayMode.REPEAT_FOLDER;
            case REPEAT_TRACK:
                return RSPlayMode.REPEAT_TRACK;
            case REPEAT_ALBUM:
                return RSPlayMode.REPEAT_ALBUM;
            case REPEAT_PLAYLIST:
                return RSPlayMode.REPEAT_PLAYLIST;
            case REPEAT_ON:
                return RSPlayMode.REPEAT_ON;
            case SHUFFLE_ALL:
                return RSPlayMode.SHUFFLE_ALL;
            case SHUFFLE_ALBUM:
                return RSPlayMode.SHUFFLE_ALBUM;
            case SHUFFLE_ON:
                return RSPlayMode.SHUFFLE_ON;
            case SHUFFLE_PLAYLIST:
                return RSPlayMode.SHUFFLE_PLAYLIST;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + playmode);
                return RSPlayMode.PLAY_NORMAL;
        }
    }

    /**
     * Inverse of toCdRepeatMode: the five cases pair up by name, so those values round-trip, and
     * anything else reads as OFF.
     */
    public static RepeatMode toRepeatModeFromCd(CDRepeatMode mode) {
        switch (mode) {
            case REPEAT_OFF:
                return RepeatMode.OFF;
            case REPEAT_ON:
                return RepeatMode.ON;
            case REPEAT_TRACK:
                return RepeatMode.TRACK;
            case REPEAT_FOLDER:
                return RepeatMode.FOLDER;
            case REPEAT_ALL:
                return RepeatMode.ALL;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + mode);
                return RepeatMode.OFF;
        }
    }

    /**
     * Same mapping as toRepeatModeFromCd, applied to the USB repeat enum.
     */
    public static RepeatMode toRepeatModeFromUsb(UsbRepeatMode mode) {
        switch (mode) {
            case REPEAT_OFF:
                return RepeatMode.OFF;
            case REPEAT_ON:
                return RepeatMode.ON;
            case REPEAT_TRACK:
                return RepeatMode.TRACK;
            case REPEAT_FOLDER:
                return RepeatMode.FOLDER;
            case REPEAT_ALL:
                return RepeatMode.ALL;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + mode);
                return RepeatMode.OFF;
        }
    }

    /**
     * Inverse of toCdShuffleMode over its four cases; unlisted values read as OFF.
     */
    public static ShuffleMode toShuffleModeFromCd(CDShuffleMode mode) {
        switch (mode) {
            case SHUFFLE_OFF:
                return ShuffleMode.OFF;
            case SHUFFLE_ON:
                return ShuffleMode.ON;
            case SHUFFLE_FOLDER:
                return ShuffleMode.FOLDER;
            case SHUFFLE_ALL:
                return ShuffleMode.ALL;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + mode);
                return ShuffleMode.OFF;
        }
    }

    /**
     * Same mapping as toShuffleModeFromCd, applied to the USB shuffle enum.
     */
    public static ShuffleMode toShuffleModeFromUsb(UsbShuffleMode mode) {
        switch (mode) {
            case SHUFFLE_OFF:
                return ShuffleMode.OFF;
            case SHUFFLE_ON:
                return ShuffleMode.ON;
            case SHUFFLE_FOLDER:
                return ShuffleMode.FOLDER;
            case SHUFFLE_ALL:
                return ShuffleMode.ALL;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + mode);
                return ShuffleMode.OFF;
        }
    }

    /**
     * Inverse of toRsPlayModeFromUsb; unlike toCdPlaymode it also accepts the album, playlist and
     * ON modes, so only modes outside these fourteen become DISABLE.
     */
    public static UsbPlaymode toUsbPlaymode(RSPlayMode mode) {
        switch (mode) {
            case PLAY_NORMAL:
                return UsbPlaymode.NORMAL;
            case PLAY_FOLDER:
                return UsbPlaymode.FOLDER;
            case PLAY_ALBUM:
                return UsbPlaymode.ALBUM;
            case PLAY_PLAYLIST:
                return UsbPlaymode.PLAYLIST;
            case REPEAT_ALL:
                return UsbPlaymode.REPEAT_ALL;
            case REPEAT_FOLDER:
                return UsbPlaymode.REPEAT_FOLDER;
            case REPEAT_TRACK:
                return UsbPlaymode.REPEAT_TRACK;
            case REPEAT_ALBUM:
                return UsbPlaymode.REPEAT_ALBUM;
            case REPEAT_PLAYLIST:
                return UsbPlaymode.REPEAT_PLAYLIST;
            case REPEAT_ON:
                return UsbPlaymode.REPEAT_ON;
            case SHUFFLE_ALL:
                return UsbPlaymode.SHUFFLE_ALL;
            case SHUFFLE_ALBUM:
                return UsbPlaymode.SHUFFLE_ALBUM;
            case SHUFFLE_PLAYLIST:
                return UsbPlaymode.SHUFFLE_PLAYLIST;
            case SHUFFLE_ON:
                return UsbPlaymode.SHUFFLE_ON;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + mode);
                return UsbPlaymode.DISABLE;
        }
    }

    /**
     * USB counterpart of toCdRepeatMode, with the same five pairs and a REPEAT_OFF fallback.
     */
    public static UsbRepeatMode toUsbRepeatMode(RepeatMode mode) {
        switch (mode) {
            case OFF:
                return UsbRepeatMode.REPEAT_OFF;
            case ON:
                return UsbRepeatMode.REPEAT_ON;
            case TRACK:
                return UsbRepeatMode.REPEAT_TRACK;
            case FOLDER:
                return UsbRepeatMode.REPEAT_FOLDER;
            case ALL:
                return UsbRepeatMode.REPEAT_ALL;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + mode);
                return UsbRepeatMode.REPEAT_OFF;
        }
    }

    /**
     * USB counterpart of toCdShuffleMode, with the same four pairs and a SHUFFLE_OFF fallback.
     */
    public static UsbShuffleMode toUsbShuffleMode(ShuffleMode mode) {
        switch (mode) {
            case OFF:
                return UsbShuffleMode.SHUFFLE_OFF;
            case ON:
                return UsbShuffleMode.SHUFFLE_ON;
            case FOLDER:
                return UsbShuffleMode.SHUFFLE_FOLDER;
            case ALL:
                return UsbShuffleMode.SHUFFLE_ALL;
            default:
                SpLog.warn(TAG, "Unhandled mode: " + mode);
                return UsbShuffleMode.SHUFFLE_OFF;
        }
    }
}
