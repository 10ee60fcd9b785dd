/*
 * Listens for media mount, eject and unmount broadcasts, boot completion and USB state changes,
 * and turns them into scan jobs through MediaScannerJobService. Two flags persist in
 * device-protected preferences: a boot-completed flag that gates per-volume scans and is cleared
 * whenever the system boot count changes, and an MTP flag that queues a full scan when an MTP
 * session ends. A static ScannedStorageSet, chosen by API level, remembers which volumes this
 * process has already scanned, so a volume is scanned once per mount. StorageInfo's mounted list
 * is refreshed on every accepted mount or removal.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import androidx.annotation.Keep;

import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

@Keep
public class StorageEventReceiver extends BroadcastReceiver {
    private static final String TAG = "StorageEventReceiver";
    private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    private static final String EXTRA_USB_CONNECTED = "connected";
    private static final String EXTRA_USB_CONFIGURED = "configured";
    private static final String EXTRA_USB_FUNCTION_MTP = "mtp";
    private static final String EXTRA_USB_FUNCTION_UNLOCKED = "unlocked";
    private static final String KEY_MTP_CONNECTED = "mtp_connected";
    private static final String KEY_BOOT_COMPLETED = "boot_completed";
    private static final String PREFERENCE_NAME = StorageEventReceiver.class.getName();
    private static final String KEY_BOOT_COUNT = "boot_count";
    // delay of enabling scanning: 1 minute
    private static final int DELAY_FOR_ENABLING_SCAN_AFTER_MOUNTED = 60 * 1000;
    /**
     * Kept in memory only, so it starts empty in each new process and is shared by every receiver
     * instance in that process.
     */
    private static ScannedStorageSet sScannedStorages = ScannedStorageSet.create();

    /**
     * Main-thread handler for the delayed setBootCompleted; BOOT_COMPLETED removes whatever is
     * still pending on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        SpLog.info(TAG, String.format("onReceive(%s)", action));
        final Context appContext = context.getApplicationContext();
        try {
            // Runs before any action, so a flag left over from the previous boot is cleared before
            // it can gate a scan.
            clearBootCompletedOnColdBoot(context);
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                // The set sees the raw intent before the mount itself is handled.
                sScannedStorages.onStorageIntent(context, intent);
                onMountStateChange(appContext, intent.getData(), true);
                return;
            }
            if (Intent.ACTION_MEDIA_EJECT.equals(action) ||
                Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                onMountStateChange(appContext, intent.getData(), false);
                return;
            }
            // Boot completion scans every volume once. It then rebuilds the scanned set to hold
            // only volumes currently in the unmounted or mounted_ro state.
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                setBootCompleted(appContext);
                mHandler.removeCallbacksAndMessages(null);
                notifyScanAll(appContext, false);
                sScannedStorages.resetScanned(context, true);
                return;
            }
            if (ACTION_USB_STATE.equals(action)) {
                onUsbState(appContext, intent);
                return;
            }
        } catch (Exception e) {
            // Any failure, such as a malformed mount URI, is logged and the broadcast is dropped.
            SpLog.error(TAG, "onReceive failed", e);
        }
    }

    /**
     * Remembers an MTP session only when the cable is connected, configured, in MTP mode and
     * unlocked. On disconnect after such a session, a full scan is queued if boot has completed.
     * The flag is cleared whether or not that scan was queued, so each session triggers it at most
     * once.
     */
    private void onUsbState(Context context, Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        boolean connected = extras.getBoolean(EXTRA_USB_CONNECTED);
        boolean configured = extras.getBoolean(EXTRA_USB_CONFIGURED);
        boolean mtp = extras.getBoolean(EXTRA_USB_FUNCTION_MTP);
        boolean unlocked = extras.getBoolean(EXTRA_USB_FUNCTION_UNLOCKED);
        SpLog.info(TAG, "connected = " + Boolean.toString(connected) +
                ", configured = " + Boolean.toString(configured) +
                ", mtp = " + Boolean.toString(mtp) +
                ", unlocked = " + Boolean.toString(unlocked));
        if (connected) {
            if (configured && mtp && unlocked) {
                setMtpConnected(context);
            }
        } else {
            if(hasMtpConnected(context)) {
                if (isBootCompleted(context)) {
                    notifyScanAll(context, false);
                }
                clearMtpConnected(context);
            }
        }
    }

    /**
     * Handles one mount (scan true) or removal (scan false) of the volume named by a file: URI.
     */
    private void onMountStateChange(Context context, Uri uri, boolean scan) {
        if (uri == null) {
            return;
        }
        SpLog.debug(TAG, "onMountStateChange(" + uri + ", " + scan + ")");
        // URI.create and File(URI) throw on a malformed or non-file URI, and onReceive catches
        // that.
        File mountPoint = new File(URI.create(uri.toString()));
        String path = mountPoint.getPath();
        if (!StorageUtil.isSafePath(path)) {
            return;
        }
        // On removal the volume leaves the scanned set, so its next mount is scanned again.
        if (scan) {
            if (sScannedStorages.shouldDeferScan(context, mountPoint)) {
                return;
            }
        } else {
            sScannedStorages.removeScanned(context, mountPoint);
        }
        // Refreshed for both mounts and removals, before the scan decision.
        StorageInfo.getInstance(context).updateMountedStorages(context);
        // After boot completion, a mounted volume is scanned only if it is not yet in the set and
        // storage access is granted. It is marked scanned right after the job is registered.
        if (scan && isBootCompleted(context)) {
            if (!sScannedStorages.isScanned(context, mountPoint)
                    && StorageUtil.hasStorageAccess(context)) {
                notifyScanStorage(context, uri, path);
                sScannedStorages.addScanned(context, mountPoint);
            }
        } else if (scan && !Environment.isExternalStorageRemovable(mountPoint)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBootCompleted(context);
                }
            }, DELAY_FOR_ENABLING_SCAN_AFTER_MOUNTED);
        }
    }

    private void notifyScanStorage(Context context, Uri uri, String mountPoint) {
        SpLog.debug(TAG, "notifyScanStorage(" + uri + ")");
        if (!StorageUtil.hasStorageAccess(context)) {
            return;
        }
        // A single-volume job always passes includeUnmounted as true.
        boolean includeUnmounted = true;
        MediaScannerJobService.registerScanStorageJob(context, uri, includeUnmounted);
    }

    /**
     * Queues a job for all volumes; both callers pass includeUnmounted as false.
     */
    private void notifyScanAll(Context context, boolean includeUnmounted) {
        SpLog.debug(TAG, "notifyScanAll()");
        if (!StorageUtil.hasStorageAccess(context)) {
            return;
        }
        MediaScannerJobService.registerScanAllJob(context, false, includeUnmounted);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Device-protected storage can be read before the user unlocks, so the flags and boot
        // count are available to broadcasts that arrive early in boot.
        Context protectedContext = context.createDeviceProtectedStorageContext();
        return protectedContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private void setMtpConnected(Context context) {
        setPersistentFlag(context, KEY_MTP_CONNECTED, true);
    }

    private void clearMtpConnected(Context context) {
        setPersistentFlag(context, KEY_MTP_CONNECTED, false);
    }

    private boolean hasMtpConnected(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_MTP_CONNECTED, false);
    }

    private void setBootCompleted(Context context) {
        SpLog.debug(TAG, "setBootCompleted()");
        setPersistentFlag(context, KEY_BOOT_COMPLETED, true);
    }

    private void clearBootCompleted(Context context) {
        SpLog.debug(TAG, "clearBootCompleted()");
        setPersistentFlag(context, KEY_BOOT_COMPLETED, false);
    }

    private boolean isBootCompleted(Context context) {
        // Defaults to true, so scans are allowed until clearBootCompletedOnColdBoot first writes
        // false after a boot-count change.
        return getSharedPreferences(context).getBoolean(KEY_BOOT_COMPLETED, true);
    }

    private void setPersistentFlag(Context context, String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Records the boot count only while the saved value is 0, meaning never saved or unreadable.
     * The first call therefore stores the current count, and the next comparison sees no change.
     */
    static void saveInitialBootCount(Context context) {
        if (getSavedBootCount(context) == 0) {
            saveBootCount(context, getCurrentBootCount(context));
        }
    }

    /**
     * Compares the stored boot count with Settings.Global.BOOT_COUNT. For example, stored 5 and
     * current 6 stores 6 and clears the boot-completed flag, while equal counts change nothing.
     */
    private void clearBootCompletedOnColdBoot(Context context) {
        saveInitialBootCount(context);
        int oldCount = getSavedBootCount(context);
        int newCount = getCurrentBootCount(context);
        if (oldCount != newCount) {
            saveBootCount(context, newCount);
            clearBootCompleted(context);
        }
    }

    private static void saveBootCount(Context context, int count) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_BOOT_COUNT, count);
        editor.apply();
    }

    private static int getSavedBootCount(Context context) {
        return getSharedPreferences(context).getInt(KEY_BOOT_COUNT, 0);
    }

    private static int getCurrentBootCount(Context context) {
        try {
            // Returns 0 when the setting is missing, which also keeps saveInitialBootCount trying
            // again on later calls.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT);
        } catch (Settings.SettingNotFoundException e) {
            return 0;
        }
    }

    /**
     * Per-process record of scanned volumes. Each operation takes a volume's mount directory,
     * except resetScanned, which walks all volumes.
     */
    private static abstract class ScannedStorageSet {
        /**
         * API levels are compared as literal numbers. Below 29 the set does nothing and isScanned
         * always returns false, so every mount after boot completion queues a scan.
         */
        static ScannedStorageSet create() {
            final int ANDROID_BAKLAVA = 36;
            final int ANDROID_TIRAMISU = 33;
            final int ANDROID_Q = 29;
            if (Build.VERSION.SDK_INT >= ANDROID_BAKLAVA) {
                return new ScannedStorageSetForApi36();
            }
            if (Build.VERSION.SDK_INT >= ANDROID_TIRAMISU) {
                return new ScannedStorageSetForApi33();
            }
            if (Build.VERSION.SDK_INT >= ANDROID_Q) {
                return new ScannedStorageSetForApi29();
            }
            return new ScannedStorageSet() {
                @Override
                void addScanned(Context context, File path) {
                }
                @Override
                boolean isScanned(Context context, File path) {
                    return false;
                }
                @Override
                boolean shouldDeferScan(Context context, File path) {
                    return false;
                }
                @Override
                void removeScanned(Context context, File path) {
                }
                @Override
                void resetScanned(Context context, boolean unmountedOnly) {
                }
                @Override
                void onStorageIntent(Context context, Intent intent) {
                }
            };
        }

        abstract void addScanned(Context context, File path);
        abstract boolean isScanned(Context context, File path);
        abstract boolean shouldDeferScan(Context context, File path);
        abstract void removeScanned(Context context, File path);
        abstract void resetScanned(Context context, boolean unmountedOnly);
        abstract void onStorageIntent(Context context, Intent intent);

        static class ScannedStorageSetForApi29 extends ScannedStorageSet {
            /**
             * Keyed by volume UUID, or by the primary-storage id for a primary non-removable
             * volume without one.
             */
            Set<String> scannedUuids = new HashSet<>();

            @Override
            void addScanned(Context context, File path) {
                StorageVolume volume = StorageUtil.getStorageVolume(context, path);
                String uuid = getVolumeUuid(volume);
                if (uuid != null) {
                    scannedUuids.add(uuid);
                    SpLog.debug(TAG, "scanned storages = " + scannedUuids);
                }
            }

            @Override
            boolean isScanned(Context context, File path) {
                StorageVolume volume = StorageUtil.getStorageVolume(context, path);
                String uuid = getVolumeUuid(volume);
                // A volume whose id is null is never reported as scanned, since addScanned and
                // resetScanned never insert null.
                return scannedUuids.contains(uuid);
            }

            @Override
            boolean shouldDeferScan(Context context, File path) {
                return false;
            }

            @Override
            void removeScanned(Context context, File path) {
                StorageVolume volume = StorageUtil.getStorageVolume(context, path);
                String uuid = getVolumeUuid(volume);
                if (uuid != null) {
                    scannedUuids.remove(uuid);
                    SpLog.debug(TAG, "scanned storages = " + scannedUuids);
                }
            }

            @Override
            void resetScanned(Context context, boolean unmountedOnly) {
                // With unmountedOnly true, only volumes whose state string is unmounted or
                // mounted_ro are added after the clear. Otherwise every volume with an id is
                // added.
                scannedUuids.clear();
                StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
                for (StorageVolume volume : sm.getStorageVolumes()) {
                    if (unmountedOnly) {
                        String state = volume.getState();
                        if (!"unmounted".equals(state) && !"mounted_ro".equals(state)) {
                            continue;
                        }
                    }
                    String uuid = getVolumeUuid(volume);
                    if (uuid != null) {
                        scannedUuids.add(uuid);
                    }
                }
                SpLog.debug(TAG, "scanned storages = " + scannedUuids);
            }

            @Override
            void onStorageIntent(Context context, Intent intent) {
            }

            /**
             * Falls back to the same primary-storage id that StorageDetector assigns, so the two
             * classes agree on that volume.
             */
            String getVolumeUuid(StorageVolume volume) {
                if (volume == null) {
                    return null;
                }
                String uuid = volume.getUuid();
                if (uuid != null) {
                    return uuid;
                }
                if (volume.isPrimary() && !volume.isRemovable()) {
                    return StorageDetector.primaryStorageUuid;
                }
                return null;
            }
        }

        /**
         * Behaves exactly as the API 29 set.
         */
        static class ScannedStorageSetForApi33 extends ScannedStorageSetForApi29 {
            @Override
            void onStorageIntent(Context context, Intent intent) {
            }
        }

        /**
         * Adds an sdState field that removeScanned resets to UNMOUNTED; the other operations
         * behave as in the API 33 set.
         */
        static class ScannedStorageSetForApi36 extends ScannedStorageSetForApi33 {
            private enum SdState {
                UNMOUNTED,
                MMCBLK1_EXISTS,
                MOUNTED
            }

            /**
             * Starts as UNMOUNTED and is set back to it on each removal.
             */
            private SdState sdState = SdState.UNMOUNTED;

            @Override
            boolean shouldDeferScan(Context context, File path) {
                return false;
            }

            @Override
            void removeScanned(Context context, File path) {
                super.removeScanned(context, path);
                sdState = SdState.UNMOUNTED;
            }

            @Override
            void resetScanned(Context context, boolean unmountedOnly) {
                super.resetScanned(context, unmountedOnly);
            }

            @Override
            void onStorageIntent(Context context, Intent intent) {
            }
        }
    }
}
