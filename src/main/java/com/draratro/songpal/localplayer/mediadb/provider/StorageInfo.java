package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/* package */ final class StorageInfo {
    private static final String TAG = "StorageInfo";

    /**
     * Single process-wide instance, created under the class lock in getInstance(). initialize() is
     * retried on every getInstance() call until it completes, so a later call can pick up storage
     * access granted after the first call.
     */
    private static StorageInfo instance;

    // Set once initialize() has completed.
    private boolean initialized = false;

    // REMARK: "Mounted roots" = mounted storage root paths

    /**
     * A map containing the root paths of the storage that are already mounted.
     * The key for this map is the root path of the mounted storage.
     * The value for this map is the storage device information of the mounted storage.
     */
    private final Map<String, StorageDevice> mountedDevices;

    /**
     * Detection goes through this static field so a different detector can be plugged in. Both
     * initialize() and updateMountedStorages() call it.
     */
    interface StorageDetectFunction {
        List<StorageDevice> detect(Context context);
    }
    static StorageDetectFunction detectFunction = StorageDetector::getStorageDevices;

    /**
     * The context is not kept. The map is concurrent because the lookup methods read it without
     * the class lock while updateMountedStorages() changes it.
     */
    private StorageInfo(Context context) {
        mountedDevices = new ConcurrentHashMap<>();
    }

    static synchronized StorageInfo getInstance(Context context) {
        if (instance == null) {
            instance = new StorageInfo(context);
        }
        if (!instance.initialized) {
            instance.initialize(context);
        }
        return instance;
    }

    private void initialize(Context context) {
        // Without access the instance stays uninitialized, so updateMountedStorages() does nothing
        // and the next getInstance() tries again.
        if (!StorageUtil.hasStorageAccess(context)) {
            return;  // no storage access, don't initialize
        }
        SpLog.info(TAG, "initialize");

        // store the boot count at initialization
        StorageEventReceiver.saveInitialBootCount(context);

        for (StorageDevice sd : detectFunction.detect(context)) {
            final String path = sd.getPath();

            if (sd.isMounted()) {
                // The device must be in the map before getUuidForFile(), which finds its UUID
                // through the mounted roots.
                mountedDevices.put(path, sd);
                final File file = new File(path);
                String storageUuid = getUuidForFile(file);
                // notify the mount state of every mounted storage
                notifyMountState(context, storageUuid, true);
            }
        }
        initialized = true;
    }

    static synchronized boolean isInitialized() {
        return instance != null && instance.initialized; // thread safe
    }

    private void notifyMountState(Context context, String storageUuid, boolean mounted) {
        SpLog.debug(TAG, "notifyContentProvider(" + storageUuid +  ", " + mounted + ")");
        // Notify to ContentProvider
        if (storageUuid != null) {
            ContentValues values = new ContentValues();
            values.put("mounted", mounted);

            try {
                Uri uri = PlayerMediaStore.Storages.getStorageUri(storageUuid);
                // update is used to pass the mount state to the provider
                context.getContentResolver().update(uri, values, null, null);
            } catch (Exception e) {
                SpLog.error(TAG, "mount state notification failed", e);
            }
        }
    }

    /** Resolve a path on the mounted storage with the given UUID */
    String resolvePathByUuid(String storageUuid, String relativePath) {
        // The first mounted device whose storage id matches wins. Returns null when none matches;
        // a null storageUuid throws NullPointerException.
        for (StorageDevice storageDevice : mountedDevices.values()) {
            if (storageUuid.equals(storageDevice.getStorageId())) {
                return storageDevice.getPath() + "/" + relativePath;
            }
        }
        return null;
    }

    /** Returns the mounted root the given file resides in */
    String findStorageRoot(File file) {
        try {
            // The canonical path resolves symlinks and "..", so it can be compared with the
            // mounted root keys. An IOException gives null.
            String target = file.getCanonicalPath();

            return findLongestMountedRoot(target);
        } catch (IOException e) {
            /* suppress */
        }

        return null;
    }

    String getPathByUuid(String uuid) {
        for (StorageDevice storageDevice : mountedDevices.values()) {
            if (uuid.equals(storageDevice.getStorageId())) {
                return storageDevice.getPath();
            }
        }
        return null;
    }

    /** By given path, one can conclude the root path the path resides in */
    String findLongestMountedRoot(String path) {
        String longest = null;
        for (String rootDir : mountedDevices.keySet()) {
            // A root matches when the path equals it or starts with it followed by a separator,
            // and the longest match wins. For
            // example, "/a/b/c" matches both "/a" and "/a/b" and yields "/a/b".
            if (path.equals(rootDir) || path.startsWith(rootDir + File.separator)) {
                if (longest == null) {
                    longest = rootDir;
                } else if (rootDir.length() > longest.length()) {
                    longest = rootDir;
                }
            }
        }
        return longest;
    }

    /** Pick possible scan roots = mounted roots */
    List<String> getMountedRoots() {
        // Returns a new list, so callers keep a snapshot while mounts change.
        List<String> scanRoots = new ArrayList<>();
        for (String rootDir : mountedDevices.keySet()) {
            scanRoots.add(rootDir);
        }
        return scanRoots;
    }

    /** Pick possible scan uuids */
    List<String> getMountedUuids() {
        List<String> scanUuids = new ArrayList<>();
        for (StorageDevice storageDevice : mountedDevices.values()) {
            scanUuids.add(storageDevice.getStorageId());
        }
        return scanUuids;
    }

    /** Get path for the input file to mounted root */
    String getRelativePath(File file) {
        String rootDir = findStorageRoot(file);
        if (rootDir == null) {
            return null;
        }
        try {
            String target = file.getCanonicalPath();
            String relativePath;
            // A file equal to its root maps to "". Otherwise the root and its separator are cut
            // off: root "/s/A" and "/s/A/Music/x.mp3" give "Music/x.mp3".
            if (target.equals(rootDir)) {
                relativePath = "";
            } else {
                // This is correct because original path will be longer than relative path.
                relativePath = target.substring(rootDir.length()+1);
            }
            return relativePath;
        } catch (IOException e) {
            /* suppress */
        }
        return null;
    }

    String getUuidForFile(File file) {
        final String rootDir = findStorageRoot(file);
        if (rootDir == null) {
            return null;
        }

        // Returns null when the file lies on no mounted root.
        if (mountedDevices.containsKey(rootDir)) {
            return mountedDevices.get(rootDir).getStorageId();
        }

        return null;
    }

    /** Pick the mounted roots of non-removable storages */
    List<String> getUnmountedRoots() {
        List<String> scanRoots = new ArrayList<>();
        for (Map.Entry<String,StorageDevice> entry : mountedDevices.entrySet()) {
            StorageDevice storageDevice = entry.getValue();
            if (!storageDevice.isRemovable()) {
                scanRoots.add(entry.getKey());
            }
        }
        return scanRoots;
    }

    /** Target storage is mounted or not */
    boolean isMountedRoot(String root) {
        boolean isMounted = false;
        try {
            // The root is canonicalized before lookup, so only canonical keys match. An
            // IOException gives false.
            String target = new File(root).getCanonicalPath();

            return mountedDevices.keySet().contains(target);
        } catch (IOException e) {
            /* suppress */
        }
        return isMounted;
    }

    /** Update the mounted storage roots according to current status */
    synchronized void updateMountedStorages(Context context) {
        // Update only when initialized.
        if (!initialized) {
            return;
        }

        SpLog.info(TAG, "updateMountedStorages");

        // Compares the current detection with the map. New mounted paths are added and reported as
        // mounted; paths no longer detected are reported as unmounted and removed.
        Set<String> presentRoots = new HashSet<>();
        Map<String, Boolean> invokeRoots = new HashMap<>();
        for (StorageDevice storageDevice : detectFunction.detect(context)) {
            final String path = storageDevice.getPath();

            if (storageDevice.isMounted()) {
                presentRoots.add(path);

                if (!mountedDevices.containsKey(path)) {
                    // Put before getUuidForFile() so the new root is found.
                    mountedDevices.put(path, storageDevice);
                    final File file = new File(path);
                    final String storageUuid = getUuidForFile(file);
                    invokeRoots.put(storageUuid, Boolean.TRUE);
                }
            }
        }

        // Iterates over a copy because entries are removed inside the loop.
        Set<String> mounted = new HashSet<>(mountedDevices.keySet());
        for (String mountedRoot : mounted) {
            if (!presentRoots.contains(mountedRoot)) {
                final File file = new File(mountedRoot);
                // The UUID must be looked up before remove(). Afterwards the root is gone,
                // getUuidForFile() returns null, and no notification would be sent.
                final String storageUuid = getUuidForFile(file);
                if (!invokeRoots.containsKey(storageUuid)) {
                    invokeRoots.put(storageUuid, Boolean.FALSE);
                }
                mountedDevices.remove(mountedRoot);
            }
        }

        // Notifications are sent only after the map is fully updated, one per UUID. If a UUID
        // appears both added and removed, its TRUE entry is kept. A null key is skipped
        // by notifyMountState().
        for (Map.Entry<String,Boolean> entry : invokeRoots.entrySet()) {
            notifyMountState(context, entry.getKey(), entry.getValue());
        }
    }

}
