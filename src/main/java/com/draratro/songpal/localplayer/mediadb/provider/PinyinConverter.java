/*
 * Converts text into pinyin readings, sort text, abbreviations and index initials through native
 * methods, held by one shared enum instance. The native state is reference counted: the first
 * acquire starts it and the release that brings the count to zero stops it, and the character
 * cache is cleared at both points. initialized records whether the two pinyin dictionaries were
 * loaded; without them, readings fall back to the source text and abbreviations to an empty
 * string. The public methods are synchronized on the instance, so native calls and the cache are
 * serialized. PinyinConverterProxy forwards to INSTANCE, passing its initFlag when it acquires.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("SameParameterValue")
enum PinyinConverter implements IKanaConverter {
    INSTANCE;

    private static final String logTag = PinyinConverter.class.getSimpleName();

    static class PinyinConverterProxy implements IKanaConverter {
        private boolean initFlag;

        @Override
        public String toFallbackText(String source, boolean keepUnicodePrivateSpace) {
            return INSTANCE.toFallbackText(source, keepUnicodePrivateSpace);
        }

        @Override
        public Character getInitial(String source) {
            return INSTANCE.getInitial(source);
        }

        @Override
        public void acquire() {
            PinyinConverter.acquire(INSTANCE, initFlag);
        }

        @Override
        public String convertToReading(String source, boolean inefficiently) {
            return INSTANCE.convertToReading(source, inefficiently);
        }

        @Override
        public void release() {
            INSTANCE.release();
        }

        @Override
        public String getAbbreviation(String source, boolean keepUnicodePrivateSpace) {
            return INSTANCE.getAbbreviation(source, keepUnicodePrivateSpace);
        }
    }

    private static final String dictionaryFiles[] = {
            "cnchar_pinyin.dic",
            "cnword_pinyin.dic",
            "hmm_model.utf8",
            "jieba.dict.utf8",
            "user.dict.utf8",
    };

    /**
     * Number of acquire calls not yet matched by release; it never drops below zero.
     */
    private int refCount = 0;
    private boolean initialized = false;
    private String dictDir;
    private String userDictPath;

    /**
     * Every entry has size 1, so the cache holds at most 24 source-to-initial mappings.
     */
    LruCache<String, Character> charCache = new LruCache<String, Character>(24) {
        @Override
        protected int sizeOf(String key, Character value) {
            return 1;
        }
    };

    /**
     * Empty input, an empty native index or an empty transliteration all give null. Only non-null
     * results are cached, so misses call the native code again.
     */
    private Character lookupChar(String source) {
        if (source.length() < 1) {
            return null;
        }
        Character init = charCache.get(source);
        if (null != init) {
            return init;
        }
        String index =
                new String(nativeConvertIndexUTF8(source.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        if (TextUtils.isEmpty(index)) {
            return null;
        }
        int ch1 = index.charAt(0) & 0xffff;
        // Characters in the U+E000 block are kept as they are
        if ((ch1 & 0xff00) == 0xe000) {
            init = index.charAt(0);
        } else {
            String transIndex = TextNormalizer.transliterate(index.substring(0, 1));
            if (TextUtils.isEmpty(transIndex)) {
                return null;
            }
            init = transIndex.charAt(0);
        }
        charCache.put(source, init);
        return init;
    }

    /**
     * Applies the same test as getInitial but returns the raw cached character. For a U+E0xx
     * result that differs from the source's first char, the test uses the low byte: 0xE041 is
     * tested as 'A' but returned as 0xE041. Character.MIN_VALUE means there is no initial.
     */
    private char firstCharOf(String source) {
        Character init = lookupChar(source);
        if (null == init) {
            return Character.MIN_VALUE;
        }
        char initialInternal = init;
        char ch0 = source.charAt(0);
        if (ch0 != init && (init & 0xff00) == 0xe000) {
            initialInternal = (char) (init & 0xff);
        }
        if (!KanaConverterUtil.isDigitOrUpperAscii(initialInternal)) {
            return Character.MIN_VALUE;
        }
        return init;
    }

    static PinyinConverterProxy getProxy(Context context, boolean initFlag) {
        synchronized (PinyinConverter.class) {
            return null;
        }
    }

    static void acquire(PinyinConverter impl, boolean enableInitials) {
        impl.acquireInternal(enableInitials);
    }

    /**
     * The first holder starts the native side with the requested mode. A later holder that wants
     * initials restarts it with the dictionaries when it was started without them; the mode is
     * never downgraded.
     */
    private synchronized void acquireInternal(boolean enableInitials) {
        if (refCount == 0) {
            charCache.evictAll();
            initNative(enableInitials);
        } else if (!initialized && enableInitials) {
            nativeTerm();
            initNative(true);
        }
        refCount++;
    }

    private void initNative(boolean enableInitials) {
        initialized = enableInitials;
        if (enableInitials) {
            nativeInit(userDictPath,
                    dictDir + "cnchar_pinyin.dic", dictDir + "cnword_pinyin.dic");
        } else {
            nativeInit(userDictPath, null, null);
        }
    }

    @Override
    public synchronized String toFallbackText(String source, boolean keepUnicodePrivateSpace) {
        byte[] sourceUtf8 = source.getBytes(StandardCharsets.UTF_8);
        String s = nativeConvertSortOrder(sourceUtf8);
        String normalized = KanaConverterUtil.normalizeText(s, keepUnicodePrivateSpace);
        // The initial, when there is one, is placed in front of the normalized sort text.
        char first = firstCharOf(source);
        // With no initial, only the normalized sort text is returned.
        return (first == Character.MIN_VALUE ? "" : String.valueOf(first)) + normalized;
    }

    /**
     * Returns the low-byte form of a U+E0xx initial (0xE041 gives 'A'), or null unless the result
     * is an ASCII digit or uppercase letter.
     */
    @Override
    public synchronized Character getInitial(String source) {
        Character init = lookupChar(source);
        if (null == init) {
            return null;
        }
        char initialInternal = init;
        char ch0 = source.charAt(0);
        if (ch0 != init && (init & 0xff00) == 0xe000)
            initialInternal = (char)(init & 0xff);
        if (KanaConverterUtil.isDigitOrUpperAscii(initialInternal)) {
            return initialInternal;
        }
        return null;
   }

    @Override
    public synchronized void acquire() {
        acquireInternal(true);
    }

    @Override
    public synchronized String convertToReading(String source, boolean inefficiently) {
        if (initialized) {
            byte[] sourceUtf8 = source.getBytes(StandardCharsets.UTF_8);
            return nativeConvert(sourceUtf8);
        }
        return source;
    }

    /**
     * Clamping keeps extra releases from going below zero. Each call that leaves the count at zero
     * stops the native side again and clears the cache.
     */
    @Override
    public synchronized void release() {
        refCount = Math.max(refCount - 1, 0);
        if (refCount == 0) {
            nativeTerm();
            charCache.evictAll();
        }
    }

    @Override
    public synchronized String getAbbreviation(String source, boolean keepUnicodePrivateSpace) {
        if (initialized) {
            byte[] sourceUtf8 = source.getBytes(StandardCharsets.UTF_8);
            return nativeConvertAbbreviation(sourceUtf8);
        }
        return "";
    }

    private native boolean nativeInit(String userDict, String csDict, String lcDict);

    private native void nativeTerm();

    private native String nativeConvert(byte[] UTF8Bytes);

    private native String nativeConvertAbbreviation(byte[] UTF8Bytes);

    private native String nativeConvertSortOrder(byte[] UTF8Bytes);

    private native byte[] nativeConvertIndexUTF8(byte[] UTF8Bytes);
}
