/*
 * Names player states for action logging in two enums. Receive lists playback states, including
 * paused fast-forward and rewind, and Changing lists commands such as play, skip and seek;
 * getLabel returns a fixed string.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public class AlPlayerState {
    public enum Receive {
        PAUSED("paused"),
        PLAYING("playing"),
        FF("ff"),
        REW("rew"),
        /**
         * Labels are camel case, not the constant name: PAUSED_FF gives "pausedFf".
         */
        PAUSED_FF("pausedFf"),
        PAUSED_REW("pausedRew"),
        UNKNOWN("unknown");

        private final String label;

        Receive(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum Changing {
        PAUSE("pause"),
        PLAY("play"),
        NEXT_TRACK("nextTrack"),
        PREVIOUS_TRACK("previousTrack"),
        GO_FORWARD("goForward"),
        GO_BACK("goBack"),
        SEEK_TO("seekTo"),
        UNKNOWN("unknown");

        private final String label;

        Changing(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
