/*
 * Holds two log vocabularies for the local player. Receive describes a state the player reports,
 * and Changing describes a command that moves it to another state. Only Receive offers a
 * conversion from the player's own state type.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.localplayer.playbackservice.Const;

/**
 * Player states
 */
@SuppressWarnings("unused")
public class AlPlayerState {
    public enum Receive {
        PAUSED("paused"),
        PLAYING("playing"),
        FF("ff"),
        REW("rew"),
        PAUSED_FF("pausedFf"),
        PAUSED_REW("pausedRew"),
        UNKNOWN("unknown");

        private final String logName;

        Receive(String logName) {
            this.logName = logName;
        }
        String getLogName() {
            return logName;
        }
        /**
         * Matches Const.PlayState by name for six states, and any other state gives UNKNOWN. A
         * null playState throws NullPointerException from the switch.
         */
        public static Receive fromPlayState(Const.PlayState playState) {
            switch (playState) {
                case PAUSED:
                    return PAUSED;
                case PLAYING:
                    return PLAYING;
                case FF:
                    return FF;
                case REW:
                    return REW;
                case PAUSED_FF:
                    return PAUSED_FF;
                case PAUSED_REW:
                    return PAUSED_REW;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Unlike Receive, it has no factory method, so a constant must be named directly.
     */
    public enum Changing {
        PAUSE("pause"),
        PLAY("play"),
        NEXT_TRACK("nextTrack"),
        PREVIOUS_TRACK("previousTrack"),
        GO_FORWARD("goForward"),
        GO_BACK("goBack"),
        SEEK_TO("seekTo"),
        UNKNOWN("unknown");

        private final String logName;

        Changing(String logName) {
            this.logName = logName;
        }

        String getLogName() {
            return logName;
        }
    }
}
