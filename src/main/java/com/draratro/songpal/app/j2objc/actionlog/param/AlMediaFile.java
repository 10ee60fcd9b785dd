/*
 * Lists media container formats and audio codecs as action-log parameters, each value carrying a
 * fixed lowercase label returned by getLabel.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public class AlMediaFile {
    public enum Format {
        UNKNOWN("unknown"),
        MP3("mp3"),
        MP4("mp4"),
        WAV("wav"),
        WMA("wma"),
        FLAC("flac"),
        AIFF("aiff"),
        DSF("dsf"),                 // DSD
        DSDIFF("dsdiff");           // DSD

        private final String label;
        Format(final String label) {
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
    }

    /**
     * Codec is separate from Format because one container can hold different codecs, for example
     * MP4 with AACLC or HEAAC.
     */
    public enum Codec {
        UNKNOWN("unknown"),
        MP3("mp3"),
        AACLC("aaclc"),
        HEAAC("heaac"),
        PCM("pcm"),
        WMA("wma"),
        FLAC("flac"),
        ALAC("alac"),
        DSD("dsd");

        private final String label;
        Codec(final String label) {
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
    }
}
