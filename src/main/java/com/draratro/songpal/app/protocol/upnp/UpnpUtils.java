/*
 * Converts between UPnP AVTransport values and the app's player models. Action names, transport
 * states and play modes arrive as strings or AVT enums and map to Action, PlayStatus and
 * RSPlayMode. toPlayMode maps back the other way.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;
import com.draratro.songpal.util.SpLog;

import java.util.EnumSet;
import java.util.Set;

public class UpnpUtils {

    private static final String TAG = UpnpUtils.class.getSimpleName();

    /**
     * Matching is exact and case-sensitive, and an unknown name returns null. A null argument
     * throws NullPointerException from the string switch.
     */
    public static Action toAction(String action) {
        Action ret = null;
        switch ( action) {
            case "Play":
                ret = Action.PLAY;
                break;
            case "Pause":
                ret = Action.PAUSE;
                break;
            case "Stop":
                ret = Action.STOP;
                break;
            case "Next":
                ret = Action.NEXT;
                break;
            case "Previous":
                ret = Action.PREV;
                break;
            case "X_DLNA_SeekTime":
                ret = Action.SEEK_POSITION;
                break;
            default:
                // null
                break;
        }
        return ret;
    }

    public static Set<Action> parseActions(String currentTransportActionsVariableValue) {
        // Example: "Play, Pause,X_DLNA_SeekTime,Seek" gives four tokens. Trimming removes the
        // space before Pause, and Seek has no mapping, so the result is {PLAY, PAUSE,
        // SEEK_POSITION}. An empty value splits into one empty token, which gives an empty set.
        String[] actionStrings = currentTransportActionsVariableValue.split(",");

        // An EnumSet keeps one copy of each action, so a name repeated in the list adds nothing
        // more.
        Set<Action> actions = EnumSet.noneOf(Action.class);
        for (String actionString : actionStrings) {
            Action action = toAction(actionString.trim());
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    public static RSPlayMode toRsPlayMode(PlayMode avtPlayMode) {
        // NORMAL and any mode without its own case give PLAY_NORMAL. SHUFFLE and SHUFFLE_REPEAT
        // both give SHUFFLE_ALL, so the repeat part is lost.
        switch(avtPlayMode) {
            case NORMAL:
                // fall through
            default:
                return RSPlayMode.PLAY_NORMAL;
            case REPEAT_ALL:
                return RSPlayMode.REPEAT_ALL;
            case REPEAT_ONE:
                return RSPlayMode.REPEAT_TRACK;
            case SHUFFLE:
                return RSPlayMode.SHUFFLE_ALL;
            case RANDOM:
                return RSPlayMode.RANDOM;
            case SHUFFLE_REPEAT:
                return RSPlayMode.SHUFFLE_ALL;
        }
    }

    public static PlayStatus toPlayStatus(String avtTransportState) {
        // NO_MEDIA_PRESENT and STOPPED both give STOPPED, and TRANSITIONING gives LOADING. Any
        // other state string gives UNKNOWN.
        switch (avtTransportState) {
            case "PLAYING":
                return PlayStatus.PLAYING;
            case "NO_MEDIA_PRESENT":
                return PlayStatus.STOPPED;
            case "STOPPED":
                return PlayStatus.STOPPED;
            case "PAUSED_PLAYBACK":
                return PlayStatus.PAUSED;
            case "TRANSITIONING":
                return PlayStatus.LOADING;
            default:
                return PlayStatus.UNKNOWN;
        }
    }

    public static PlayMode toPlayMode(RSPlayMode playbackMode) {
        // This is not the exact inverse of toRsPlayMode. SHUFFLE_ALL becomes SHUFFLE and never
        // SHUFFLE_REPEAT, so SHUFFLE_REPEAT comes back from a round trip as SHUFFLE.
        switch (playbackMode) {
            case PLAY_NORMAL:
                return PlayMode.NORMAL;
            case REPEAT_TRACK:
                return PlayMode.REPEAT_ONE;
            case REPEAT_ALL:
                return PlayMode.REPEAT_ALL;
            case SHUFFLE_ALL:
                return PlayMode.SHUFFLE;
            case RANDOM:
                return PlayMode.RANDOM;
            default:
                // Any RSPlayMode without a case is logged and sent to the renderer as NORMAL.
                SpLog.warn(TAG, "Unknown RSPlayMode: " + playbackMode);
                return PlayMode.NORMAL;
        }
    }
}
