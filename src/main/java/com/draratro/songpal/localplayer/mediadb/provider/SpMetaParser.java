/*
 * Reads tags and stream properties of a media file through a native library. open derives a native
 * format constant from the file name and a string charset from the default locale, then creates a
 * native object whose handle is stored in nativeHandle. The getters pass MetaType codes to native
 * extract calls against that handle, and close disposes of it. Every native constant lives in
 * NativeValue, whose static initializer calls the native constant initializer, so MetaType codes
 * and codec comparisons rely on that step running first. While no file is open, the getters return
 * null, false or the caller's default.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import androidx.annotation.Keep;

import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;
import com.draratro.songpal.localplayer.util.NativeUtil;

import java.util.Locale;

/**
 * A class to retrieve metadata from a media file.
 */
public class SpMetaParser {
    static {
        // The library must be loaded before any native method runs, including the constant
        // initializer that NativeValue triggers.
        NativeUtil.loadLibrary();
    }

    /**
     * Zero means no file is open. open sets this handle, close resets it, and every getter checks
     * it before calling native code.
     */
    private long nativeHandle = 0;

    private static native void nativeInitializeConstants();

    /**
     * Called from NativeValue's static block, so the first use of any NativeValue getter, or of
     * MetaType, fills the constants.
     */
    static void initConstants() {
        nativeInitializeConstants();
    }

    /**
     * Chooses the charset constant passed to nativeCreate for decoding strings, based only on the
     * locale's language. Country matters only for Chinese. Examples: fr_FR gives CP1252, ru_RU
     * gives CP1251, zh_TW gives Big5, zh_CN gives EUC-CN, and a language not listed here, such as
     * Arabic, gives the unknown charset.
     */
    private int selectLanguageCode(Locale locale) {
        int langCode;
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if (lang.equals(DeprecatedApiSupportUtil.createLocale("en").getLanguage()) ||
                lang.equals(DeprecatedApiSupportUtil.createLocale("de").getLanguage()) ||
                lang.equals(DeprecatedApiSupportUtil.createLocale("es").getLanguage()) ||
                lang.equals(DeprecatedApiSupportUtil.createLocale("fr").getLanguage()) ||
                lang.equals(DeprecatedApiSupportUtil.createLocale("it").getLanguage()) ||
                lang.equals(DeprecatedApiSupportUtil.createLocale("pt").getLanguage()) ||
                lang.equals(DeprecatedApiSupportUtil.createLocale("nl").getLanguage())) {
            langCode = NativeValue.getCharsetCp1252();
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("ru").getLanguage())) {
            langCode = NativeValue.getCharsetCp1251();
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("ja").getLanguage())) {
            langCode = NativeValue.getCharsetCp932();
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("zh").getLanguage())) {
            // Only Taiwan's country code selects Big5; Chinese with any other country, or with
            // none, falls through to EUC-CN.
            if (Locale.TAIWAN.getCountry().equals(country)) {
                langCode = NativeValue.getCharsetBig5();
            } else {
                langCode = NativeValue.getCharsetEucCn();
            }
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("ko").getLanguage())) {
            langCode = NativeValue.getCharsetUhc();
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("pl").getLanguage())) {
            langCode = NativeValue.getCharsetIso88592();
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("tr").getLanguage())) {
            langCode = NativeValue.getCharsetIso88599();
        } else {
            langCode = NativeValue.getCharsetUnknown();
        }
        return langCode;
    }

    /**
     * Translates the native codec value into MediaFile.Codec. Because val0 is a Long compared with
     * an int, == unboxes it and compares numbers, not references. If the codec value is absent,
     * the result is UNKNOWN.
     */
    private MediaFile.Codec extractCodec() {
        Long val0 = nativeExtractLongData(nativeHandle, NativeValue.getMetaTypeCodec());
        if (val0 == null) {
            return MediaFile.Codec.UNKNOWN;
        }

        if (val0 == NativeValue.getCodecMp3()) {
            return MediaFile.Codec.MP3;
        } else if (val0 == NativeValue.getCodecAac()) {
            // AAC needs a second lookup. LC maps to AACLC, HE with SBR or with SBR+PS maps to
            // HEAAC, and a missing or different detail value maps to UNKNOWN.
            Long codecDetail = nativeExtractLongData(nativeHandle, NativeValue.getMetaTypeCodecDetail());
            if (codecDetail == null) {
                return MediaFile.Codec.UNKNOWN;
            }
            if (codecDetail == NativeValue.getCodecDetailAacLc()) {
                return MediaFile.Codec.AACLC;
            } else if (codecDetail == NativeValue.getCodecDetailAacHeSbr() ||
                    codecDetail == NativeValue.getCodecDetailAacHeSbrPs()) {
                return MediaFile.Codec.HEAAC;
            } else {
                return MediaFile.Codec.UNKNOWN;
            }
        } else if (val0 == NativeValue.getCodecPcm()) {
            return MediaFile.Codec.PCM;
        } else if (val0 == NativeValue.getCodecWma()) {
            return MediaFile.Codec.WMA;
        } else if (val0 == NativeValue.getCodecFlac()) {
            return MediaFile.Codec.FLAC;
        } else if (val0 == NativeValue.getCodecAlac()) {
            return MediaFile.Codec.ALAC;
        } else if (val0 == NativeValue.getCodecDsd()) {
            return MediaFile.Codec.DSD;
        } else if (val0 == NativeValue.getCodecApe()) {
            return MediaFile.Codec.APE;
        } else if (val0 == NativeValue.getCodecMqaFlac()) {
            return MediaFile.Codec.MQA_FLAC;
        }

        // Codec values outside the audio list, including CODEC_NONE and the video codecs, end here
        // as UNKNOWN.
        return MediaFile.Codec.UNKNOWN;
    }

    /**
     * Maps the file-name-based MediaFile format to a native container constant; WMA files use the
     * ASF constant. Returning null for any other format makes open reject the file before native
     * code is called.
     */
    private Integer getFormatValue(String filename) {
        switch (MediaFile.getFormat(filename)) {
            case MP3:
                return NativeValue.getFormatMp3();
            case MP4:
                return NativeValue.getFormatMp4();
            case WAV:
                return NativeValue.getFormatWav();
            case WMA:
                return NativeValue.getFormatAsf();
            case FLAC:
                return NativeValue.getFormatFlac();
            case AIFF:
                return NativeValue.getFormatAiff();
            case DSF:
                return NativeValue.getFormatDsf();
            case DSDIFF:
                return NativeValue.getFormatDsdiff();
            case APE:
                return NativeValue.getFormatApe();
            default:
                return null;
        }
    }

    /**
     * Returns the video codec if it is one of the known ones ({@link NativeValue#getMetaTypeVideoCodec()}).
     * @return the video codec, or null.
     */
    private Long getVideoCodec()
    {
        // Stays null unless the native value matches a listed video codec. A value that is not
        // listed, or a RuntimeException from the native call (which is swallowed), both yield
        // null.
        Long result = null;

        try
        {
            Long valVI = nativeExtractLongData(nativeHandle, NativeValue.getMetaTypeVideoCodec());
            if (valVI == null)
                return null;

            // Each branch returns the matched constant itself, so this works as a filter that
            // passes known values through unchanged. CODEC_NONE counts as known and is returned
            // rather than turned into null.
            if (valVI == NativeValue.getCodecMpeg4())
                result = (long) NativeValue.getCodecMpeg4();
            else if (valVI == NativeValue.getCodecAvc())
                result = (long) NativeValue.getCodecAvc();
            else if (valVI == NativeValue.getCodecWmv())
                result = (long) NativeValue.getCodecWmv();
            else if (valVI == NativeValue.getCodecDivx())
                result = (long) NativeValue.getCodecDivx();
            else if (valVI == NativeValue.getCodecXvid())
                result = (long) NativeValue.getCodecXvid();
            else if (valVI == NativeValue.getCodecNone())
                result = (long) NativeValue.getCodecNone();
        }
        catch (RuntimeException ex)
        {
        }
        return result;
    }

    /**
     * Returns whether data of the given metadata type exists in the media file.
     *
     * @param nativeHandle A handle to the native side object.
     * @param val The native metadata type.
     * @return true if data exists, false otherwise.
     */
    private native boolean nativeDataExist(long nativeHandle, int val);

    /**
     * Returns a boolean value of the given metadata type.
     *
     * @param nativeHandle A handle to the native side object.
     * @param val The native metadata type.
     * @return the value, or null.
     */
    private native Boolean nativeExtractBooleanData(long nativeHandle, int val);

    /**
     * Returns a long value of the given metadata type.
     *
     * @param nativeHandle A handle to the native side object.
     * @param val The native metadata type.
     * @return the value, or null.
     */
    private native Long nativeExtractLongData(long nativeHandle, int val);


    /**
     * Returns a string value of the given metadata type.
     *
     * @param nativeHandle A handle to the native side object.
     * @param val The native metadata type.
     * @return the value, or null.
     */
    private native String nativeExtractStringData(long nativeHandle, int val);


    /**
     * Returns a binary value of the given metadata type.
     *
     * @param nativeHandle A handle to the native side object.
     * @param val The native metadata type.
     * @return the value, or null.
     */
    private native byte[] nativeExtractBinaryData(long nativeHandle, int val);

    /**
     * Creates the native side object to handle media file metadata and returns a handle to it.
     * The object must be freed with nativeDispose().
     *
     * @param fileName  The media file name.
     * @param type      A native format constant to specify the file type.
     * @param langCode  The charset to use for strings.
     * @return A handle to the native side object, or 0 on failure.
     */
    private native long nativeCreate(String fileName, int type, int langCode);

    /**
     * Frees the native side object to handle media file metadata.
     *
     * @param nativeHandle A handle to the native side object.
     */
    private native void nativeDispose(long nativeHandle);

    /**
     * Returns false when no file is open instead of calling native code with a zero handle.
     */
    public boolean hasData(MetaType type) {
        if (nativeHandle == 0) {
            return false;
        }
        return nativeDataExist(nativeHandle, MetaType.getCode(type));
    }

    /**
     * The default applies both when no file is open and when native code has no boolean for this
     * type.
     */
    public boolean getBoolean(MetaType type, boolean defaultValue) {
        if (nativeHandle != 0) {
            Boolean result = nativeExtractBooleanData(nativeHandle, MetaType.getCode(type));
            if (result != null) {
                return result;
            }
        }
        return defaultValue;
    }

    /**
     * CODEC and VIDEO_CODEC skip the plain native read. CODEC returns the code of the translated
     * MediaFile.Codec, so it is never null while a file is open; an unrecognised codec gives
     * UNKNOWN's code. VIDEO_CODEC goes through the known-codec filter. Every other type returns
     * the raw native long, or null if absent.
     */
    public Long getLong(MetaType type) {
        if (nativeHandle == 0) {
            return null;
        } else if (type == MetaType.CODEC) {
            return (long) extractCodec().getCode();
        } else if (type == MetaType.VIDEO_CODEC) {
            return getVideoCodec();
        } else {
            return nativeExtractLongData(nativeHandle, MetaType.getCode(type));
        }
    }

    /**
     * Strings come back decoded with the charset chosen in open; null means the file is not open
     * or the tag is absent.
     */
    public String getString(MetaType type) {
        if (nativeHandle == 0) {
            return null;
        } else {
            return nativeExtractStringData(nativeHandle, MetaType.getCode(type));
        }
    }

    /**
     * Returns the album-art bytes exactly as native code provides them, or null if the file is not
     * open or has no art.
     */
    public byte[] getAlbumArt() {
        if (nativeHandle == 0) {
            return null;
        } else {
            return nativeExtractBinaryData(nativeHandle, MetaType.getCode(MetaType.ALBUM_ART));
        }
    }

    /**
     * True only for a non-null value that differs from CODEC_NONE; for example, a video codec
     * result equal to CODEC_NONE is rejected.
     */
    boolean isValidValue(Long data) {
        return (data != null) && (data != NativeValue.getCodecNone());
    }

    /**
     * Public metadata keys, each holding a native type code read from NativeValue when the enum is
     * initialised. Enum creation therefore forces the native constant setup. The group comments
     * show which getter suits each key.
     */
    public enum MetaType {
        // String data
        TITLE(NativeValue.getMetaTypeTitle()),
        ALBUM(NativeValue.getMetaTypeAlbum()),
        ARTIST(NativeValue.getMetaTypeArtist()),
        ALBUM_ARTIST(NativeValue.getMetaTypeAlbumArtist()),
        GENRE(NativeValue.getMetaTypeGenre()),
        COMPOSER(NativeValue.getMetaTypeComposer()),
        LYRIC(NativeValue.getMetaTypeUnsyncLyric()),

        // String data in phonetic form
        TITLE_READING(NativeValue.getMetaTypeTitleReading()),
        ALBUM_READING(NativeValue.getMetaTypeAlbumReading()),
        ARTIST_READING(NativeValue.getMetaTypeArtistReading()),
        ALBUM_ARTIST_READING(NativeValue.getMetaTypeAlbumArtistReading()),
        COMPOSER_READING(NativeValue.getMetaTypeComposerReading()),

        // Long data
        DURATION(NativeValue.getMetaTypeDuration()),
        YEAR(NativeValue.getMetaTypeYear()),
        TRACK_NO(NativeValue.getMetaTypeTrackNo()),
        TOTAL_TRACKS(NativeValue.getMetaTypeTotalTracks()),
        DISC_NO(NativeValue.getMetaTypeDiscNo()),
        TOTAL_DISCS(NativeValue.getMetaTypeTotalDiscs()),
        CODEC(NativeValue.getMetaTypeCodec()),
        VIDEO_CODEC(NativeValue.getMetaTypeVideoCodec()),
        SAMPLING_RATE(NativeValue.getMetaTypeSamplingRate()),
        ORIGINAL_SAMPLING_RATE(NativeValue.getMetaTypeOriginalSamplingRate()),
        BITS_PER_SAMPLE(NativeValue.getMetaTypeBitsPerSample()),
        BITRATE(NativeValue.getMetaTypeBitrate()),
        CHANNEL(NativeValue.getMetaTypeChannel()),

        // Binary data
        ALBUM_ART(NativeValue.getMetaTypeAlbumArt()),

        // Boolean data
        IS_VBR(NativeValue.getMetaTypeIsVbr()),
        IS_COMPILATION(NativeValue.getMetaTypeIsCompilation());

        /**
         * Kept private and exposed only through the package-private getCode, so callers outside
         * this package cannot see native numbers.
         */
        private final int code;

        MetaType(int code) {
            this.code = code;
        }

        static int getCode(MetaType type) {
            return type.code;
        }
    }

    @Keep
    private static class NativeValue {

        /* META_TYPE */
        private static int META_TYPE_TITLE;
        private static int META_TYPE_ALBUM;
        private static int META_TYPE_ARTIST;
        private static int META_TYPE_ALBUM_ARTIST;
        private static int META_TYPE_ALBUM_ARTIST_READING;
        private static int META_TYPE_GENRE;
        private static int META_TYPE_COMPOSER;
        private static int META_TYPE_UNSYNC_LYRIC;
        private static int META_TYPE_TITLE_READING;
        private static int META_TYPE_ALBUM_READING;
        private static int META_TYPE_ARTIST_READING;
        private static int META_TYPE_COMPOSER_READING;
        private static int META_TYPE_DURATION;
        private static int META_TYPE_YEAR;
        private static int META_TYPE_TRACK_NO;
        private static int META_TYPE_TOTAL_TRACKS;
        private static int META_TYPE_DISC_NO;
        private static int META_TYPE_TOTAL_DISCS;
        private static int META_TYPE_CODEC;
        private static int META_TYPE_CODEC_DETAIL;
        private static int META_TYPE_VIDEO_CODEC;
        private static int META_TYPE_SAMPLING_RATE;
        private static int META_TYPE_ORIGINAL_SAMPLING_RATE;
        private static int META_TYPE_BITS_PER_SAMPLE;
        private static int META_TYPE_BITRATE;
        private static int META_TYPE_CHANNEL;
        private static int META_TYPE_ALBUM_ART;
        private static int META_TYPE_IS_VBR;
        private static int META_TYPE_IS_COMPILATION;

        /* MEDIA TYPE */
        private static int FORMAT_MP3;
        private static int FORMAT_MP4;
        private static int FORMAT_WAV;
        private static int FORMAT_ASF;
        private static int FORMAT_FLAC;
        private static int FORMAT_AIFF;
        private static int FORMAT_DSDIFF;
        private static int FORMAT_DSF;
        private static int FORMAT_APE;

        /* CODEC TYPE */


        private static int CODEC_MPEG4;
        private static int CODEC_AVC;
        private static int CODEC_DIVX;
        private static int CODEC_XVID;

        /**
         * Shared by the video codec filter, which passes it through, and by isValidValue, which
         * rejects it.
         */
        private static int CODEC_NONE;
        /* For Audio */
        private static int CODEC_MP3;
        private static int CODEC_AAC;
        private static int CODEC_PCM;
        private static int CODEC_WMA;
        private static int CODEC_FLAC;
        private static int CODEC_MQA_FLAC;
        private static int CODEC_ALAC;
        private static int CODEC_DSD;
        private static int CODEC_APE;

        /* For Video */
        private static int CODEC_WMV;

        /* CODEC DETAIL */
        private static int CODEC_DETAIL_AAC_HE_SBR;
        private static int CODEC_DETAIL_AAC_HE_SBR_PS;
        private static int CODEC_DETAIL_AAC_LC;

        /* LANG_CODE */
        private static int CHARSET_UNKNOWN;
        private static int CHARSET_UTF_8;
        private static int CHARSET_UTF_16LE;
        private static int CHARSET_UTF_16BE;
        private static int CHARSET_UTF; //UTF
        private static int CHARSET_ISO_8859_1;
        private static int CHARSET_ISO_8859_2;
        private static int CHARSET_ISO_8859_9;
        private static int CHARSET_CP932;
        private static int CHARSET_CP1251;
        private static int CHARSET_CP1252;
        private static int CHARSET_EUC_CN;
        private static int CHARSET_GB18030;
        private static int CHARSET_BIG5;
        private static int CHARSET_UHC;

        static {
            // Runs once, on first access to NativeValue, before any getter below returns a value.
            SpMetaParser.initConstants();
        }

        /**
         * Each getter returns its field as filled by the native initializer; the values are
         * compared with native results but never computed in Java.
         */
        static int getCodecMp3() {
            return CODEC_MP3;
        }

        static int getCodecAac() {
            return CODEC_AAC;
        }

        static int getCodecPcm() {
            return CODEC_PCM;
        }

        static int getCodecWma() {
            return CODEC_WMA;
        }

        static int getCodecFlac() {
            return CODEC_FLAC;
        }

        static int getCodecMqaFlac() {
            return CODEC_MQA_FLAC;
        }

        static int getCodecAlac() {
            return CODEC_ALAC;
        }

        static int getCodecDsd() {
            return CODEC_DSD;
        }

        static int getCodecApe() {
            return CODEC_APE;
        }

        static int getCodecNone() {
            return CODEC_NONE;
        }

        static int getCodecAvc() {
            return CODEC_AVC;
        }

        static int getCodecDivx() {
            return CODEC_DIVX;
        }

        static int getCodecMpeg4() {
            return CODEC_MPEG4;
        }

        static int getCodecWmv() {
            return CODEC_WMV;
        }

        static int getCodecXvid() {
            return CODEC_XVID;
        }

        /* CODEC DETAIL */

        static int getCodecDetailAacLc()
        {
            return CODEC_DETAIL_AAC_LC;
        }
        static int getCodecDetailAacHeSbr()
        {
            return CODEC_DETAIL_AAC_HE_SBR;
        }
        static int getCodecDetailAacHeSbrPs()
        {
            return CODEC_DETAIL_AAC_HE_SBR_PS;
        }

        /* Media Format Types */
        static int getFormatMp3() {
            return FORMAT_MP3;
        }

        static int getFormatMp4() {
            return FORMAT_MP4;
        }

        static int getFormatWav() {
            return FORMAT_WAV;
        }

        static int getFormatAsf() {
            return FORMAT_ASF;
        }

        static int getFormatFlac() {
            return FORMAT_FLAC;
        }

        static int getFormatAiff() {
            return FORMAT_AIFF;
        }

        static int getFormatApe() {
            return FORMAT_APE;
        }

        static int getFormatDsdiff() {
            return FORMAT_DSDIFF;
        }

        static int getFormatDsf() {
            return FORMAT_DSF;
        }

        /* Media Metadata */
        static int getMetaTypeTitle() { // Title
            return META_TYPE_TITLE;
        }

        static int getMetaTypeAlbum() { // Album
            return META_TYPE_ALBUM;
        }

        static int getMetaTypeArtist() {
            return META_TYPE_ARTIST;
        }

        static int getMetaTypeAlbumArtist() {
            return META_TYPE_ALBUM_ARTIST;
        }

        static int getMetaTypeGenre() {
            return META_TYPE_GENRE;
        }

        static int getMetaTypeComposer() {
            return META_TYPE_COMPOSER;
        }

        static int getMetaTypeUnsyncLyric() {
            return META_TYPE_UNSYNC_LYRIC;
        }

        static int getMetaTypeAlbumArtistReading() {
            return META_TYPE_ALBUM_ARTIST_READING;
        }

        static int getMetaTypeTitleReading() { // Title reading
            return META_TYPE_TITLE_READING;
        }

        static int getMetaTypeAlbumReading() { // Album reading
            return META_TYPE_ALBUM_READING;
        }

        static int getMetaTypeArtistReading() {
            return META_TYPE_ARTIST_READING;
        }

        static int getMetaTypeComposerReading() {
            return META_TYPE_COMPOSER_READING;
        }

        static int getMetaTypeDuration() {
            return META_TYPE_DURATION;
        }

        static int getMetaTypeYear() { // Year
            return META_TYPE_YEAR;
        }

        static int getMetaTypeTrackNo() {
            return META_TYPE_TRACK_NO;
        }

        static int getMetaTypeTotalTracks() {
            return META_TYPE_TOTAL_TRACKS;
        }

        static int getMetaTypeDiscNo() {
            return META_TYPE_DISC_NO;
        }

        static int getMetaTypeTotalDiscs() {
            return META_TYPE_TOTAL_DISCS;
        }

        static int getMetaTypeCodec() {
            return META_TYPE_CODEC;
        }

        static int getMetaTypeCodecDetail() { // Codec detail
            return META_TYPE_CODEC_DETAIL;
        }

        static int getMetaTypeSamplingRate() {
            return META_TYPE_SAMPLING_RATE;
        }

        static int getMetaTypeOriginalSamplingRate() { // Original sampling rate
            return META_TYPE_ORIGINAL_SAMPLING_RATE;
        }

        static int getMetaTypeBitsPerSample() {
            return META_TYPE_BITS_PER_SAMPLE;
        }

        static int getMetaTypeBitrate() {
            return META_TYPE_BITRATE;
        }

        static int getMetaTypeChannel() {
            return META_TYPE_CHANNEL;
        }

        static int getMetaTypeAlbumArt() {
            return META_TYPE_ALBUM_ART;
        }

        static int getMetaTypeIsVbr() { // Is VBR
            return META_TYPE_IS_VBR;
        }

        static int getMetaTypeVideoCodec() {
            return META_TYPE_VIDEO_CODEC;
        }

        static int getMetaTypeIsCompilation() {
            return META_TYPE_IS_COMPILATION;
        }

        static int getCharsetBig5() {
            return CHARSET_BIG5;
        }

        static int getCharsetUhc() {
            return CHARSET_UHC;
        }

        static int getCharsetCp1251() {
            return CHARSET_CP1251;
        }

        static int getCharsetCp1252() {
            return CHARSET_CP1252;
        }

        static int getCharsetCp932() {
            return CHARSET_CP932;
        }

        static int getCharsetEucCn() {
            return CHARSET_EUC_CN;
        }

        static int getCharsetIso88592() {
            return CHARSET_ISO_8859_2;
        }

        static int getCharsetIso88599() {
            return CHARSET_ISO_8859_9;
        }

        static int getCharsetUnknown() {
            return CHARSET_UNKNOWN;
        }


    }

    /**
     * An unsupported format throws IllegalArgumentException before native code runs. A zero handle
     * from nativeCreate also throws, and leaves nativeHandle at zero, so the getters stay in their
     * no-file behaviour. Each successful open is released only by close, the one place
     * nativeDispose is called.
     */
    public void open(final String fileName) {
        final Integer typeValue = getFormatValue(fileName);
        if (typeValue == null) {
            throw new IllegalArgumentException();
        }
        // The charset comes from the locale current at the moment of opening, not at construction.
        nativeHandle = nativeCreate(fileName, typeValue, selectLanguageCode(Locale.getDefault()));
        if (nativeHandle == 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Can be called repeatedly. After the first call the handle is zero, so later calls do nothing
     * and the getters fall back to null, false or the default.
     */
    public void close() {
        if (nativeHandle != 0) {
            nativeDispose(nativeHandle);
            nativeHandle = 0;
        }
    }
}
