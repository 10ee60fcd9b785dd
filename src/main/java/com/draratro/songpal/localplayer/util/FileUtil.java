package com.draratro.songpal.localplayer.util;

import android.content.Context;

import java.io.File;

/**
 * File helpers of the local player: paths to File objects, and removing a folder tree.
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static File getFile(String path) {
        return new File(path);
    }

    public static File toFile(String path) {
        return getFile(path);
    }

    /**
     * The context is where the app's own storage would be reached; a full path does not need it.
     */
    public static File getFile(Context context, String path) {
        return getFile(path);
    }

    public static File resolveFile(Context context, String path) {
        return getFile(context, path);
    }

    /**
     * Deletes the file, or the folder with everything under it. Returns false when something could
     * not be deleted; a file that does not exist counts as deleted.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean result = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    result &= deleteRecursively(child);
                }
            }
        }
        return file.delete() && result;
    }
}
