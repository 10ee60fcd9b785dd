/*
 * Keeps one process-wide table that maps three kinds of storage identifier, a system storage UUID,
 * an integer volume id and an app-local storage id, to a single storage UUID used by the app. The
 * table is persisted by Java serialization to a file in the app's files directory and mirrored row
 * by row into BackupStorageInfoDao. The file is read first; the backup is read only when the file
 * is absent or unreadable, and the file is then rewritten from it. Adding or deleting a mapping
 * rewrites both the file and the backup.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;

import androidx.annotation.Keep;

import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@Keep
class StorageUuidStore implements Serializable {

    private static final String TAG = "StorageUuidStore";

    private static StorageUuidStore sInstance;
    private static final String FILENAME_STORAGE_UUID_MAP = "storage_uuid_map.dat";
    /**
     * Changing this value makes existing map files fail to deserialize; load() then deletes the
     * file and rebuilds the store from the backup.
     */
    private static final long serialVersionUID = 4709189652760308019L;

    /**
     * Each map is keyed by one kind of identifier and holds the storage UUID as its value;
     * putStorageUuidInternal keeps at most one key per storage UUID in each map.
     */
    private final HashMap<String, String> mSystemStorageUuidMap = new HashMap<>();
    private final HashMap<Integer, String> mVolumeIdMap = new HashMap<>();
    private final HashMap<String, String> mAppLocalStorageIdMap = new HashMap<>();

    // this has ids which are not complete and used to avoid collision
    private final List<String> mReservedAppLocalStorageIds = new ArrayList<>();

    private StorageUuidStore() {}

    /**
     * The first call loads the store and then writes all of its mappings to the backup, so a store
     * read from the file also brings the backup up to date; later calls return the same instance.
     */
    static synchronized StorageUuidStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = StorageUuidStore.load(context);
            // write all loaded Storage UUIDs to the backup DB
            sInstance.backUpAllStorageUuids(context);
        }

        return sInstance;
    }

    /**
     * Linear search for a key whose value equals the storage UUID, returning null when none
     * matches; under the one-key-per-UUID rule there is at most one match.
     */
    private <K> K getKeyForStorageUuid(Map<K, String> map, String storageUuid) {
        for (Map.Entry<K, String> entry : map.entrySet()) {
            if (entry.getValue().equals(storageUuid)) {
                return entry.getKey();
            }
        }
        return null;
    }

    // Storage map file exists:
    //   Existing Storage map file is loaded and Backup storage DB is not used.
    //   If it cannot be read, it is deleted and the store is loaded from Backup storage DB.
    // Storage map file does not exist:
    //   StorageUuidStore is created from Backup Storage DB,
    //   and storage map file is created from it.
    private static File getMapFile(Context context) {
        return new File(context.getFilesDir()
                + File.separator
                + FILENAME_STORAGE_UUID_MAP);
    }

    /**
     * A successful read returns at once. Any read failure, including a class or serialVersionUID
     * mismatch, falls through to deleting the file and rebuilding the store from the backup.
     */
    private static synchronized StorageUuidStore load(Context context) {
        File file = getMapFile(context);
        if (file.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                return (StorageUuidStore) ois.readObject();
            } catch (Exception e) {
                SpLog.info(TAG, "loadStorageUuidMap failed", e);
            } finally {
                try {
                    // Closing the object stream also closes the file stream beneath it, so only
                    // one of the two is closed.
                    if (ois != null) {
                        ois.close();
                    } else if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    /* suppress */
                }
            }

            if (!file.delete()) {
                SpLog.warn(TAG, "deleting the invalid storage UUID map file failed");
            }
        } else {
            return loadFromBackup(context);
        }

        // Fallback
        return loadFromBackup(context);
    }

    /**
     * Rows are applied in the order the DAO returns them. A DAO failure keeps whatever rows were
     * applied so far, possibly none, and a write of the map file is attempted in every case, even
     * for an empty store.
     */
    private static StorageUuidStore loadFromBackup(Context context) {
        StorageUuidStore storageUuidMap = new StorageUuidStore();
        BackupStorageInfoDao dao = null;

        try {
            dao = new BackupStorageInfoDao(context);

            List<BackupStorageInfoDao.StorageIdTuple> list = dao.getStorages();
            if (list != null) {
                for (BackupStorageInfoDao.StorageIdTuple tuple : list) {
                    storageUuidMap.putStorageUuidInternal(tuple.storageUuid, tuple.systemStorageUuid,
                            tuple.volumeId, tuple.appLocalStorageId);
                }
            }
        } catch (Exception e) {
            SpLog.warn(TAG, "loadFromBackup failed");
        } finally {
            if (dao != null) {
                dao.release();
            }
        }

        // create the map file from backup Storage ID
        saveToFile(context, storageUuidMap);

        return storageUuidMap;
    }

    private synchronized void putStorageUuidInternal(String storageUuid, String systemStorageUuid,
                                                     Integer volumeId, String appLocalStorageId) {
        // For each non-null identifier, the storage UUID's old key is dropped first: with a volume
        // map of {3→u}, putting u with volume id 7 leaves {7→u}. If the new key already belonged
        // to another UUID, put() reassigns it to this one. A null identifier leaves its map
        // untouched.
        if (systemStorageUuid != null) {
            removeStorageUuidFromMap(mSystemStorageUuidMap, storageUuid);
            mSystemStorageUuidMap.put(systemStorageUuid, storageUuid);
        }

        if (volumeId != null) {
            removeStorageUuidFromMap(mVolumeIdMap, storageUuid);
            mVolumeIdMap.put(volumeId, storageUuid);
        }

        if (appLocalStorageId != null) {
            removeStorageUuidFromMap(mAppLocalStorageIdMap, storageUuid);
            mAppLocalStorageIdMap.put(appLocalStorageId, storageUuid);

            // Once an app-local id is stored it no longer needs to stay reserved.
            mReservedAppLocalStorageIds.remove(appLocalStorageId);
        }
    }

    private void removeStorageUuidFromMap(Map<?, String> map, String storageUuid) {
        // Keys are collected before any removal so the map is not changed while its entry set is
        // being iterated, which would throw ConcurrentModificationException.
        List<Object> keys = new ArrayList<>();
        for (Map.Entry<?, String> entry : map.entrySet()) {
            if (entry.getValue().equals(storageUuid)) {
                keys.add(entry.getKey());
            }
        }

        for (Object key : keys) {
            map.remove(key);
        }
    }

    // back up all Storage IDs from the map to DB
    private synchronized boolean backUpAllStorageUuids(Context context) {
        // The union of all map values yields each storage UUID once, even one reachable through
        // several identifiers. Saving stops and returns false at the first row the DAO rejects or
        // at the first exception.
        Set<String> storageUuids = new HashSet<>();
        storageUuids.addAll(mSystemStorageUuidMap.values());
        storageUuids.addAll(mVolumeIdMap.values());
        storageUuids.addAll(mAppLocalStorageIdMap.values());

        BackupStorageInfoDao dao = null;
        try {
            dao = new BackupStorageInfoDao(context);
            for (String storageUuid : storageUuids) {
                String systemStorageUuid = getKeyForStorageUuid(mSystemStorageUuidMap, storageUuid);
                Integer volumeId = getKeyForStorageUuid(mVolumeIdMap, storageUuid);
                String appLocalStorageId = getKeyForStorageUuid(mAppLocalStorageIdMap, storageUuid);
                if (!dao.saveStorage(storageUuid, systemStorageUuid, volumeId, appLocalStorageId)) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (dao != null) {
                dao.release();
            }
        }
        return true;
    }

    private static synchronized boolean saveToFile(Context context, StorageUuidStore storageUuidMap) {
        FileOutputStream fout = null;
        ObjectOutputStream os = null;
        try {
            File file = getMapFile(context);
            //noinspection unused
            boolean newFile = file.createNewFile();
            fout = new FileOutputStream(file);
            os = new ObjectOutputStream(fout);
            os.writeObject(storageUuidMap);
            return true;
        } catch (Exception e) {
            SpLog.error(TAG, "saveStorageUuidMap failed", e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                } else if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {
                /* suppress */
            }
        }
        return false;
    }

    synchronized void deleteStorageUuid(Context context, String storageUuid) {
        BackupStorageInfoDao dao = null;
        try {
            // The backup row is removed first and any failure there is ignored; the in-memory maps
            // and the map file are updated regardless.
            dao = new BackupStorageInfoDao(context);
            dao.removeStorage(storageUuid);
        } catch (Exception e) {
            /* suppress */
        } finally {
            if (dao != null) {
                dao.release();
            }
        }
        removeStorageUuidFromMap(mSystemStorageUuidMap, storageUuid);
        removeStorageUuidFromMap(mVolumeIdMap, storageUuid);
        removeStorageUuidFromMap(mAppLocalStorageIdMap, storageUuid);
        saveToFile(context, this);
    }

    /**
     * Identifiers are tried in a fixed order, system UUID, then volume id, then app-local id, and
     * the first known one wins. For example, when the system UUID is null or unknown, a known
     * volume id decides even if the app-local id maps to a different UUID.
     */
    synchronized String getStorageUuid(String systemStorageUuid, Integer volumeId, String appLocalStorageId) {
        if (systemStorageUuid != null && mSystemStorageUuidMap.containsKey(systemStorageUuid)) {
            return mSystemStorageUuidMap.get(systemStorageUuid);
        }
        if (volumeId != null && mVolumeIdMap.containsKey(volumeId)) {
            return mVolumeIdMap.get(volumeId);
        }
        if (appLocalStorageId != null && mAppLocalStorageIdMap.containsKey(appLocalStorageId)) {
            return mAppLocalStorageIdMap.get(appLocalStorageId);
        }
        return null;
    }

    /**
     * Draws random UUIDs until one is neither stored nor reserved, then reserves it so later calls
     * cannot hand it out again before it is stored. The reservation list is part of the serialized
     * state, but this method does not save it; it reaches the file only with a later save.
     */
    synchronized String getUnusedAppLocalStorageId() {
        String id;
        while (true) {
            id = UUID.randomUUID().toString();
            if (mAppLocalStorageIdMap.containsKey(id) || mReservedAppLocalStorageIds.contains(id)) {
                // already used
            } else {
                break;
            }
        }
        mReservedAppLocalStorageIds.add(id);
        return id;
    }

    synchronized boolean putStorageUuid(Context context, String storageUuid, String systemStorageUuid, Integer volumeId, String appLocalStorageId) {
        // At least one identifier is required; otherwise nothing changes and false is returned.
        if (systemStorageUuid == null && volumeId == null && appLocalStorageId == null) {
            return false;
        }
        putStorageUuidInternal(storageUuid, systemStorageUuid, volumeId, appLocalStorageId);

        if (saveToFile(context, this)) { // back up the StorageUuidMap
            // The keys are read back from the maps rather than taken from the arguments, so an
            // identifier passed as null keeps its earlier key in the backup row. For example, if u
            // already has system UUID s, putting u with only volume id 5 saves u, s, 5 and u's
            // existing app-local id or null. True is returned only when both the file and the
            // backup are written.
            String backupSystemUuid = getKeyForStorageUuid(mSystemStorageUuidMap, storageUuid);
            Integer backupVolumeId = getKeyForStorageUuid(mVolumeIdMap, storageUuid);
            String backupLocalId = getKeyForStorageUuid(mAppLocalStorageIdMap, storageUuid);

            // back up a new StorageUuidMap
            BackupStorageInfoDao dao = null;
            try {
                dao = new BackupStorageInfoDao(context);
                return dao.saveStorage(storageUuid, backupSystemUuid, backupVolumeId, backupLocalId);
            } catch (Exception e) {
                /* suppress */
            } finally {
                if (dao != null) {
                    dao.release();
                }
            }
        }
        return false;
    }
}
