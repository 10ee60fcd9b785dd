/*
 * Rebuilds the cover art data of the local media database in one pass driven by call(). It wipes
 * and recreates the thumbnail directory and loads the existing folder jacket rows into a map keyed
 * by absolute path. It then scans each available folder for image files named after that folder
 * and queues inserts or updates for new or changed ones. Stale jacket rows are then queued for
 * deletion, and thumbnail rows without a jacket are linked to their folder's jacket. Last, missing
 * thumbnail images are generated for the cover art rows. All writes go through the shared
 * pendingOperations list, which is flushed every 50 operations and after the delete and link
 * stages, and an interrupt of the running thread is checked between stages and inside loops.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.songpal.localplayer.util.FileUtil;
import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class ScanCoverArtCommand extends ScanCommand<Void> {

    private enum OperationType {
        MAINTAIN,
        INSERT,
        UPDATE,
        NO_MEDIA,
    }

    private static final String logTag = ScanCoverArtCommand.class.getSimpleName();

    /**
     * Applies queued operation lists to the provider; call() waits on it after its main flushes
     * and shuts it down in its finally block whatever happens.
     */
    private final ScanCommandHelper.ApplyBatchExecutor batchExecutor = new ScanCommandHelper.ApplyBatchExecutor();

    private Context context;

    /**
     * Operations queued by the scan, delete and link stages; each stage flushes it through
     * applyBatch once it holds 50 entries, and call() starts with a fresh list.
     */
    private ArrayList<ContentProviderOperation> pendingOperations;

    /**
     * Directory for generated thumbnail files, resolved once at construction; decodeCoverArts
     * joins it with each row's thumbnail name.
     */
    private String coverArtDir;

    /**
     * Number of cover art rows counted just before decoding, used as the denominator in
     * updateProgress.
     */
    private int coverArtCount = 0;

    /**
     * Cover art rows visited so far by decodeCoverArts, the numerator in updateProgress.
     */
    private int processedCount = 0;

    ScanCoverArtCommand(Context context) {
        super(10);

        this.context = context;
        this.coverArtDir = CoverArtUtil.getThumbsDir(context);
    }

    /**
     * The list is replaced only when the executor reports success, so after a failure the same
     * operations stay queued and go out again, together with newer ones, on the next flush.
     */
    private boolean applyBatch() {
        boolean applied = batchExecutor.applyBatch(context, pendingOperations);
        if (applied) {
            pendingOperations = new ArrayList<>();
        }
        return applied;
    }

    /**
     * Removes the thumbs folder under the app's private files directory with everything in it, so
     * the run starts without any old thumbnail files.
     */
    private void deleteThumbnailDir() {
        FileUtil.deleteRecursively(new File(context.getFilesDir(), "thumbs"));
    }

    private Cursor queryFolderJacketHashes() {
        Uri uri = PlayerMediaStore.Audio.FolderJackets.getUri(true);

        final String[] projection = new String[] {
                "_id",
                "folder_id",
                "hash",
        };

        return context.getContentResolver().query(
                uri, projection,
                null, null,
                "folder_id,format");
    }

    /**
     * Builds the columns shared by inserts and updates: the storage UUID and the path relative to
     * it, so loadFolderJacketEntries can resolve the row again, the format code taken from the
     * path, and the last-modified time that needsUpdate compares against later.
     */
    private ContentValues createFileValues(File file) {
        ContentValues values = new ContentValues();

        StorageInfo storageInfo = StorageInfo.getInstance(context);

        String storageUuid = storageInfo.getUuidForFile(file);

        values.put("storage_uuid", storageUuid);
        values.put("_data", storageInfo.getRelativePath(file));
        values.put("format", MediaFile.getFormat(file.getAbsolutePath()).getCode());
        values.put("date_modified", file.lastModified());

        return values;
    }

    /**
     * Lists folders from the available-folders URI with their id and absolute path;
     * scanFolderJackets searches each of them for jacket images.
     */
    private Cursor queryFolderJacketPaths() {
        Uri uri = PlayerMediaStore.Audio.FolderJackets.getAvailableFoldersUri();
        final String[] projection = new String[] {
                "_id",
                "full_path",
        };

        return context.getContentResolver().query(uri, projection, null, null, null);
    }

    /**
     * Queues an insert or update for one jacket image and reports which; returns MAINTAIN without
     * touching the list when needsUpdate finds the stored row current, so the SHA-1 hash is
     * computed only for new or changed files. The parameter named directory is the image file
     * itself, as passed by scanFolderJackets.
     */
    private OperationType queueFolderJacketOperation(
            List<ContentProviderOperation> operations,
            HashMap<String, ScanCommandHelper.DBEntry> dbEntries,
            long folderId,
            File directory)
            throws IOException {
        // The canonical path is the lookup key, so a row is updated only when its resolved stored
        // path is exactly this string; otherwise a new row is inserted.
        String dirPath = directory.getCanonicalPath();

        if (!needsUpdate(dbEntries, directory)) {
            return OperationType.MAINTAIN;
        }

        ScanCommandHelper.DBEntry entry;
        ContentProviderOperation operation;
        ContentValues values = createFileValues(directory);

        String hash = CoverArtUtil.fileSha1(directory);

        values.put("hash", hash);
        values.put("folder_id", folderId);

        // An existing row is updated through its own row URI and keeps its original date_added.
        if (dbEntries.containsKey(dirPath)) {
            entry = dbEntries.get(dirPath);
            operation = ContentProviderOperation.newUpdate(entry.uri).
                    withValues(values).
                    build();
            operations.add(operation);
            return OperationType.UPDATE;
        } else {
            // date_added is written only here, on first insert.
            values.put("date_added", System.currentTimeMillis());
            operation = ContentProviderOperation.newInsert(PlayerMediaStore.Audio.FolderJackets.getUri(false)).
                    withValues(values).
                    build();

            operations.add(operation);
            return OperationType.INSERT;
        }
    }

    /**
     * Stages run in a fixed order because each reads what earlier ones produced: the jacket map
     * feeds both scanning and deletion, and the link and decode stages query rows that the
     * preceding flushes write. Any exception ends the run, is logged and posted to ScanState; the
     * executor is shut down in every case and the result is always null.
     */
    @Override
    public Void call() {
        pendingOperations = new ArrayList<ContentProviderOperation>();

        try {
            // With the old files gone, decodeCoverArts regenerates each thumbnail, since it skips
            // only rows whose file already exists.
            deleteThumbnailDir();

            prepareCoverArtDir();

            if (Thread.currentThread().isInterrupted()) {
                return null;
            }

            // The same map is used first by scanFolderJackets to choose update or insert, then
            // walked by deleteUnlinkedEntries to find stale rows.
            HashMap<String, ScanCommandHelper.DBEntry>
                    cachedDBData = loadFolderJacketEntries();

            scanFolderJackets(cachedDBData);

            if (Thread.currentThread().isInterrupted()) {
                return null;
            }

            deleteUnlinkedEntries(cachedDBData);

            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            // Flushes what the scan and delete stages left below the threshold and waits, so the
            // jacket rows exist before thumbnails are linked to them.
            applyBatch();

            batchExecutor.waitForPendingBatch();


            syncThumbnailsTable();

            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            // Second flush for the remaining link updates, waited on before counting and decoding
            // start.
            applyBatch();

            batchExecutor.waitForPendingBatch();

            // Counted first so updateProgress has a denominator; the count and the decode loop
            // each run their own query.
            coverArtCount = countCoverArts();

            decodeCoverArts();

        } catch (Exception e) {
            SpLog.error(logTag, "ScanStorageCoverArtCommand failed", e);
            ScanState.getInstance().postError(e);
        } finally {
            batchExecutor.shutdown();
        }
        // Reached after the stages finish or after an exception is handled; the early returns on
        // interrupt skip it.
        context = null;
        return null;
    }

    /**
     * Maps each resolvable jacket row to its row URI and stored modification time, keyed by the
     * absolute path resolved from storage UUID and relative path. Rows with no UUID or an
     * unresolvable path are left out, so neither the scan nor deleteUnlinkedEntries sees them; if
     * two rows resolve to one path the later replaces the earlier, and a null cursor gives an
     * empty map.
     */
    HashMap<String, ScanCommandHelper.DBEntry> loadFolderJacketEntries() {
        HashMap<String, ScanCommandHelper.DBEntry> dbData = new HashMap<>();

        Uri uri = PlayerMediaStore.Audio.FolderJackets.getUri(true);
        final String[] projection = new String[] {
                "_id",
                "storage_uuid",
                "_data",
                "date_modified",
        };

        StorageInfo storageInfo = StorageInfo.getInstance(context);

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    String storageUuid = cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                    "storage_uuid"));

                    if (storageUuid == null) {
                        continue;
                    }

                    String relativePath = cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                    "_data"));

                    String path = storageInfo.resolvePathByUuid(storageUuid, relativePath);
                    if (null == path) {
                        continue;
                    }

                    Uri rowUri = ContentUris.withAppendedId(
                            uri,
                            cursor.getLong(
                                    cursor.getColumnIndexOrThrow(
                                            "_id")));

                    long lastModified = cursor.getLong(
                            cursor.getColumnIndexOrThrow(
                                    "date_modified"));

                    ScanCommandHelper.DBEntry data = new ScanCommandHelper.DBEntry(rowUri, lastModified);
                    dbData.put(path, data);
                }
            } finally {
                cursor.close();
            }
        }

        return dbData;
    }

    /**
     * Progress advances once per row before any skip, so it reaches 100 when the loop completes
     * even if many rows need no work.
     */
    void decodeCoverArts() {
        SpLog.debug(logTag, "decodeCoverArt");
        Cursor cursor = queryCoverArts();

        if (null == cursor) {
            return;
        }

        try {
            while (cursor.moveToNext()) {
                updateProgress();
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                String thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
                // Rows with no thumbnail name, or marked TMP, have nothing to generate.
                if (thumbnail == null || thumbnail.equals("TMP")) {
                    continue;
                }
                File thumbnailFile = FileUtil.toFile(coverArtDir + File.separator + thumbnail);
                // An existing file is not regenerated, so rows sharing one thumbnail name produce
                // it only once.
                if (thumbnailFile.exists()) {
                    continue;
                }
                String uuid = cursor.getString(cursor.getColumnIndexOrThrow("storage_uuid"));
                String relativePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                // The source image is found through the row's storage; rows whose storage cannot
                // be resolved are skipped.
                String path = StorageInfo.getInstance(context).resolvePathByUuid(uuid, relativePath);
                if (null == path) {
                    continue;
                }
                CoverArtUtil.generateThumbnail(
                        path,
                        thumbnailFile.getPath());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Queues deletes for jacket rows whose file is gone or no longer counts as an image; entries
     * reporting isMarked() are kept without a file check. Flushes every 50 operations and leaves
     * the remainder for call().
     */
    void deleteUnlinkedEntries(HashMap<String, ScanCommandHelper.DBEntry> dbEntries) {
        SpLog.debug(logTag, "deleteUnlinkedFolderJacketDBEntry()");

        for (HashMap.Entry<String, ScanCommandHelper.DBEntry> entry : dbEntries.entrySet()) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            String path = entry.getKey();
            ScanCommandHelper.DBEntry data = entry.getValue();

            if (data.isMarked()) {
                continue;
            }

            File albumFile = new File(path);

            if (!albumFile.exists() || !MediaFile.isImageFile(path)) {
                pendingOperations.add(ContentProviderOperation.newDelete(data.uri).build());

                if (pendingOperations.size() >= 50) {
                    applyBatch();
                }
            }
        }
    }

    /**
     * Does nothing once context has been cleared at the end of call().
     */
    void prepareCoverArtDir() {
        if(null == context) {
            return;
        }
        CoverArtUtil.createCoverArtDir(context);
    }

    /**
     * Each call opens a new cursor, which the caller must close.
     */
    Cursor queryCoverArts() {
        Uri uri = PlayerMediaStore.Audio.CoverArt.getUri();
        final String[] projection = new String[] {
                "_id",
                "_data",
                "storage_uuid",
                "thumbnail",
        };

        return context.getContentResolver().query(uri, projection, null, null, null);
    }

    /**
     * Returns 0 when the query yields no cursor.
     */
    int countCoverArts() {
        Cursor cursor = queryCoverArts();

        if (null != cursor) {
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Decides whether a file must be written: false for a null file, true when there is no map or
     * no row under its canonical path, otherwise true only if the file changed after the stored
     * date_modified. A jacket saved again after its row was written is re-hashed and updated,
     * while an untouched one is kept.
     */
    boolean needsUpdate(HashMap<String, ScanCommandHelper.DBEntry> dbData, File file) throws IOException {
        if (null == file) {
            return false;
        }

        if (null == dbData) {
            return true;
        }

        String canonicalPath = file.getCanonicalPath();

        if (!dbData.containsKey(canonicalPath)) {
            return true;
        }

        return StorageUtil.isModifiedAfter(file, dbData.get(canonicalPath).dateModified);
    }

    /**
     * Looks in each available folder for jacket images, meaning regular image files whose name
     * without extension equals the folder name, ignoring case. For a folder named Live, LIVE.png
     * matches while cover.png does not. A failure on one image is logged and the scan goes on; an
     * interrupt leaves both loops through the label.
     */
    void scanFolderJackets(final HashMap<String, ScanCommandHelper.DBEntry> dbData) {
        SpLog.debug(logTag, "scanFolderJackets");

        Cursor folders = queryFolderJacketPaths();

        if (null == folders) {
            return;
        }
        try {
            forloop:
            while (folders.moveToNext()) {
                if (Thread.currentThread().isInterrupted()) {
                    break forloop;
                }

                long folderId = folders.getLong(
                        folders.getColumnIndexOrThrow("_id"));

                String path = folders.getString(
                        folders.getColumnIndexOrThrow(
                                "full_path"));

                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                File root = FileUtil.toFile(path);

                // Skips stored paths that are missing or are not directories.
                if (!root.isDirectory()) {
                    continue;
                }


                // Lowercased with the English locale so the match does not depend on the device
                // language.
                String parentName = root.getName().toLowerCase(Locale.ENGLISH);

                // Image files named after their folder are its jackets
                File[] images_imgs = root.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathName) {
                        String path = pathName.getPath();
                        // Image file check
                        if (!MediaFile.isImageFile(path)) {
                            return false;
                        }

                        // The base name is everything before the last dot, so live.cover.jpg gives
                        // live.cover.
                        String parentNameFileName = pathName.getName().substring(
                                0,
                                pathName.getName().lastIndexOf('.')).
                                toLowerCase(Locale.ENGLISH);

                        if (!parentNameFileName.equals(parentName)) {
                            return false;
                        }

                        // Type check
                        return (pathName.isFile());
                    }
                });

                // listFiles returns null when the directory cannot be read.
                if (null != images_imgs) {
                    for (File img : images_imgs) {

                        if (Thread.currentThread().isInterrupted()) {
                            break forloop;
                        }

                        try {
                            queueFolderJacketOperation(pendingOperations, dbData, folderId, img);

                            if (pendingOperations.size() >= 50) {
                                applyBatch();
                            }

                        } catch (Exception e) {
                            SpLog.error(logTag, "scan error occurred", e);
                        }
                    }
                }
            }
        } finally {
            folders.close();
        }
    }

    /**
     * Replaces the pending list; call() assigns a fresh list at its start, so this matters only
     * when stage methods are called directly.
     */
    void setOperations(ArrayList<ContentProviderOperation> operations){
        this.pendingOperations = operations;
    }

    /**
     * Links thumbnail rows to folder jackets: for each jacket with a real folder id (-1 is
     * skipped), queues an update that sets hash and folder_jacket_id on that folder's thumbnail
     * rows that still have no hash and folder_jacket_id -1. Jackets come sorted by folder then
     * format and a linked row no longer matches the selection, so when updates apply in queue
     * order the first jacket of a folder claims its thumbnails.
     */
    void syncThumbnailsTable() {
        SpLog.debug(logTag, "syncThumbnailsTable");

        Cursor cursor = queryFolderJacketHashes();

        if (null == cursor) {
            return;
        }

        try {
            while (cursor.moveToNext()) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                long folderId = cursor.getLong(
                        cursor.getColumnIndexOrThrow(
                                "folder_id"));

                if (-1L == folderId) {
                    continue;
                }

                String hash = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                "hash"));

                long albumArtId = cursor.getLong(
                        cursor.getColumnIndexOrThrow(
                                "_id"));

                String where = "parent = " + folderId +
                        " AND " +
                        "hash IS NULL" +
                        " AND " +
                        "folder_jacket_id = -1";

                ContentValues values = new ContentValues();
                values.put("hash", hash);
                values.put("folder_jacket_id", albumArtId);

                pendingOperations.add(
                        ContentProviderOperation
                                .newUpdate(
                                        PlayerMediaStore.Audio.Thumbnails.getUri())
                                .withValues(values)
                                .withSelection(where, null)
                                .build());

                if (pendingOperations.size() >= 50) {
                    applyBatch();
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Reports processed rows as a percentage of coverArtCount: 3 of 12 gives 300 / 12 = 25. With
     * no rows counted it reports 100 at once; multiplying before dividing keeps small fractions
     * from rounding down to 0.
     */
    void updateProgress() {
        ++processedCount;

        if (0 < coverArtCount) {
            int progress = (processedCount * 100) / coverArtCount;

            reportProgress(progress);
        } else {
            reportProgress(100);
        }
    }

}
