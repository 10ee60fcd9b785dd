/*
 * Holds the input format as public mutable fields (codec, sample rate and bit depth), and Codec
 * converts to and from its int value.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class InputFormatInfo {
    public Codec codec;
    public int sampleRate;
    public int bitDepth;

    public enum Codec {
        PCM(0),
        DSD(2);
        
        private final int value;

        Codec(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Scans every constant for a matching value. Any unmatched int, such as 1, falls back to
         * PCM, so this never returns null.
         */
        public static Codec fromValue(int value) {
            for (Codec c : values()) {
                if (c.getValue() == value) {
                    return c;
                }
            }
            return PCM;
        }
    }
}
