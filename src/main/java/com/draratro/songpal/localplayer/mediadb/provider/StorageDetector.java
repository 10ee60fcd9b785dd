/*
 * Maps each storage volume's mount point to a stable id for the media database. getStorageDevices
 * lists volumes through StorageManager, puts the primary one first and runs decideStorageUuid on
 * each in that order, passing along the ids already handed out so that no two volumes share one.
 * Each decision probes three sources: the system UUID, the FAT volume id read by reflection, and
 * an id kept in a small file in the app's directory on that volume. It then consults and updates
 * StorageUuidStore under a single lock.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.draratro.songpal.util.SpLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class StorageDetector {
    /**
     * Id used for a primary fixed volume when nothing better is known. It is built by
     * formatVolumeUuid, so it has the same XXXX-XXXX shape as FAT ids, and StorageEventReceiver's
     * scanned-volume tracking reuses it.
     */
    static final String primaryStorageUuid = formatVolumeUuid(0);

    private static final String TAG = "StorageDetector";
    private static final Object LOCK = new Object();
    /**
     * An accepted id is one or more letters, digits, underscores or hyphens. For example,
     * "abc-123" passes, while "a b" or an empty line fails.
     */
    private static final Pattern VALID_ID_PATTERN = Pattern.compile("^[\\w-]+$");

    /**
     * Returns the id for one mount point, or null when no source yields one. A stored mapping
     * found by any of the three probed keys wins. Otherwise the fallback order is system UUID,
     * formatted FAT volume id, the primary-storage id, then the app-local id.
     */
    private static String decideStorageUuid(Context context, String mountPoint,
        String systemStorageUuid, List<String> scannedStorageUuids) {
        if (scannedStorageUuids == null) {
            scannedStorageUuids = new ArrayList<>();
        }
        String storageUuid = null;
        String appLocalStorageId = null;
        // The lock covers probing, lookup and the store update together, so concurrent callers
        // cannot both read the store before either writes to it.
        synchronized (LOCK) {
            Integer volumeId = null;
            boolean primaryStorage = false;
            // If a probe throws, the later probes keep their defaults (null or false) and the
            // decision goes on with whatever was gathered.
            try {
                volumeId = getFatVolumeId(mountPoint);
                appLocalStorageId = getAppLocalStorageId(context, mountPoint);
                primaryStorage = StorageUtil.isFixedPrimaryStorage(context, mountPoint);
            } catch (Exception e) {
                SpLog.warn(TAG, "", e);
            }
            StorageUuidStore uuidStore = StorageUuidStore.getInstance(context);
            storageUuid = uuidStore.getStorageUuid(systemStorageUuid, volumeId, appLocalStorageId);
            if (storageUuid == null) {
                if (systemStorageUuid != null) {
                    storageUuid = systemStorageUuid;
                } else if (volumeId != null) {
                    storageUuid = formatVolumeUuid(volumeId);
                } else if (primaryStorage) {
                    storageUuid = primaryStorageUuid;
                } else if (appLocalStorageId != null) {
                    storageUuid = appLocalStorageId;
                }
            }

            // When an earlier volume in the same pass already took this id, the later volume drops
            // its system and FAT keys and falls back to its own app-local id, which may be null.
            if (storageUuid != null && scannedStorageUuids.contains(storageUuid)) {
                systemStorageUuid = null;
                volumeId = null;
                storageUuid = appLocalStorageId;
            }

            SpLog.info(TAG, "decideStorageUuid: mountPoint = " + mountPoint +
                    ", storageUuid = " + storageUuid +
                    ", systemStorageUuid = " + systemStorageUuid +
                    ", volumeId = " + volumeId +
                    ", appLocalStorageId = " + appLocalStorageId);

            // Only a non-null id is recorded, with whichever keys survived the duplicate check, so
            // the same volume resolves to the same id next time.
            if (storageUuid != null) {
                uuidStore.putStorageUuid(context, storageUuid,
                        systemStorageUuid, volumeId, appLocalStorageId);
            }
        }
        return storageUuid;
    }

    /**
     * Returns the devices in decision order. It returns null when anything outside the per-volume
     * handlers throws, which makes getStorageDevices use its fallback.
     */
    private static List<StorageDevice> getVolumeList(Context context) {
        try {
            StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            final List<StorageDevice> devices = new ArrayList<>();
            List<StorageVolume> storageVolumes = sm.getStorageVolumes();
            int size = storageVolumes.size();
            Object[] volumes = new Object[size];
            for (int i = 0; i < size; i++) {
                volumes[i] = storageVolumes.get(i);
            }
            ArrayList<StorageVolumeAdapter> svaList = new ArrayList<>();
            // Volumes with no directory are skipped. The primary volume goes in at index 0 so it
            // is decided first and keeps its id when a later volume collides with it.
            for (Object volume : volumes) {
                try {
                    StorageVolumeAdapter sva = new StorageVolumeAdapter(volume);
                    if (sva.getDirectoryFile() == null) {
                        continue;
                    }
                    File dir = sva.getDirectoryFile();
                    boolean isPrimary = StorageUtil.isPrimaryStorage(context, dir.getCanonicalPath());
                    if (isPrimary) {
                        svaList.add(0, sva);
                    } else {
                        svaList.add(sva);
                    }
                } catch (IOException e) {
                }
            }
            // Ids handed out so far in this pass, fed to decideStorageUuid for its duplicate
            // check. A null result is appended too, but the check is skipped for null ids.
            List<String> storageUuids = new ArrayList<>();
            for (StorageVolumeAdapter sva : svaList) {
                try {
                    if (sva.getDirectoryFile() == null) {
                        continue;
                    }
                    String mountPoint = sva.getDirectoryFile().getCanonicalPath();
                    String storageUuid = decideStorageUuid(context,
                            mountPoint, sva.getVolumeUuid(), storageUuids);
                    storageUuids.add(storageUuid);
                    // A device is still added when its id is null; StorageDevice.isMounted then
                    // reports it as not mounted.
                    devices.add(new StorageDevice(mountPoint, storageUuid));
                } catch (IOException e) {
                }
            }
            return devices;
        } catch (Exception e) {
            SpLog.verbose(TAG, "getVolumeList is not available.", e);
        }
        return null;
    }

    /**
     * When the volume list cannot be read, falls back to the single external storage directory
     * below Android R. From R onward the fallback is an empty list.
     */
    static List<StorageDevice> getStorageDevices(Context context) {
        List<StorageDevice> devices = getVolumeList(context);
        if (devices != null) {
            return devices;
        }
        devices = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            File file = Environment.getExternalStorageDirectory();
            try {
                String mountPoint = file.getCanonicalPath();
                String storageUuid = decideStorageUuid(context, mountPoint, null, null);
                devices.add(new StorageDevice(mountPoint, storageUuid));
            } catch (IOException e) {
            }
        }
        return devices;
    }

    /**
     * Returns the first app-specific directory whose path lies under the mount point, or null.
     * getExternalFilesDirs can hold null entries for volumes that are unavailable.
     */
    private static String findExternalFilesDirPath(Context context, String mountPoint)
            throws IOException {
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                String path = dir.getCanonicalPath();
                // The separator is appended so that a mount point of /storage/ABCD does not match
                // a directory under /storage/ABCD-1.
                if (path.startsWith(mountPoint + File.separator)) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * Locates the id file named mediadb_volume_id in the app's own directory on the volume.
     * Returns null if the volume has no such directory or its path cannot be resolved.
     */
    private static File getVolumeIdFile(Context context, String mountPoint) {
        try {
            String path = findExternalFilesDirPath(context, mountPoint);
            if (path != null) {
                return new File(path + "/mediadb_volume_id");
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Calls the hidden static FileUtils.getFatVolumeId through reflection. A result of -1 becomes
     * null, as does any failure, including getFileUtilsClass throwing.
     */
    private static Integer getFatVolumeId(String filePath) {
        try {
            Class<?> clazz = getFileUtilsClass();
            Method method = clazz.getMethod("getFatVolumeId", String.class);
            Integer volumeId = (Integer)method.invoke(null, filePath);
            return (volumeId != null && volumeId == -1) ? null : volumeId;
        } catch (Exception e) {
            SpLog.debug(TAG, "FileUtils#getFatVolumeId is not found.");
        }
        return null;
    }

    private static Class<?> getFileUtilsClass() {
        try {
            return Class.forName("android.os.FileUtils");
        } catch (Exception e) {
            throw new RuntimeException("FileUtils class is not found.");
        }
    }

    /**
     * Reads the id stored on the volume. When there is none, or it is invalid, takes an unused id
     * from StorageUuidStore and writes it there; that new id is returned only if the write
     * succeeded.
     */
    private static String getAppLocalStorageId(Context context, String mountPoint) {
        File volumeIdFile = getVolumeIdFile(context, mountPoint);
        if (volumeIdFile == null) {
            return null;
        }
        String appLocalStorageId = readAppLocalStorageId(volumeIdFile);
        if (appLocalStorageId != null) {
            return appLocalStorageId;
        }

        StorageUuidStore uuidStore = StorageUuidStore.getInstance(context);
        String unusedId = uuidStore.getUnusedAppLocalStorageId();
        if (writeAppLocalStorageId(volumeIdFile, unusedId)) {
            return unusedId;
        }
        return null;
    }

    /**
     * Only the first line counts, and it must match VALID_ID_PATTERN. Anything else yields null,
     * after which the caller overwrites the file with a fresh id.
     */
    private static String readAppLocalStorageId(File file) {
        if (!file.exists()) {
            return null;
        }
        String headerId = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line = in.readLine();
            if (!TextUtils.isEmpty(line) && VALID_ID_PATTERN.matcher(line).matches()) {
                headerId = line;
            }
        } catch (IOException e) {
            // An unreadable file is deleted, so the next attempt starts from a missing file.
            file.delete();
            SpLog.error(TAG, "readAppLocalStorageId failed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return headerId;
    }

    /**
     * Renders the id as eight upper-case hex digits split 4-4; for example, 0x1A2B3C4D gives
     * 1A2B-3C4D and -2 gives FFFF-FFFE. Locale.US keeps the digits ASCII.
     */
    private static String formatVolumeUuid(int volumeId) {
        String hex = String.format(Locale.US, "%08X", volumeId);
        return hex.substring(0, 4) + "-" + hex.substring(4);
    }

    /**
     * Replaces the file's contents with the id in UTF-8 and reports whether that succeeded.
     */
    private static boolean writeAppLocalStorageId(File file, String id) {
        FileOutputStream stream = null;
        OutputStreamWriter writer = null;
        BufferedWriter out = null;
        try {
            file.createNewFile();
            stream = new FileOutputStream(file);
            writer = new OutputStreamWriter(stream, "UTF-8");
            out = new BufferedWriter(writer);
            out.write(id);
            out.flush();
            return true;
        } catch (IOException e) {
            SpLog.error(TAG, "writeAppLocalStorageId failed", e);
        } finally {
            // Closing the outermost wrapper that was created also closes the streams beneath it,
            // so one close is enough.
            try {
                if (out != null) {
                    out.close();
                } else if (writer != null) {
                    writer.close();
                } else if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }
}
