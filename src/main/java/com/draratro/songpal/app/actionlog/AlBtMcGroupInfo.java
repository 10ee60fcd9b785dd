/*
 * Holds two label enums for logging a multi-device group. Type turns a BtMtGroupType into a group
 * label, and Position turns a BtMcDeviceChannel into a channel label. Each constant carries a
 * fixed lowercase string that getLabel returns. Any value without a match falls back to UNKNOWN,
 * logged as "unknown".
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.foundation.group.BtMtGroupType;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;

final class AlBtMcGroupInfo {

    enum Type {
        STEREO("stereo"),
        DOUBLE("double"),
        UNKNOWN("unknown");

        private final String label;

        Type(final String label) {
            this.label = label;
        }

        String getLabel() {
            return label;
        }

        /**
         * Only STEREO and DOUBLE have counterparts here; every other group type becomes UNKNOWN.
         * Callers must pass a non-null type, because switching on a null enum throws
         * NullPointerException.
         */
        static Type fromGroupType(final BtMtGroupType type) {
            switch (type) {
                case STEREO:
                    return Type.STEREO;
                case DOUBLE:
                    return Type.DOUBLE;
                default:
                    return Type.UNKNOWN;
            }
        }
    }

    enum Position {
        LEFT("left"),
        RIGHT("right"),
        STEREO("stereo"),
        MONAURAL("monaural"),
        UNKNOWN("unknown");

        private final String label;

        Position(final String label) {
            this.label = label;
        }

        String getLabel() {
            return label;
        }

        static Position fromChannel(final BtMcDeviceChannel channel) {
            // Unlike Type.fromGroupType, this accepts a null channel and reports it as UNKNOWN
            // before it can reach the switch.
            if (channel == null) {
                return Position.UNKNOWN;
            }
            switch (channel) {
                case LEFT:
                    return Position.LEFT;
                case RIGHT:
                    return Position.RIGHT;
                case STEREO:
                    return Position.STEREO;
                case MONAURAL:
                    return Position.MONAURAL;
                default:
                    return Position.UNKNOWN;
            }
        }
    }
}
