package com.draratro.csx.quiver.core.common.util;

import java.io.File;

/**
 * File operations that report failure through their result instead of throwing.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Creates the directory with its parents. An existing directory counts as created.
     */
    public static boolean createDirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(File dir) {
        return createDirs(dir);
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static boolean cleanDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return dir.isDirectory();
        }
        boolean ok = true;
        for (File child : children) {
            ok &= deleteRecursively(child);
        }
        return ok;
    }

    /**
     * Deletes a file or a directory with everything in it. A missing file counts as deleted.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory() && !cleanDirectory(file)) {
            return false;
        }
        return delete(file);
    }

    /**
     * Deletes a file or an empty directory. A missing file counts as deleted.
     */
    public static boolean delete(File file) {
        return !file.exists() || file.delete();
    }

    public static boolean deleteFile(File file) {
        return !file.isDirectory() && delete(file);
    }

    /**
     * Moves a file, replacing the destination; falls back to copy and delete across file systems.
     */
    public static boolean moveFile(File source, File destination) {
        if (!source.isFile()) {
            return false;
        }
        if (destination.exists() && !deleteFile(destination)) {
            return false;
        }
        File parent = destination.getParentFile();
        if (parent != null && !createDirs(parent)) {
            return false;
        }
        if (source.renameTo(destination)) {
            return true;
        }
        try {
            java.nio.file.Files.copy(source.toPath(), destination.toPath());
        } catch (java.io.IOException e) {
            return false;
        }
        return source.delete();
    }
}
