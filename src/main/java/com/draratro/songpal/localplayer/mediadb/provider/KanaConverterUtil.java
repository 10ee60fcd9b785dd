/*
 * Provides static helpers for the reading and collation values stored for media entries.
 * createConverter picks a converter by system locale and falls back to a pass-through one, so it
 * never returns null. Small wrappers make converter calls tolerate a null converter or null text.
 * The initial check accepts ASCII digits, uppercase ASCII letters and the listed katakana.
 * ReadingInfoFactory builds ReadingInfo values, which copy their four fields into the
 * ContentValues columns of album artist, album, artist, composer, genre or title.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.LruCache;

import com.draratro.songpal.localplayer.util.SystemSettingUtil;
import com.draratro.songpal.util.SpLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

final class KanaConverterUtil {

    private static final String logTag = KanaConverterUtil.class.getSimpleName();

    /**
     * Any failure is logged, not thrown, and may leave a partly written destination file. Each
     * stream is closed in its own try so a failed close does not skip the other.
     */
    static void copyAsset(AssetManager assets, String src, String dst) {
        OutputStream ostream = null;
        InputStream istream = null;
        try {
            istream = assets.open(src);
            ostream = new FileOutputStream(dst);
            copyStream(istream, ostream);
        } catch (IOException e) {
            SpLog.error(logTag, e.getMessage(), e);
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    SpLog.error(logTag, e.getMessage(), e);
                }
            }
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                    SpLog.error(logTag, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1, then flushes; neither stream is
     * closed here, so the caller keeps ownership.
     */
    static void copyStream(final InputStream in, final OutputStream out)
            throws IOException {
        int l;
        byte[] buf = new byte[1024];
        do {
            l = in.read(buf);
            if (l <= 0) {
                break;
            }
            out.write(buf, 0, l);
        } while (true);
        out.flush();
    }

    private static String getAbbreviation(IKanaConverter converter, String src, boolean onlyCountryThe) {
        if (converter == null || src == null) {
            return src;
        }
        return converter.getAbbreviation(src, onlyCountryThe);
    }

    /**
     * With a converter the result comes from its toFallbackText; without one, from
     * PlayerMediaStore.Audio.collationKey; a null src gives null.
     */
    static String toReadingText(IKanaConverter converter, String src, boolean onlyCountryThe) {
        if (src == null) {
            return null;
        }
        if (converter != null) {
            return converter.toFallbackText(src, onlyCountryThe);
        }
        return PlayerMediaStore.Audio.collationKey(src);
    }

    /**
     * src must not be null. An empty string gives null, and so does a first character outside the
     * accepted set: "Abc" gives 'A' and "abc" gives null, because lowercase is not accepted.
     */
    static Character getInitialChar(String src) {
        if (src.length() < 1) {
            return null;
        }
        char initial = src.charAt(0);
        if (!isInitialChar(initial)) {
            return null;
        }
        return initial;
    }

    static String getInitialString(IKanaConverter converter, String src) {
        if (src == null) {
            return null;
        }

        // The converter's own rule is used when present, otherwise the local check; a null
        // Character becomes a null string.
        Character ch = converter != null ? converter.getInitial(src) : getInitialChar(src);
        return ch != null ? ch.toString() : null;
    }

    static IKanaConverter createDefaultConverter(Context context) {
        return createConverter(context, true);
    }

    /**
     * Japanese locale asks JsKanaConverter, Chinese locale asks the pinyin proxy, and readCache
     * reaches only the latter. Any other locale, or a null from either source, yields the
     * pass-through converter below.
     */
    static IKanaConverter createConverter(Context context, boolean readCache) {
        IKanaConverter converter = null;
        if (SystemSettingUtil.isJapaneseLocale()) {
            converter = JsKanaConverter.getInstance(context);
        } else if (SystemSettingUtil.isChineseLocale()) {
            converter = PinyinConverter.getProxy(context, readCache);
        }
        // Pass-through converter: readings are the input text, abbreviations are empty, initials
        // use getInitialChar, and acquire and release do nothing.
        return converter != null ? converter : new IKanaConverter() {

            @Override
            public void acquire() {
            }

            @Override
            public String convertToReading(String src, boolean onlyCountryThe) {
                return src;
            }

            @Override
            public void release() {
            }

            @Override
            public String getAbbreviation(String src, boolean onlyCountryThe) {
                return "";
            }

            @Override
            public Character getInitial(String src) {
                return getInitialChar(src);
            }

            @Override
            public String toFallbackText(String src, boolean onlyCountryThe) {
                Character initial = getInitial(src);
                return initial == null ? "" + src : src;
            }
        };
    }

    /**
     * The katakana characters accepted as initials, held in a HashSet for constant-time lookup.
     */
    private static final Set<Character> kanaInitials = new HashSet<Character>(Arrays.asList(
            'ア',
            'イ',
            'ウ',
            'エ',
            'オ',
            'カ',
            'キ',
            'ク',
            'ケ',
            'コ',
            'サ',
            'シ',
            'ス',
            'セ',
            'ソ',
            'タ',
            'チ',
            'ツ',
            'テ',
            'ト',
            'ナ',
            'ニ',
            'ヌ',
            'ネ',
            'ノ',
            'ハ',
            'ヒ',
            'フ',
            'ヘ',
            'ホ',
            'マ',
            'ミ',
            'ム',
            'メ',
            'モ',
            'ヤ',
            'ユ',
            'ヨ',
            'ラ',
            'リ',
            'ル',
            'レ',
            'ロ',
            'ワ',
            'ヲ',
            'ン'
    ));

    private static boolean isInitialChar(char src) {
        if (isDigitOrUpperAscii(src)) {
            // digit or alphabet
            return true;
        }

        return kanaInitials.contains(src);
    }

    /**
     * Only ASCII '0' to '9' and 'A' to 'Z' pass; lowercase and full-width forms return false.
     */
    static boolean isDigitOrUpperAscii(char src) {
        // digit
        if (('0' <= src) && (src <= '9')) {
            return true;
        } else if (('A' <= src) && (src <= 'Z')) {
            return true;
        }

        return false;
    }

    /**
     * A null converter or null text returns src unchanged.
     */
    static String convertToReading(IKanaConverter converter, String src, boolean onlyCountryThe) {
        if (converter == null || src == null) {
            return src;
        }
        return converter.convertToReading(src, onlyCountryThe);
    }

    /**
     * Null or empty input is returned as is; otherwise the text is trimmed and goes to
     * TextNormalizer.stripLeadingThe only when shouldRemoveThe is set.
     */
    static String normalizeText(String str, boolean shouldRemoveThe) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        str = TextNormalizer.trimText(str);
        return shouldRemoveThe ? TextNormalizer.stripLeadingThe(str) : str;
    }

    static class ReadingInfoFactory {
        /**
         * sizeOf counts each value's length in chars, so the cap of 256 * 1024 = 262144 limits the
         * total length of cached readings, not the number of entries.
         */
        private LruCache<String, String> cache = new LruCache<String, String>(256 * 1024) {
            @Override
            protected int sizeOf(String key, String value) {
                return value.length();
            }
        };

        private final IKanaConverter converter;

        ReadingInfoFactory(IKanaConverter converter) {
            this.converter = converter;
        }

        /**
         * Only the collation is computed, from the normalized text; reading, abbreviated reading
         * and index stay null, so the put methods write nulls into those columns.
         */
        private ReadingInfo buildInfo(String src, String optReading, boolean onlyCountryThe) {
            String trimmed = normalizeText(src, onlyCountryThe);
            String collation = PlayerMediaStore.Audio.collationKey(trimmed);
            return new ReadingInfo(null, null, null, collation);
        }

        /**
         * Empty input gives "". The cache key includes onlyCountryThe only for the pinyin
         * converter, e.g. "Beatles" with true becomes "Beatlestrue"; for other converters both
         * flag values share one entry.
         */
        private String getCachedReading(String src, boolean onlyCountryThe) {
            if (TextUtils.isEmpty(src)) {
                return "";
            }

            String key = src + (isPinyinConverter() ? String.valueOf(onlyCountryThe) : "");
            String reading = cache.get(key);
            if (reading != null) {
                return reading;
            }

            reading = KanaConverterUtil.toReadingText(converter, src, onlyCountryThe);
            // LruCache does not accept null values, so a null reading is returned without being
            // cached.
            if (reading != null) {
                cache.put(key, reading);
            }
            return reading;
        }

        private boolean isJsConverter() {
            return converter instanceof JsKanaConverter;
        }

        private boolean isPinyinConverter() {
            return converter instanceof PinyinConverter.PinyinConverterProxy;
        }

        ReadingInfo createReadingInfo(String src, String albumReading, boolean onlyCountryThe) {
            return buildInfo(src, albumReading, onlyCountryThe);
        }

        ReadingInfo createReadingInfo(String src, boolean onlyCountryThe) {
            return buildInfo(src, null, onlyCountryThe);
        }

        /**
         * Returns 1 for the native kana converter, 2 for the pinyin proxy and 0 for any other
         * converter, including the pass-through one.
         */
        int getConverterKind() {
            if (isJsConverter()) {
                return 1;
            } else if (isPinyinConverter()) {
                return 2;
            }
            return 0;
        }
    }

    /**
     * Holds four values that cannot change after construction; the private constructor limits
     * creation to code inside KanaConverterUtil, such as ReadingInfoFactory.
     */
    static class ReadingInfo {
        final String reading;
        final String abbreviatedReading;
        final String index;
        final String collation;

        private ReadingInfo(String reading, String abbreviatedReading, String index, String collation) {
            this.reading = reading;
            this.abbreviatedReading = abbreviatedReading;
            this.index = index;
            this.collation = collation;
        }

        void putAlbumArtistReading(ContentValues values) {
            values.put("album_artist_reading_collation", collation);
            values.put("album_artist_index", index);
            values.put("album_artist_reading", reading);
            values.put("album_artist_abbreviated_reading",
                    abbreviatedReading);
        }

        void putAlbumReading(ContentValues values) {
            values.put("album_reading_collation", collation);
            values.put("album_index", index);
            values.put("album_reading", reading);
            values.put("album_abbreviated_reading",
                    abbreviatedReading);
        }

        void putArtistReading(ContentValues values) {
            values.put("artist_reading_collation", collation);
            values.put("artist_index", index);
            values.put("artist_reading", reading);
            values.put("artist_abbreviated_reading",
                    abbreviatedReading);
        }

        /**
         * Composer and genre rows get only the collation and index columns; reading and
         * abbreviated reading are not written.
         */
        void putComposerReading(ContentValues values) {
            values.put("composer_reading_collation", collation);
            values.put("composer_index", index);
        }

        void putGenreReading(ContentValues values) {
            values.put("genre_reading_collation", collation);
            values.put("genre_index", index);
        }

        /**
         * For titles the collation is stored in title_kana_order instead of a column named like
         * the other fields.
         */
        void putTitleReading(ContentValues values) {
            values.put("title_kana_order", collation);
            values.put("title_index", index);
            values.put("title_reading", reading);
            values.put("title_abbreviated_reading",
                    abbreviatedReading);
        }
    }
}
