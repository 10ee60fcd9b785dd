/*
 * Front end for media scanning and scan-folder settings. Observer registration is forwarded to the
 * ScanState singleton. Error observers are wrapped in a ScanState.ErrorObserver, and each wrapper
 * is kept in a static map keyed by the caller's observer, so unregistering needs that same
 * observer. Scan requests go to MediaScannerJobService as jobs, and folder reads and writes go
 * through the MediaFolderContract content URIs. Every filtered query builds its selection and
 * arguments with buildScanFilter, which the direct query methods and the CursorLoader factories
 * share.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import com.draratro.songpal.localplayer.mediadb.provider.MediaDbCorruptException;
import com.draratro.songpal.localplayer.mediadb.provider.MediaDbDiskIOException;
import com.draratro.songpal.localplayer.mediadb.provider.MediaFolderContract;
import com.draratro.songpal.localplayer.mediadb.provider.MediaScannerJobService;
import com.draratro.songpal.localplayer.mediadb.provider.MediaScannerService;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaDbUtil;
import com.draratro.songpal.localplayer.mediadb.provider.ScanState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class ScanUtil {
    public enum Error {
        DB_CORRUPTION(1),
        DISK_IO_ERROR(2),

        OTHER_ERROR(999);

        private final int code;

        Error(int code) {
            this.code = code;
        }
    }

    public interface ScanStateObserver extends ScanState.StateObserver {}

    public interface ScanErrorObserver {}

    public interface ScanStateAndProgressObserver extends ScanState.StateAndProgressObserver {}

    // ------------------------------------------------------------------------
    // Private static fields
    // ------------------------------------------------------------------------
    private static final String[] defaultColumns = new String[]{
            "SCAN_TYPE_ID",
            "RELATIVE_PATH",
            "NAME",
            "STORAGE_TYPE_ID"
    };

    /**
     * Maps each caller observer to the wrapper registered for it; without this map the wrapper
     * could not be found again to remove it from ScanState.
     */
    private static final HashMap<ScanErrorObserver, ScanState.ErrorObserver> errorObserverMap
            = new HashMap<>();

    // ------------------------------------------------------------------------
    // Public static methods
    // ------------------------------------------------------------------------
    public static void registerStateObserver(@NonNull ScanStateObserver observer) {
        // The observer is passed to ScanState unwrapped, so unregisterStateObserver must receive
        // the same instance.
        ScanState.getInstance().addStateObserver(observer);
    }

    public static void unregisterStateObserver(@NonNull ScanStateObserver observer) {
        ScanState.getInstance().removeStateObserver(observer);
    }

    public static void registerStateAndProgressObserver(@NonNull ScanStateAndProgressObserver observer) {
        // Uses the same addStateObserver call as registerStateObserver.
        ScanState.getInstance().addStateObserver(observer);
    }

    public static void unregisterStateAndProgressObserver(@NonNull ScanStateAndProgressObserver observer) {
        ScanState.getInstance().removeStateObserver(observer);
    }

    public static void registerErrorObserver(@NonNull final ScanErrorObserver observer) {
        // A new wrapper is created on each call, so ScanState holds the wrapper rather than the
        // caller's object.
        ScanState.ErrorObserver mediaErrorObserver = new ScanState.ErrorObserver() {
            @Override
            public void onError(@NonNull Exception e) {
                Error error;
                if (e instanceof MediaDbCorruptException) {
                    error = Error.DB_CORRUPTION;
                } else if (e instanceof MediaDbDiskIOException) {
                    error = Error.DB_CORRUPTION;
                } else {
                    error = Error.DB_CORRUPTION;
                }
                // ScanErrorObserver declares no callback to report the error to
                throw null;
            }
        };
        ScanState.getInstance().addErrorObserver(mediaErrorObserver);
        // Recorded after the ScanState registration so that unregisterErrorObserver can look up
        // this exact wrapper.
        errorObserverMap.put(observer, mediaErrorObserver);
    }

    public static void unregisterErrorObserver(@NonNull ScanErrorObserver observer) {
        // Observers that were never registered, or were already removed, are ignored.
        if (errorObserverMap.containsKey(observer)) {
            ScanState.getInstance().removeErrorObserver(errorObserverMap.get(observer));
            // The entry is dropped after removal, so a second unregister does nothing.
            errorObserverMap.remove(observer);
        }
    }

    public static boolean isScanning() {
        return ScanState.getInstance().isScanning();
    }

    public static boolean isMediaDbReady(@NonNull Context context) {
        // Inverts isDbUpdateRequired, so the database counts as ready exactly when no update is
        // pending.
        return !PlayerMediaDbUtil.isDbUpdateRequired(context);
    }

    /**
     * Cancel all scan request jobs.
     */
    public static void cancelAllScans(@NonNull Context context) {
        MediaScannerJobService.cancelAllJobs(context);
    }

    /**
     * Schedule a scan of all media.
     */
    public static void scheduleScanAll(@NonNull final Context context) {
        scheduleScanAllWithFlag(context, false);
    }

    /**
     * Schedule a scan of all media.
     */
    public static void scheduleScanAllWithFlag(@NonNull final Context context, boolean withCleanup) {
        // withCleanup is passed to scheduleScanAllJob as its isPriority argument, with scanAll
        // false.
        scheduleScanAllJob(context, withCleanup, false);
    }

    /**
     * Schedule a scan of all media.
     *
     * @param scanAll currently not passed on to the scan job.
     */
    public static void scheduleScanAllJob(
            @NonNull final Context context, boolean isPriority, boolean scanAll) {
        MediaScannerJobService.registerScanAllJob(context, isPriority, false);
    }

    /**
     * Detect media files in the specified storage and register them / update the data in MediaStore.
     *
     * @param storagePath the path of the storage
     */
    public static void scheduleScanStorage(@NonNull final Context context, @NonNull final String storagePath) {
        MediaScannerJobService.registerScanStorageJob(context, Uri.parse("file://" + storagePath), false);
    }

    /**
     * Add a scan folder.
     *
     * @param storageType storage type
     * @param relativePath a path relative to the storage root.
     * @return true if success
     */
    public static boolean addScanFolder(@NonNull Context context,
                                        @NonNull MediaFolderContract.StorageType storageType,
                                        @NonNull String relativePath) {
        ContentValues values = new ContentValues();
        // The storage type goes in as its numeric value alongside the relative path, and a
        // non-null insert URI counts as success.
        values.put("STORAGE_TYPE_ID", storageType.value);
        values.put("RELATIVE_PATH", relativePath);

        Uri result = context.getContentResolver().insert(
                MediaFolderContract.ScanFolders.CONTENT_URI, values);
        return result != null;
    }

    /**
     * Add a scan folder with specified path.
     */
    public static boolean addScanFolderByPath(@NonNull Context context, @NonNull File dir) {
        ContentValues values = new ContentValues();
        // Only the absolute path is sent, with no storage type or relative path; a relative File
        // is first resolved against the process working directory.
        values.put("FULL_PATH", dir.getAbsolutePath());

        Uri result = context.getContentResolver().insert(
                MediaFolderContract.ScanFolders.CONTENT_URI, values);
        return result != null;
    }

    /**
     * Remove a scan folder.
     *
     * @param storageType storage type
     * @param relativePath a path relative to the storage root.
     * @return true when one or more records are deleted.
     */
    public static boolean removeScanFolder(@NonNull Context context,
                                           @NonNull MediaFolderContract.StorageType storageType,
                                           @NonNull String relativePath) {
        // Keys and arguments are listed in the same order, storage type then path, so the i-th key
        // pairs with the i-th argument.
        String[] selectionKey = new String[]{
                "STORAGE_TYPE_ID",
                "RELATIVE_PATH"
        };
        String[] selectionArgs = new String[]{
                String.valueOf(storageType.value),
                relativePath
        };
        // The selection is the key names joined by commas, giving STORAGE_TYPE_ID,RELATIVE_PATH,
        // and the provider interprets it.
        int count = context.getContentResolver().delete(
                MediaFolderContract.ScanFolders.CONTENT_URI,
                TextUtils.join(",", selectionKey),
                selectionArgs);
        return count != 0;
    }

    public static int getUserScanFolderCount(@NonNull Context context) {
        // Only one column is projected because just the row count is used; the filter keeps
        // user-set scan folders.
        Cursor cursor = queryScanFolders(
                context,
                new String[]{ "STORAGE_TYPE_ID" },
                new MediaFolderContract.FolderScanType[]
                        { MediaFolderContract.FolderScanType.USER_SET });
        if (cursor != null) {
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        // A null cursor counts as zero folders.
        return 0;
    }

    /**
     * Query scanned folders.
     * @param context context
     * @param cols columns to query.
     */
    public static CursorLoader createMediaFolderLoader(
            @NonNull Context context, @NonNull String[] cols,
            @Nullable File parent,
            @Nullable MediaFolderContract.FolderScanType[] scanTypes) {
        // A null parent and null scanTypes leave the loader unfiltered, and no sort order is
        // given.
        Pair<String, String[]> param = buildScanFilter(parent, scanTypes);
        return new CursorLoader(
                context,
                MediaFolderContract.MediaFolders.CONTENT_URI,
                cols,
                param.first, param.second,
                null);
    }

    /**
     * Query scan folders.
     * @param context context
     * @param cols columns to query, or null for the default columns.
     */
    public static CursorLoader createScanFolderLoader(
            @NonNull Context context, @Nullable String[] cols,
            @Nullable MediaFolderContract.FolderScanType[] scanTypes) {
        if (cols == null) {
            // Null columns fall back to the four default scan-folder columns.
            cols = defaultColumns;
        }
        // No parent is passed, so scan folders are filtered by scan type alone.
        Pair<String, String[]> filter = buildScanFilter(null, scanTypes);
        return new CursorLoader(
                context,
                MediaFolderContract.ScanFolders.CONTENT_URI,
                cols,
                filter.first, filter.second,
                null);
    }

    /**
     * Query scanned-folder
     */
    public static Cursor queryMediaFolders(
            @NonNull Context context, String[] projection,
            @Nullable File parent,
            @Nullable MediaFolderContract.FolderScanType[] scanTypes) {
        Pair<String, String[]> filter = buildScanFilter(parent, scanTypes);
        // Runs at once on the calling thread, unlike the loaders; the caller owns the returned
        // cursor, which may be null, and must close it.
        return context.getContentResolver().query(
                MediaFolderContract.MediaFolders.CONTENT_URI,
                projection,
                filter.first, filter.second, null);
    }

    /**
     * Query scan folders.
     *
     * @param scanTypes scan types. Use null for all types.
     */
    public static Cursor queryScanFolders(
            @NonNull Context context,
            @Nullable String[] projection,
            @Nullable MediaFolderContract.FolderScanType[] scanTypes) {
        if (projection == null) {
            // Same default-column fallback as createScanFolderLoader.
            projection = defaultColumns;
        }
        Pair<String, String[]> filter = buildScanFilter(null, scanTypes);
        return context.getContentResolver().query(
                MediaFolderContract.ScanFolders.CONTENT_URI, projection,
                filter.first, filter.second, null);
    }

    @NonNull
    private static Pair<String, String[]> buildScanFilter(
            @Nullable File parent, @Nullable MediaFolderContract.FolderScanType[] scanTypes) {
        String selection;
        String[] selectionArgs;
        // The two lists grow in step, so each key lines up with its argument.
        ArrayList<String> selectionKey = new ArrayList<>();
        ArrayList<String> selectionArgsList = new ArrayList<>();

        // The parent is matched by its absolute path string.
        if (parent != null) {
            selectionKey.add("PARENT");
            selectionArgsList.add(parent.getAbsolutePath());
        }
        if (scanTypes != null) {
            // Adds one SCAN_TYPE_ID key and argument per array element, in array order, duplicates
            // included.
            for (MediaFolderContract.FolderScanType scanType : scanTypes) {
                selectionKey.add("SCAN_TYPE_ID");
                selectionArgsList.add(String.valueOf(scanType.value));
            }
        }
        // Parent /music and one USER_SET type, for example, give the selection PARENT,SCAN_TYPE_ID
        // with the arguments /music and that type's value.
        if (!selectionKey.isEmpty()) {
            selection = TextUtils.join(",", selectionKey);
            selectionArgs = selectionArgsList.toArray(new String[0]);
        } else {
            // An empty scanTypes array with no parent behaves like null: there is no selection and
            // no arguments, so the query is unfiltered.
            selection = null;
            selectionArgs = null;
        }
        return new Pair<>(selection, selectionArgs);
    }

    // ------------------------------------------------------------------------
    // Private static methods
    // ------------------------------------------------------------------------

    private static void startScanService(@NonNull Context context, @NonNull Intent intent) {
        intent.setClass(context, MediaScannerService.class);
        context.startService(intent);
    }
}
