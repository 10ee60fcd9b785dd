package com.draratro.deezer.info.util;

public final class DeezerNativeInfoUtil {

    static {
        // Runs once, on first use of the class; a missing library throws UnsatisfiedLinkError
        // here.
        System.loadLibrary("deezerNativeInfo");
    }

    private static native void getNativeInfo(byte[] out);

    // Fills a fixed-size buffer from the native library.
    public static byte[] readNativeInfo() {
        byte[] out = new byte[272];
        getNativeInfo(out);
        return out;
    }
}
