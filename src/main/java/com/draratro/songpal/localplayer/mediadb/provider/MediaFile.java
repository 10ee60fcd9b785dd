/*
 * Classifies a slash-separated path by its extension into a kind (audio, image, M3U or M3U8
 * playlist, cue sheet), a MIME type and a Format, using a table filled once when the class loads.
 * Every classifier goes through findFileType, which takes the text after the last dot, uppercases
 * it and looks it up. getFormat, getMimeType and the is...File checks then read one field of the
 * entry or compare its kind. Codec and Format give each constant an integer code, and fromCode
 * maps a code back, falling back to UNKNOWN. getBaseName and getDisplayName cut names out of paths
 * without touching the file system.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import java.util.HashMap;
import java.util.Locale;

public final class MediaFile {

    /**
     * Keys are uppercase extensions without the dot, because findFileType uppercases before the
     * lookup, so a lowercase key would never be found.
     */
    private static final HashMap<String, MediaFileType> extensionTypes = new HashMap<>();

    static {
        // MP3
        registerType("MP3", MediaFileType.FILE_TYPE_AUDIO, "audio/mpeg", Format.MP3);
        // MP4
        registerType("MP4", MediaFileType.FILE_TYPE_AUDIO, "audio/mp4", Format.MP4);
        registerType("M4A", MediaFileType.FILE_TYPE_AUDIO, "audio/mp4", Format.MP4);
        registerType("3GP", MediaFileType.FILE_TYPE_AUDIO, "audio/3gpp", Format.MP4);
        registerType("3GPP", MediaFileType.FILE_TYPE_AUDIO, "audio/3gpp", Format.MP4);
        // WAV
        registerType("WAV", MediaFileType.FILE_TYPE_AUDIO, "audio/x-wav", Format.WAV);
        // WMA
        registerType("WMA", MediaFileType.FILE_TYPE_AUDIO, "audio/x-ms-wma", Format.WMA);
        // FLAC
        registerType("FLAC", MediaFileType.FILE_TYPE_AUDIO, "audio/flac", Format.FLAC);
        // AIFF
        registerType("AIF", MediaFileType.FILE_TYPE_AUDIO, "audio/aiff", Format.AIFF);
        registerType("AIFF", MediaFileType.FILE_TYPE_AUDIO, "audio/aiff", Format.AIFF);
        registerType("AFC", MediaFileType.FILE_TYPE_AUDIO, "audio/aiff", Format.AIFF);
        registerType("AIFC", MediaFileType.FILE_TYPE_AUDIO, "audio/aiff", Format.AIFF);
        // DSF
        registerType("DSF", MediaFileType.FILE_TYPE_AUDIO, "audio/x-dsf", Format.DSF);
        // DSDIFF
        registerType("DFF", MediaFileType.FILE_TYPE_AUDIO, "audio/x-dff", Format.DSDIFF);
        // APE, the audio file a cue sheet names (CueSheetParser)
        registerType("APE", MediaFileType.FILE_TYPE_AUDIO, "audio/x-ape", Format.APE);
        // Playlists
        registerType("M3U", MediaFileType.FILE_TYPE_M3U, "audio/x-mpegurl", Format.UNKNOWN);
        registerType("M3U8", MediaFileType.FILE_TYPE_M3U8, "audio/x-mpegurl", Format.UNKNOWN);
        // JPG
        registerType("JPG", MediaFileType.FILE_TYPE_IMAGE, "image/jpg", Format.JPG);
        // JPEG
        registerType("JPEG", MediaFileType.FILE_TYPE_IMAGE, "image/jpeg", Format.JPEG);
        // PNG
        registerType("PNG", MediaFileType.FILE_TYPE_IMAGE, "image/png", Format.PNG);
        // CUE
        registerType("CUE", MediaFileType.FILE_TYPE_CUE, "application/x-cue",Format.UNKNOWN);
    }

    /**
     * A repeated extension replaces the earlier entry, since HashMap.put keeps the last value per
     * key.
     */
    private static void registerType(final String extension,
                                     final int fileType,
                                     final String mimeType,
                                     final Format format) {
        extensionTypes.put(extension, new MediaFileType(fileType, mimeType, format));
    }

    public enum Codec {
        UNKNOWN(-1),
        MP3(0),
        AACLC(1),
        HEAAC(2),
        PCM(3),
        WMA(4),
        FLAC(5),
        ALAC(6),
        DSD(7),
        APE(8),
        MQA_FLAC(9);

        private final int code;

        Codec(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear search over the constants; a code with no match, such as 42, gives UNKNOWN, as
         * does -1, which is UNKNOWN's own code.
         */
        public static Codec fromCode(final int code) {
            for (final Codec codec : Codec.values()) {
                if (codec.getCode() == code) {
                    return codec;
                }
            }
            return UNKNOWN;
        }
    }

    public enum Format {
        UNKNOWN(-1),
        MP3(0),
        MP4(1),
        WAV(2),
        WMA(3),
        FLAC(4),
        AIFF(5),
        DSF(6),
        DSDIFF(7),
        APE(8),
        JPG(100),
        JPEG(101),
        PNG(102);


        private final int code;

        Format(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Works like Codec.fromCode: 9, which falls between the audio codes and the image codes,
         * gives UNKNOWN.
         */
        public static Format fromCode(final int code) {
            for (final Format format : Format.values()) {
                if (format.getCode() == code) {
                    return format;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Strips the directory and then the extension: "/m/a/song.flac" gives "song". A path ending in
     * a slash keeps the whole path as the file part, and ".nomedia" keeps its dot because
     * lastDotPos must be above 0.
     */
    static String getBaseName(final String path) {
        int lastSlashPos = path.lastIndexOf('/');
        String file = (lastSlashPos >= 0 && lastSlashPos + 1 < path.length()) ?
                path.substring(lastSlashPos + 1) :
                path;
        int lastDotPos = file.lastIndexOf('.');
        return (lastDotPos > 0) ?
                file.substring(0, lastDotPos) :
                file;
    }

    private static MediaFileType findFileType(final String path) {
        // The last dot is searched in the whole path, not only the file name, so "/m/a.b/song"
        // yields "B/SONG", which matches nothing and gives null just as a path with no dot does.
        int lastDotPos = path.lastIndexOf('.');
        if (lastDotPos < 0) {
            return null;
        }

        // Locale.ROOT keeps uppercasing independent of the device language, so "song.Flac" finds
        // the "FLAC" entry.
        return extensionTypes.get(path.substring(lastDotPos + 1).toUpperCase(Locale.ROOT));
    }

    /**
     * The file name with its extension: "/m/a/song.flac" gives "song.flac".
     */
    static String getDisplayName(final String path) {
        // With no slash, lastIndexOf gives -1 and the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Unknown extensions give Format.UNKNOWN rather than null; playlist and cue entries also carry
     * UNKNOWN.
     */
    static Format getFormat(final String path) {
        MediaFileType mediaFileType = findFileType(path);
        if (mediaFileType == null) {
            return Format.UNKNOWN;
        }
        return mediaFileType.format;
    }

    /**
     * Unlike getFormat, an unknown extension gives null here.
     */
    static String getMimeType(final String path) {
        MediaFileType mediaFileType = findFileType(path);
        if (mediaFileType == null) {
            return null;
        }
        return mediaFileType.mimeType;
    }

    static boolean isAudioFile(final String path) {
        MediaFileType mediaFileType = findFileType(path);
        return (mediaFileType != null) &&
               (mediaFileType.fileType == MediaFileType.FILE_TYPE_AUDIO);
    }

    static boolean isImageFile(final String path) {
        MediaFileType mediaFileType = findFileType(path);
        return (mediaFileType != null) && 
               (mediaFileType.fileType == MediaFileType.FILE_TYPE_IMAGE);
    }

    static boolean isPlaylistFile(final String path) {
        MediaFileType mediaFileType = findFileType(path);
        return (mediaFileType != null) &&
                (mediaFileType.fileType == MediaFileType.FILE_TYPE_M3U);
    }

    static boolean isCueSheetFile(final String path) {
        MediaFileType mediaFileType = findFileType(path);
        return (mediaFileType != null) &&
                (mediaFileType.fileType == MediaFileType.FILE_TYPE_CUE);
    }

    /**
     * One table entry: a kind from the FILE_TYPE constants, a MIME type and a Format, fixed at
     * construction.
     */
    static class MediaFileType {
        final int fileType;
        final String mimeType;
        final Format format;

        MediaFileType(final int fileType, final String mimeType, final Format format) {
            this.fileType = fileType;
            this.mimeType = mimeType;
            this.format = format;
        }

        static final int FILE_TYPE_AUDIO = 0;
        static final int FILE_TYPE_M3U   = 1;
        static final int FILE_TYPE_IMAGE = 2;
        static final int FILE_TYPE_CUE   = 3;
        static final int FILE_TYPE_M3U8  = 4;
    }
}
