/*
 * Maps Bluetooth multi-channel device channels and group types into action-log enums, each value
 * carrying a fixed lowercase label returned by getLabel.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

import com.draratro.songpal.foundation.j2objc.group.BtMtGroupType;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;

public final class AlBtMcGroupInfo {

    public enum Position {
        LEFT("left"),
        RIGHT("right"),
        STEREO("stereo"),
        MONAURAL("monaural"),
        UNKNOWN("unknown");

        private final String label;

        Position(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * A null channel, or any channel without a matching constant, becomes UNKNOWN, so the
         * result is never null.
         */
        public static Position fromChannel(final BtMcDeviceChannel channel) {
            if (channel == null) {
                return UNKNOWN;
            }
            switch (channel) {
                case LEFT:
                    return LEFT;
                case RIGHT:
                    return RIGHT;
                case STEREO:
                    return STEREO;
                case MONAURAL:
                    return MONAURAL;
                default:
                    return UNKNOWN;
            }
        }
    }

    public enum Type {
        STEREO("stereo"),
        DOUBLE("double"),
        UNKNOWN("unknown");

        private final String label;

        Type(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Unlike fromChannel, there is no null check here: switching on a null groupType throws
         * NullPointerException. Group types other than STEREO and DOUBLE map to UNKNOWN.
         */
        public static Type fromGroupType(final BtMtGroupType groupType) {
            switch (groupType) {
                case STEREO:
                    return STEREO;
                case DOUBLE:
                    return DOUBLE;
                default:
                    return UNKNOWN;
            }
        }
    }
}
