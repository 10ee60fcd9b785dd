/*
 * Static helpers that answer storage questions for the media provider. Each one chooses at run
 * time between the API 30 (R) StorageManager and StorageVolume calls and the older Environment
 * calls. The helpers keep no state, so callers may use them in any order. The Context is used only
 * to reach the StorageManager or to check a permission.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

final class StorageUtil {

    static File getExternalStorageRoot(Context context) {
        // Before R the legacy external storage directory is returned; from R on, the primary
        // volume's directory is returned, and it can be null when that volume is not mounted. Null
        // is also returned when no StorageManager is available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return Environment.getExternalStorageDirectory();
        } else {
            final StorageManager storageManager =
                    (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                StorageVolume sv = storageManager.getPrimaryStorageVolume();
                return sv.getDirectory();
            }
        }
        return null;
    }

    static StorageVolume getStorageVolume(Context context, File path) {
        StorageManager sm =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm != null) {
            return sm.getStorageVolume(path);
        }
        return null;
    }

    static boolean isSafePath(String path) {
        if (path == null) {
            return false;
        }
        // Rejects null and any path containing "./", which also covers every "../" segment:
        // "/a/../b" and "/a/./b" are both rejected, while "/a/b" passes.
        return !path.contains("./");
    }

    static boolean isModifiedAfter(File file, long timestamp) {
        // Allows 2000 ms of slack: with timestamp 10000, a file last modified at 12000 is not
        // newer, but one modified at 12001 is. A missing file reports 0 and so is never newer.
        return timestamp + 2000 < file.lastModified();
    }

    static boolean isPrimaryStorage(Context context, String path) throws IOException {
        boolean primary;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageVolume sv = StorageUtil.getStorageVolume(context, new File(path));
            primary = sv != null && sv.isPrimary();
        } else {
            // Before R the path must already be canonical, because it is compared as a plain
            // string with the canonical external storage path.
            primary = path.equals(Environment.getExternalStorageDirectory().getCanonicalPath());
        }
        return primary;
    }

    static boolean isFixedPrimaryStorage(Context context, String path) throws IOException{
        boolean fixedPrimary;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageVolume sv = StorageUtil.getStorageVolume(context, new File(path));
            fixedPrimary = sv != null && sv.isPrimary() && !sv.isRemovable();
        } else {
            fixedPrimary = StorageUtil.isPrimaryStorage(context, path)
                    && !Environment.isExternalStorageRemovable();
        }
        return fixedPrimary;
    }

    static boolean hasStorageAccess(Context context) {
        // On R and later without legacy storage, all-files access is required; otherwise the
        // WRITE_EXTERNAL_STORAGE grant decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !Environment.isExternalStorageLegacy()) {

            return Environment.isExternalStorageManager();
        } else {
            int permission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return (permission == PackageManager.PERMISSION_GRANTED);
        }
    }
}
