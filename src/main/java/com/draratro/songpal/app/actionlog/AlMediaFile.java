/*
 * Groups two enums that turn the local player's media file format and codec into lowercase log
 * strings. Each one maps from the matching MediaFile enum with a switch whose default returns
 * UNKNOWN, so a value without its own constant is still logged, as "unknown".
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;

public class AlMediaFile {
    public enum Format {
        UNKNOWN("unknown"),
        MP3("mp3"),
        MP4("mp4"),
        WAV("wav"),
        WMA("wma"),
        FLAC("flac"),
        AIFF("aiff"),
        DSF("dsf"),
        DSDIFF("dsdiff");

        /**
         * Held privately and read through getLogName, which is package-private, so only the
         * actionlog package can reach it.
         */
        private final String logName;

        Format(String logName) {
            this.logName = logName;
        }
        String getLogName() {
            return logName;
        }
        /**
         * Maps the eight listed formats one-to-one by name. format must not be null, since a
         * switch on a null enum throws NullPointerException.
         */
        static Format fromMediaFormat(MediaFile.Format format) {
            switch (format) {
                case MP3:
                    return MP3;
                case MP4:
                    return MP4;
                case WAV:
                    return WAV;
                case WMA:
                    return WMA;
                case FLAC:
                    return FLAC;
                case AIFF:
                    return AIFF;
                case DSF:
                    return DSF;
                case DSDIFF:
                    return DSDIFF;
                default:
                    return UNKNOWN;
            }
        }
    }

    @SuppressWarnings("unused")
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

        private final String logName;

        Codec(String logName) {
            this.logName = logName;
        }

        String getLogName() {
            return logName;
        }

        /**
         * Follows the same pattern as fromMediaFormat: MediaFile.Codec.ALAC gives ALAC, logged as
         * "alac", and any unlisted codec gives UNKNOWN. A null codec throws NullPointerException.
         */
        static Codec fromMediaCodec(MediaFile.Codec codec) {
            switch (codec) {
                case MP3:
                    return MP3;
                case AACLC:
                    return AACLC;
                case HEAAC:
                    return HEAAC;
                case PCM:
                    return PCM;
                case WMA:
                    return WMA;
                case FLAC:
                    return FLAC;
                case ALAC:
                    return ALAC;
                case DSD:
                    return DSD;
                default:
                    return UNKNOWN;
            }
        }
    }
}
