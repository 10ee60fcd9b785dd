/*
 * Wraps a native kana converter in a single enum instance. Native setup is reference-counted: the
 * first acquire calls nativeInit with three dictionary paths, and nativeTerm runs when release
 * brings the count back to 0. Conversion hands the native code the text as UTF-16LE bytes. Every
 * instance method is synchronized on the one instance, so the count and the native calls never run
 * concurrently.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * A proxy class for Kana converter native library.
 */
enum JsKanaConverter implements IKanaConverter {
    INSTANCE;

    private static final String className = JsKanaConverter.class.getSimpleName();

    /**
     * Gets kana converter instance.
     *
     * @param context the context for kana converter
     * @return the {@link IKanaConverter} instance, or null
     */
    static synchronized IKanaConverter getInstance(Context context) {
        return null;
    }

    private String dictionaryDir;
    /**
     * Number of acquire calls not yet matched by a release.
     */
    private int refCount;

    {
        refCount = 0;
    }

    private native String nativeConvert(byte[] buf, boolean trChoon);

    private native long nativeInit(String jpLPath, String jpUPath, String ralPath);

    private native void nativeTerm();

    @Override
    public synchronized String toFallbackText(String src, boolean onlyCountryThe) {
        Character initial = getInitial(src);
        return initial == null ? "" + src : src;
    }

    @Override
    public synchronized Character getInitial(String src) {
        // Uses the same initial check as the non-native converters.
        return KanaConverterUtil.getInitialChar(src);
    }

    @Override
    public synchronized void acquire() {
        // Only the first acquire initializes; later calls just raise the count. The file names are
        // appended directly to dictionaryDir, so it must end with a path separator.
        if (refCount == 0) {
            String baseDir = dictionaryDir;
            String jpLPath = baseDir + "kncnvmbL.dic";
            String jpUPath = baseDir + "kncnvmbu.dic";
            String ralPath = baseDir + "kncnvmbum.dic";
            nativeInit(jpLPath, jpUPath, ralPath);
        }
        ++refCount;
    }

    @Override
    public synchronized String convertToReading(String src, boolean onlyCountryThe) {
        // onlyCountryThe is passed as the native trChoon flag.
        return nativeConvert(src.getBytes(StandardCharsets.UTF_16LE), onlyCountryThe);
    }

    @Override
    public synchronized void release() {
        // Clamped at 0, so a release with no matching acquire keeps the count at 0 but still calls
        // nativeTerm.
        refCount = Math.max(refCount - 1, 0);
        if (refCount == 0) {
            nativeTerm();
        }
    }

    @Override
    public synchronized String getAbbreviation(String src, boolean onlyCountryThe) {
        return "";
    }
}
