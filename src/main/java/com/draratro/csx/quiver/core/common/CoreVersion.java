package com.draratro.csx.quiver.core.common;

/**
 * The version of the Quiver core library.
 */
public final class CoreVersion {
    private static final String VERSION = "1.0.7";

    private CoreVersion() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
