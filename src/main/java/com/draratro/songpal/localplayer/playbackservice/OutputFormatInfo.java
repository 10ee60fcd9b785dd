/*
 * Holds the output format: codec, sample rate and bit depth. Codec.fromCode scans the values for a
 * matching code and falls back to PCM, so for example code 2 gives DSD and code 9 gives PCM.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class OutputFormatInfo
{
    enum Codec
    {
        PCM(0),
        DOP(1),
        DSD(2),
        DSDIFF(3);

        private final int code;

        Codec(int code) { this.code = code; }

        public int getCode() { return code; }

        public static Codec fromCode(int code)
        {
            for (Codec c : Codec.values()) {
                if (c.getCode() == code)
                    return c;
            }
            return PCM;
        }
    }

    public Codec codec;
    public int sampleRate;
    public int bitDepth;
}
