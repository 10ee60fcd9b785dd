/*
 * Holds one storage volume's mount path and its assigned id. It asks the platform for that path's
 * state and removability afresh on each call.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.os.Environment;

import java.io.File;

class StorageDevice {
    private final String path;
    private final String storageId;

    StorageDevice(String path, String storageId) {
        this.path = path;
        this.storageId = storageId;
    }

    String getPath() {
        return path;
    }

    String getState() {
        return Environment.getExternalStorageState(new File(path));
    }

    String getStorageId() {
        return storageId;
    }

    /**
     * A volume without an id counts as unmounted whatever its state, and a read-only mount counts
     * as mounted.
     */
    boolean isMounted() {
        if (storageId == null) {
            return false;
        }
        String state = getState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    boolean isRemovable() {
        return Environment.isExternalStorageRemovable(new File(path));
    }
}
