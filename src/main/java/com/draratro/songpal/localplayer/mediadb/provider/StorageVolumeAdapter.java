/*
 * Wraps an object expected to be an android.os.storage.StorageVolume and reads its directory and
 * UUID. It calls getPath and getUuid by reflection and, on R and later, calls getDirectory
 * directly. The StorageVolume class is looked up for each new adapter, so construction throws a
 * RuntimeException if that lookup fails.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.os.Build;
import android.os.storage.StorageVolume;

import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.lang.reflect.Method;

class StorageVolumeAdapter {
    private static final String TAG = "StorageVolumeAdapter";

    private Object volume; // android.os.storage.StorageVolume instance
    private Class<?> volumeClass = loadStorageVolumeClass();

    StorageVolumeAdapter(Object volume) {
        this.volume = volume;
    }

    private String getVolumePath() {
        try {
            Method getPathMethod = volumeClass.getMethod("getPath");
            return (String) getPathMethod.invoke(volume);
        } catch (Exception e) {
            throw new RuntimeException("getPath() is not available.");
        }
    }

    private static Class<?> loadStorageVolumeClass() {
        try {
            return Class.forName("android.os.storage.StorageVolume");
        } catch (Exception e) {
            throw new RuntimeException("StorageVolume class is not found.");
        }
    }

    /**
     * Any failure, including a null path before R, surfaces as a RuntimeException. On R and later
     * the returned File can be null when the volume has no directory.
     */
    File getDirectoryFile() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                StorageVolume sv = (StorageVolume) volume;
                return sv.getDirectory();
            }
            return new File(getVolumePath());
        } catch (Exception e) {
            throw new RuntimeException("getPathFile() is not available.");
        }
    }

    /**
     * Unlike the path getters, a failure here is logged and reported as null instead of being
     * thrown.
     */
    String getVolumeUuid() {
        try {
            Method getUuidMethod = volumeClass.getMethod("getUuid");
            return (String) getUuidMethod.invoke(volume);
        } catch (Exception e) {
            SpLog.info(TAG, "StorageVolume#getUuid is not available.");
        }
        return null;
    }
}
