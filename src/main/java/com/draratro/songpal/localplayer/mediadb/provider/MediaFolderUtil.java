/*
 * Decides which folders media browsing skips and lists folder contents within one storage root.
 * isExcluded marks a folder that is a public ringtone, alarm or notification directory, has a
 * dot-prefixed or non-canonical path, or holds a .nomedia file; isInHiddenFolder applies that test
 * to every ancestor of a path and to the path itself. FolderTree keeps listing and parent lookup
 * inside its root and uses isExcluded to drop folders.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.os.Environment;

import com.draratro.songpal.localplayer.util.FileUtil;
import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

final class MediaFolderUtil {
    private static final String TAG = MediaFolderUtil.class.getSimpleName();

    private final static HashSet<String> SYSTEM_MEDIA_DIRS = new HashSet<>();

    static {
        SYSTEM_MEDIA_DIRS.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath());
        SYSTEM_MEDIA_DIRS.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getPath());
        SYSTEM_MEDIA_DIRS.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getPath());
    }

    /**
     * For "/a/b/c.mp3" the loop tests "/a/" and then "/a/b/", stops when no slash follows n, and
     * finally tests the path itself; starting at 1 means the filesystem root is never tested.
     */
    static boolean isInHiddenFolder(File target) {
        String targetPath = target.getPath();
        int n = 1;
        while (n >= 0) {
            int m = targetPath.indexOf('/', n);
            if (m > n) {
                // Check each ancestor folder, including its trailing slash.
                m++;
                if (isExcluded(new File(targetPath.substring(0, m)))) {
                    return true;
                }
            }
            n = m;
        }
        return isExcluded(target);
    }

    static boolean isHiddenOrNonCanonical(String storageRelativePath) {
        // Catches dot-prefixed segments such as "/Music/.thumbs" as well as "/./" and "/../".
        if (storageRelativePath.contains("/.")) {
            return true;
        }

        File relativeFile = FileUtil.toFile(storageRelativePath);
        try {
            // A path whose canonical form differs, for example through a symbolic link, counts as
            // non-canonical; an IOException is treated as excluded too.
            return !(relativeFile.getCanonicalFile().equals(relativeFile));
        } catch (IOException e) {
            SpLog.warn(TAG, e + "");
            return true;
        }
    }

    static boolean isExcluded(File folderFile) {
        String path = folderFile.getPath();
        if (SYSTEM_MEDIA_DIRS.contains(path)) {
            return true;
        }

        if (isHiddenOrNonCanonical(path)) {
            return true;
        }

        return hasNoMediaFile(path);
    }

    /**
     * True only for an existing directory containing ".nomedia"; a regular or missing file gives
     * false.
     */
    static boolean hasNoMediaFile(String folderPath) {
        if (!(new File(folderPath)).isDirectory()) {
            // Not a directory.
            return false;
        }

        String noMediaPath = folderPath;
        if (folderPath.charAt(folderPath.length() - 1) != '/') {
            noMediaPath = folderPath + "/";
        }
        noMediaPath += ".nomedia";

        return (new File(noMediaPath)).exists();
    }

    static class FolderTree {
        private final File root;

        private int getDepth(File file) {
            int depth = 0;
            File parent = file;
            while ((parent != null) && (!parent.equals(root))) {
                depth++;
                parent = parent.getParentFile();
            }

            return depth;
        }

        private boolean isUnderRoot(File file) {
            String path = file.getPath();
            return path.startsWith(root.getPath() + "/") ||
                   path.equals(root.getPath());
        }

        /**
         * A trailing slash is dropped so isUnderRoot can append its own: root "/storage/x/"
         * becomes "/storage/x", which contains "/storage/x/Music" but not "/storage/xy".
         */
        FolderTree(String absoluteRootPath) {
            final String rp =
                    absoluteRootPath.endsWith("/") ?
                    absoluteRootPath.substring(0, absoluteRootPath.length() - 1) :
                    absoluteRootPath;
            root = new File(rp);
        }

        File getParentWithinRoot(File file) {
            String path = file.getPath();
            String rootPath = root.getPath();
            if ((!isUnderRoot(file)) || path.equals(rootPath)) {
                return null;
            }
            return file.getParentFile();
        }

        File[] listVisibleFiles(File file) {
            if (!isUnderRoot(file)) {
                return null;
            }
            // Regular files are always kept; only directories go through isExcluded. Null comes
            // back when the folder is outside the root or cannot be listed.
            return file.listFiles(f ->
                    (f.isFile() ||
                     (!MediaFolderUtil.isExcluded(f))));
        }

        File[] listVisibleDirectories(File file) {
            // An excluded folder yields null rather than an empty array, so a hidden parent cannot
            // be browsed.
            if ((!isUnderRoot(file)) || MediaFolderUtil.isExcluded(file)) {
                return null;
            }
            return file.listFiles(f ->
                    (f.isDirectory() &&
                     (!MediaFolderUtil.isExcluded(f))));
        }
    }
}
