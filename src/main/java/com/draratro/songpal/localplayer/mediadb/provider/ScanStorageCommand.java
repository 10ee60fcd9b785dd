/*
 * Scans the configured folders of one mounted storage and brings the player's media database in
 * line with the files found there. call() first loads this storage's existing rows (media, cue
 * sheets, folders, playlists) into dbEntries, keyed by absolute path. It then walks the stored
 * scan folders to record each folder's files and hands audio files to a two-thread executor that
 * builds insert or update operations. Cue sheets are registered after that, and the rows matched
 * to files on disk are marked. Unmarked rows that are not folders are deleted at the end, and
 * progress is reported against the work counted during the walk.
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
import com.draratro.songpal.localplayer.util.ResourceUtil;
import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ScanStorageCommand extends ScanCommand<Void> {

    /**
     * Outcome of checking one file: keep its row unchanged, insert a new row, update the existing
     * row, or treat it as no media so that no row is kept for it.
     */
    private enum OperationType {
        MAINTAIN,
        INSERT,
        UPDATE,
        NO_MEDIA
    }

    /**
     * A cue sheet row as loaded from the database. It also holds the stored modification time of
     * the audio file the sheet refers to, which needsApeUpdate compares against the file on disk.
     */
    private static class ApeDBEntry extends ScanCommandHelper.DBEntry {
        long apeDateModified;

        ApeDBEntry(Uri uri, long date, long apeDate) {
            super(uri, date);
            apeDateModified = apeDate;
        }
    }

    private BackupTrackInfoDao backupDao;

    private KanaConverterUtil.ReadingInfoFactory readingInfoFactory;

    private Context context;
    private String mountPoint;

    /**
     * Folders already walked by scanDirectory or found not hidden by shouldSkipPath, so the
     * hidden-folder check runs once per folder. shouldSkipPath reads and writes it while holding
     * this object's lock.
     */
    private final HashSet<String> scannedPaths = new HashSet<>();
    private List<String> changedPaths = new ArrayList<>();
    List<String> cuePaths = new ArrayList<>();
    /**
     * Existing rows keyed by absolute path, meaning mountPoint plus the stored relative path. An
     * entry marked during the scan survives deleteUnlinkedEntries. New folder and cue rows are
     * added as they are created, and the map is read and changed only on the thread running
     * call().
     */
    HashMap<String, ScanCommandHelper.DBEntry> dbEntries;

    /**
     * Operations queued on the thread running call() and sent by flushPendingOps. They are kept
     * apart from the audio executor's own operation list.
     */
    ArrayList<ContentProviderOperation> pendingOps;

    private IKanaConverter kanaConverter;
    private MediaFolderUtil.FolderTree folderTree;
    private final ScanCommandHelper.MediaMetadataBuilder metadataBuilder
            = new ScanCommandHelper.MediaMetadataBuilder();
    private final ScanCommandHelper.ApplyBatchExecutor batchExecutor
            = new ScanCommandHelper.ApplyBatchExecutor();

    /**
     * totalWork is the count of work units returned by scanDirectory: one per folder plus each
     * counted file. completedWork grows by one for each folder scanned and each cue sheet written.
     */
    private int totalWork = 0;
    private int completedWork = 0;

    /**
     * folderPaths lists folders in the order scanDirectory finished them, so children come before
     * their parents. folderFileNames maps each folder to the names of its non-directory entries.
     */
    final ArrayList<String> folderPaths = new ArrayList<>();
    final HashMap<String, HashSet<String>> folderFileNames = new HashMap<>();

    ProcessAudioFileExecutor audioExecutor;

    /**
     * The mount point is canonicalised so that keys built from it match the File.getPath of files
     * listed beneath it. If canonicalisation throws an IOException, the string as given is used
     * instead.
     */
    ScanStorageCommand(Context context, String mountPoint, String priority) {
        super(priority, 50);
        this.context = context;
        try {
            this.mountPoint = new File(mountPoint).getCanonicalPath();
        } catch (IOException e) {
            this.mountPoint = mountPoint;
        }
        folderTree = new MediaFolderUtil.FolderTree(this.mountPoint);
    }

    private boolean isAudioPath(String path) {
        return false;
    }

    private static boolean isCueSheetPath(String path) {
        return MediaFile.isCueSheetFile(path);
    }

    /**
     * Returns true when there is no row for the path, or when the file changed after the row's
     * stored date_modified.
     */
    private static boolean needsUpdate(File file, Map<String, ScanCommandHelper.DBEntry> db) {
        String path = file.getPath();
        return !db.containsKey(path) || StorageUtil.isModifiedAfter(file, db.get(path).dateModified);
    }

    /**
     * Directories are never excluded. Hidden or non-canonical paths are excluded, and so are
     * AppleDouble entries.
     */
    private boolean isExcludedFile(String path) {
        File file = FileUtil.getFile(path);
        if (file.isDirectory()) {
            return false;
        }

        if (MediaFolderUtil.isHiddenOrNonCanonical(path)) {
            return true;
        }

        // AppleDouble resource files ("._name")
        int pos = path.lastIndexOf('/');
        // The check looks at the name after the last slash. For "/a/._x", pos is 2, 4 < 6 holds,
        // and characters 3 and 4 are "._", so the file is excluded.
        return pos >= 0 && pos + 2 < path.length() && path.regionMatches(pos + 1, "._", 0, 2);
    }

    /**
     * Decides whether a stored scan folder is ignored. A null path is not skipped, while hidden or
     * non-canonical paths are. Otherwise the path's folder is checked for lying in a hidden
     * folder, and then isExcludedFile decides.
     */
    private boolean shouldSkipPath(String path) {
        String parent;

        if (path == null) {
            return false;
        }

        if (MediaFolderUtil.isHiddenOrNonCanonical(path)) {
            return true;
        }

        // Paths such as "/" or "music" have no parent folder to check, so they are kept.
        if (path.lastIndexOf('/') <= 0) {
            return false;
        }

        // The lock guards scannedPaths, so that checking and recording a folder happen as one
        // step.
        synchronized (this) {
            File file = FileUtil.getFile(path);
            if (file.isDirectory()) {
                parent = file.getPath();
            } else {
                parent = file.getParent();
            }
            // each folder is checked for being hidden only once
            if (parent != null && !scannedPaths.contains(parent)) {
                // A hidden folder returns before it is added, so it is checked again on every
                // call.
                if (MediaFolderUtil.isInHiddenFolder(new File(parent))) {
                    return true;
                }
                scannedPaths.add(parent);
            }
        }
        return isExcludedFile(path);
    }

    /**
     * Walks each scan folder stored for this storage's UUID and adds its work count to totalWork.
     * Returns false only when the query yields no cursor, which makes call() stop before any file
     * is processed.
     */
    private boolean scanStoredFolders() {
        String uuid = StorageInfo.getInstance(context)
                .getUuidForFile(new File(mountPoint));
        Cursor cursor = context.getContentResolver().query(MediaFolderContract.ScanFolders.CONTENT_URI,
                new String[]{"FULL_PATH"},
                "STORAGE_UUID",
                new String[]{uuid}, null);
        if (cursor == null) {
            return false;
        }

        try {
            HashSet<String> paths = new HashSet<>();
            while (cursor.moveToNext()) {
                String fullPath = cursor.getString(0);

                // skip folders lying below an already scanned folder
                boolean covered = false;
                // A folder is skipped when it starts with a folder already scanned plus "/". For
                // example, "/sd/Music/Rock" is covered by "/sd/Music/", but "/sd/Music2" is not.
                // Only rows read earlier in the cursor can cover a later row.
                for (String p : paths) {
                    if (fullPath.startsWith(p)) {
                        covered = true;
                        break;
                    }
                }
                if (covered || shouldSkipPath(fullPath)) {
                    continue;
                }

                totalWork += scanDirectory(FileUtil.getFile(fullPath));
                paths.add(fullPath + "/");
            }
        } finally {
            cursor.close();
        }
        return true;
    }


    private static void adjustValues(ContentValues values) {
        //empty
    }

    /**
     * These static entry points let the nested static ProcessAudioFileExecutor, which holds no
     * reference to this command, reuse the helpers for file values, staleness and value
     * adjustment.
     */
    static ContentValues buildFileValues(Context context,  File file) {
        return createFileValues(context, file);
    }

    static boolean checkNeedsUpdate(File file, Map db) {
        return needsUpdate(file, db);
    }

    static void applyAdjustments(ContentValues values) {
        adjustValues(values);
    }


    /**
     * Audio files go straight to the executor, which marks their rows later. Cue sheets are only
     * collected here, and registerCueSheets handles and marks them after the audio pass. Any other
     * file is left unmarked.
     */
    private void scanFile(File file, List<ContentProviderOperation> extraOps) {
        OperationType type = OperationType.NO_MEDIA;
        String path = file.getPath();

        if (MediaFile.isAudioFile(path)) {
            File parent = file.getParentFile();
            // The parent folder's row id is resolved on this thread and may insert a new folder
            // row. Because of that, the worker task receives a plain id.
            audioExecutor.submitFile(file,
                    getOrCreateParentId(parent, parent.getPath()));
            return;
        } else if (isAudioPath(path)) {
            if (!needsUpdate(file)) {
                type = OperationType.MAINTAIN;
            } else {
                changedPaths.add(path);
                type = dbEntries.containsKey(path)
                        ? OperationType.UPDATE
                        : OperationType.INSERT;
            }
        } else if (isCueSheetPath(path)) {
            cuePaths.add(path);
        }

        // Cue sheets stay NO_MEDIA here, so this block does not mark them.
        if (type != OperationType.NO_MEDIA) {
            if (dbEntries.containsKey(path)) {
                dbEntries.get(path).setMarked(true);
            }
        }
    }

    /**
     * Processes one folder's files by name until the thread is interrupted, skipping excluded
     * names.
     */
    private void scanFolderFiles(String folderPath, HashSet<String> fileNames) {
        for (String fileName : fileNames) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }

            try {
                File file = new File(folderPath, fileName);
                String filePath = file.getPath();

                if (!isExcludedFile(filePath)) {
                    scanFile(file, pendingOps);
                }
            } catch (MediaDbCorruptException | MediaDbDiskIOException ce) {
                throw ce;
            } catch (Exception e) {
                SpLog.error("ScanStorageCommand", "scan error occurred", e);
            }
        }
    }

    /**
     * Scans the files of every folder recorded by scanDirectory, checking for interruption between
     * folders.
     */
    private void scanFolders() {
        SpLog.info("ScanStorageCommand", "scanFolders()");

        for (String folderPath : folderPaths) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }

            StorageInfo storageInfo = StorageInfo.getInstance(context);
            String storageRoot = storageInfo.findStorageRoot(new File(folderPath));
            // A folder whose storage root is not this mount point belongs to another storage
            // mounted inside it, so its files are skipped.
            if (mountPoint.equals(storageRoot)) {
                HashSet<String> fileNames = folderFileNames.get(folderPath);
                if (fileNames != null) {
                    scanFolderFiles(folderPath, fileNames);
                }
            }
            // Progress advances even for a skipped folder, because scanDirectory counted one unit
            // for every recorded folder.
            advanceProgress();
        }
    }

    /**
     * Deletes the sheet's existing track rows right away, then queues fresh inserts.
     * insertCueTracks flushes those inserts.
     */
    private void replaceCueTracks(File file, long cueId, CueSheetParser sheet, ContentValues extra) {
        Uri members = PlayerMediaStore.Audio.Cue.Members.getMembersUri(cueId, false);
        deleteRows(members);

        insertCueTracks(file, cueId, sheet, extra);
    }

    @Override
    public Void call() {
        SpLog.info("ScanStorageCommand", "call() Storage=" + mountPoint + ", Country=" + Locale.getDefault().getCountry() + ", Language=" + Locale.getDefault().getLanguage());
        try {
            // The converter is acquired before anything that can fail after it, and the finally
            // block releases it only if it was created.
            kanaConverter = createKanaConverter();
            kanaConverter.acquire();
            readingInfoFactory = new KanaConverterUtil.ReadingInfoFactory(kanaConverter);
            metadataBuilder.setReadingInfoFactory(readingInfoFactory);
            backupDao = new BackupTrackInfoDao(context);
            pendingOps = new ArrayList<>();
            dbEntries = loadDbEntries();
            audioExecutor = new ProcessAudioFileExecutor(context, readingInfoFactory, dbEntries, startPosition);
            // An early return here still runs the finally block, so the batch executor, DAO and
            // converter are all released.
            if (!scanStoredFolders()) {
                return null;
            }
            scanFolders();
            // Blocks until every submitted audio task is collected and its operations are applied,
            // so the audio rows exist before cue sheets look them up.
            audioExecutor.finish();
            // Cue sheets are registered once the audio rows exist (a sheet keeps its audio file's
            // row id) and before the deletion pass, which keeps the rows they mark.
            registerCueSheets();
            if (!Thread.currentThread().isInterrupted()) {
                deleteUnlinkedEntries();
            }
            // Sends whatever is still queued, then waits for a batch still in flight so that the
            // finally block does not shut the executor down under it.
            flushPendingOps();
            batchExecutor.waitForPendingBatch();
        } catch (Exception e) {
            SpLog.error("ScanStorageCommand", "ScanStorageCommand failed", e);
            ScanState.getInstance().postError(e);
        } finally {
            batchExecutor.shutdown();
            if (backupDao != null) {
                backupDao.release();
            }
            if (kanaConverter != null) {
                kanaConverter.release();
            }
        }
        // Dropping the context makes this command unusable after one run. Every later query or
        // insert goes through the context.
        context = null;

        return null;
    }

    /**
     * Queues deletes for every unmarked row that has a URI, leaving folder rows alone. Nothing is
     * deleted unless mountPoint is still a mounted root.
     */
    void deleteUnlinkedEntries() {
        SpLog.info("ScanStorageCommand", "deleteUnlinkedDBEntry()");
        StorageInfo si = StorageInfo.getInstance(context);
        if (!si.isMountedRoot(mountPoint)) {
            return;
        }

        String folderRoot = PlayerMediaStore.Audio.Folders.getUri(false).getPath();
        for (Map.Entry<String, ScanCommandHelper.DBEntry> entry : dbEntries.entrySet()) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            ScanCommandHelper.DBEntry dbEntry = entry.getValue();

            if (dbEntry.isMarked()) {
                continue;
            }
            if (dbEntry.uri == null) {
                continue;
            }
            // Rows under the folders URI are kept even when unmarked, so this pass never removes
            // folder rows.
            if (dbEntry.uri.getPath() != null && dbEntry.uri.getPath().startsWith(folderRoot)) {
                continue;
            }

            // The query parameter is passed through to the provider with each delete.
            Uri uri = dbEntry.uri.buildUpon()
                    .appendQueryParameter("skip_updating_favorite_members",
                            String.valueOf(true)).build();
            pendingOps.add(ContentProviderOperation.newDelete(
                    uri).build());
            // The queue is flushed every 60 operations. If a flush fails, the list is kept, so the
            // next add tries again with the same operations plus the new one.
            if (pendingOps.size() >= 60) {
                flushPendingOps();
            }

        }
    }

    @Override
    public String toString() {
        return "ScanStorageCommand [mMountPoint=" + mountPoint + "]";
    }

    boolean needsUpdate(File file) {
        return needsUpdate(file, dbEntries);
    }

    /**
     * Returns false only when the cue row exists, was loaded as an ApeDBEntry, and the audio file
     * has not changed since apeDateModified. Every other case counts as changed.
     */
    boolean needsApeUpdate(File file, File apeFile) {
        String path = file.getPath();
        if (dbEntries.containsKey(path)) {
            ScanCommandHelper.DBEntry entry = dbEntries.get(path);
            if (entry instanceof ApeDBEntry) {
                ApeDBEntry apeEntry = (ApeDBEntry) entry;
                if (!StorageUtil.isModifiedAfter(apeFile, apeEntry.apeDateModified)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Walks the tree depth-first and returns the work found. For example, a folder holding two cue
     * sheets and one empty subfolder gives 1 for the subfolder plus 2 + 1, which is 4. Each folder
     * is recorded only after its subfolders, so children come first in folderPaths.
     */
    int scanDirectory(File parent) {
        File[] files = folderTree.listVisibleFiles(parent);
        // When the listing fails, the folder is neither recorded nor counted, so scanFolders never
        // sees its files.
        if (files == null) {
            return 0;
        }

        int total = 0;
        HashSet<File> dirs = new HashSet<>();
        HashSet<String> fileNames = new HashSet<>();
        for (File file : files) {
            if (file.isDirectory()) {
                dirs.add(file);
            } else {
                fileNames.add(file.getName());
                String filePath = file.getPath();
                // A file counts as one unit when it is a stale audio file or any cue sheet. Other
                // files are only remembered by name.
                if ((isAudioPath(filePath) && needsUpdate(file))
                        || isCueSheetPath(filePath)) {
                    total++;
                }
            }
        }

        for (File subDir : dirs) {
            total += scanDirectory(subDir);
        }

        String parentPath = parent.getPath();
        folderPaths.add(parentPath);
        folderFileNames.put(parentPath, fileNames);
        scannedPaths.add(parentPath);
        total++;
        return total;
    }

    /**
     * Handles each collected cue sheet on its own. It writes or refreshes the sheet row with album
     * data and a link to its audio row, then rebuilds the sheet's track rows from the audio file's
     * values. A sheet that fails to decode or parse is skipped.
     */
    void registerCueSheets() {
        for (String cuePath : cuePaths) {
            try {
                File cueFile = new File(cuePath);
                CharsetDetector.TextCharset ctc = CharsetDetector.detect(cueFile);
                if (ctc == null) {
                    continue;
                }
                CueSheetParser cueSheet = new CueSheetParser();
                if (!cueSheet.parse(cuePath, ctc.charset, ctc.bomLength)) {
                    continue;
                }
                // The audio file is the getFileType() value resolved in the cue sheet's own
                // folder.
                File audioFile = FileUtil.getFile(
                        cueFile.getParent() + "/" + cueSheet.getFileType());
                // When neither the sheet nor its audio file changed, nothing is rewritten and the
                // sheet row is only marked to keep it.
                if (!needsUpdate(cueFile) && !needsApeUpdate(cueFile, audioFile)) {
                    // If the audio file has gone, the sheet's track rows are dropped, but the
                    // sheet row itself stays.
                    if (!audioFile.exists() && dbEntries.containsKey(cuePath)) {
                        Uri members = PlayerMediaStore.Audio.Cue.Members.getMembersUri(
                                dbEntries.get(cuePath).getRowId(), false);
                        deleteRows(members);
                    }
                    if (dbEntries.containsKey(cuePath)) {
                        dbEntries.get(cuePath).setMarked(true);
                    }
                    continue;
                }

                ContentValues cueFileValues = new ContentValues();
                StorageInfo info = StorageInfo.getInstance(context);
                String uuid = info.getUuidForFile(cueFile);
                cueFileValues.put("storage_uuid", uuid);
                cueFileValues.put("_data",
                        info.getRelativePath(cueFile));
                cueFileValues.put("date_modified", cueFile.lastModified());

                String album = cueSheet.getTitle();
                KanaConverterUtil.ReadingInfo albumInfo = readingInfoFactory.createReadingInfo(album, false);
                String albumReadingCollation = albumInfo.collation;
                String albumFirstLetter = albumInfo.index;

                cueFileValues.put("album", album);
                cueFileValues.put("artist", cueSheet.getPerformer());
                // File.lastModified gives 0 for a missing audio file, so a missing file is stored
                // as 0 here.
                cueFileValues.put("ape_date_modified", audioFile.lastModified());

                String collection = PlayerMediaStore.Audio.buildCollationKey(album, false);
                cueFileValues.put("album_key", collection);
                cueFileValues.put("album_kana_order", albumReadingCollation);
                cueFileValues.put("album_index", albumFirstLetter);

                ContentValues apeFileValues = null;
                // Audio values exist only when the file exists and its metadata can be read.
                // Without them, no track rows are written.
                if (audioFile.exists()) {
                    apeFileValues = metadataBuilder.buildContentValues(audioFile);
                    if (apeFileValues != null) {
                        apeFileValues.putAll(buildFileValues(context, audioFile));
                    }
                }

                long apeId = -1;
                if (apeFileValues != null) {
                    // The audio row is looked up after the audio pass. If it is not found, apeId
                    // stays -1.
                    apeId = findMediaId(apeFileValues);
                }
                cueFileValues.put("ape_id", apeId);

                if (dbEntries.containsKey(cuePath)) {
                    Uri uri = ContentUris.withAppendedId(
                            PlayerMediaStore.Audio.Cue.getUri(false),
                            dbEntries.get(cuePath).getRowId());
                    // If the update touches no row, the entry stays unmarked and
                    // deleteUnlinkedEntries removes it.
                    if (context.getContentResolver().update(uri, cueFileValues, null, null) > 0) {
                        // A plain DBEntry replaces the loaded ApeDBEntry, stamped with the current
                        // time.
                        dbEntries.put(cuePath, new ScanCommandHelper.DBEntry(uri, System.currentTimeMillis()));
                        if (dbEntries.containsKey(cuePath)) {
                            dbEntries.get(cuePath).setMarked(true);
                        }
                        replaceCueTracks(cueFile, dbEntries.get(cuePath).getRowId(), cueSheet, apeFileValues);
                    }
                } else {
                    if (!cueFileValues.containsKey("date_added")) {
                        cueFileValues.put(
                                "date_added",
                                System.currentTimeMillis());
                    }

                    Uri uri = insertRow(PlayerMediaStore.Audio.Cue.getUri(false), cueFileValues);
                    if (uri != null) {
                        dbEntries.put(cuePath,
                                new ScanCommandHelper.DBEntry(uri, System.currentTimeMillis()));
                        if (dbEntries.containsKey(cuePath)) {
                            dbEntries.get(cuePath).setMarked(true);
                        }
                        insertCueTracks(cueFile, ContentUris.parseId(uri), cueSheet, apeFileValues);
                    }
                }
                // Only sheets that are written advance progress. Skipped and unchanged sheets
                // leave the count where it was.
                advanceProgress();
            } catch (Exception e) {
                // A failure is logged and the loop moves on to the next sheet.
                SpLog.error("ScanStorageCommand", "cue sheet registration failed", e);
            }
        }
    }

    /**
     * Reports progress as an integer percentage. With totalWork 8 and completedWork 3, 3 * 100 / 8
     * gives 37. With nothing counted, it reports 100.
     */
    private void advanceProgress() {
        ++completedWork;
        if (totalWork > 0) {
            reportProgress(completedWork * 100 / totalWork);
        } else {
            reportProgress(100);
        }
    }

    /**
     * Returns the folder's stored URI, or inserts a folder row whose date_modified is the current
     * time rather than the folder's own time. A failed insert throws, which the per-file handler
     * in scanFolderFiles catches.
     */
    private Uri getOrCreateFolderUri(File folder) {
        String folderPath = folder.getPath();
        if (dbEntries.containsKey(folderPath)) {
            return dbEntries.get(folderPath).uri;
        }

        ContentValues values = fileValues(folder);
        long now = System.currentTimeMillis();
        values.put("date_added", now);
        values.put("date_modified", now);
        Uri uri = context
                .getContentResolver()
                .insert(PlayerMediaStore.Audio.Folders.getUri(false), values);
        if (uri == null) {
            throw new RuntimeException();
        }

        ScanCommandHelper.DBEntry entry = new ScanCommandHelper.DBEntry(uri, now);
        dbEntries.put(folderPath, entry);
        return uri;
    }

    /**
     * Loads cue rows, also reading ape_date_modified so that later changes to the referenced audio
     * file can be detected.
     */
    private void loadCueEntries(Map<String, ScanCommandHelper.DBEntry> entries, Uri uri,
                                String where, String[] selectionArgs) {
        String[] projection = {"_id",
                "_data",
                "date_modified",
                "ape_date_modified"};
        Cursor cursor = context.getContentResolver().query(
                uri, projection, where,
                selectionArgs, null);
        if (cursor == null) {
            return;
        }

        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String data = cursor.getString(1);
                // An empty _data maps to the mount point itself. With mountPoint "/storage/sd" and
                // _data "Music/a.cue", the key is "/storage/sd/Music/a.cue", matching the getPath
                // of the scanned file.
                String path = TextUtils.isEmpty(data) ? mountPoint : mountPoint + File.separator + data;
                long date = cursor.getLong(2);
                long apeDate = cursor.getLong(3);

                Uri entryUri = ContentUris.withAppendedId(uri, id);
                entries.put(path, new ApeDBEntry(entryUri, date, apeDate));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads id, path and date_modified for each row returned by the query and adds them to entries
     * under the rebuilt absolute path.
     */
    private void loadMediaEntries(Map<String, ScanCommandHelper.DBEntry> entries,
                                  Uri uri, String where, String[] selectionArgs) {
        String[] projection = {"_id", "_data", "date_modified"};
        Cursor cursor = context.getContentResolver().query(
                uri, projection, where,
                selectionArgs, null);
        if (cursor == null) {
            return;
        }

        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String data = cursor.getString(1);
                String path = TextUtils.isEmpty(data) ? mountPoint : mountPoint + File.separator + data;
                long date = cursor.getLong(2);

                Uri entryUri = ContentUris.withAppendedId(uri, id);
                entries.put(path, new ScanCommandHelper.DBEntry(entryUri, date));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns true when there is nothing to send. On success, a fresh list replaces the submitted
     * one instead of clearing it. On failure, the operations stay queued and the method returns
     * false.
     */
    private boolean flushPendingOps() {
        if (pendingOps.isEmpty()) {
            return true;
        }

        boolean applied = batchExecutor.applyBatch(context, pendingOps);
        if (applied) {
            ScanState.getInstance().markContentChanged();
            pendingOps = new ArrayList<>();
        }
        return applied;
    }

    /**
     * Tables are loaded in the order media, cue, folders, playlists, all filtered by this
     * storage's UUID. A later table's row with the same path replaces an earlier one in the map.
     */
    private HashMap<String, ScanCommandHelper.DBEntry> loadDbEntries() {
        String uuid = StorageInfo.getInstance(context)
                .getUuidForFile(new File(mountPoint));
        String storageUuidWhere = "storage_uuid=?";
        // Playlists additionally require a stored path, since rows without _data have no file to
        // match.
        String storageUuidWhereAndData = storageUuidWhere + " AND "
                + "_data" + " IS NOT NULL";
        String[] args = new String[]{uuid};
        HashMap<String, ScanCommandHelper.DBEntry> entries = new HashMap<>();

        loadMediaEntries(entries,
                PlayerMediaStore.Audio.Media.getIgnoreUri(),
                storageUuidWhere, args);
        loadCueEntries(entries,
                PlayerMediaStore.Audio.Cue.getUri(false),
                storageUuidWhere, args);
        loadMediaEntries(entries,
                PlayerMediaStore.Audio.Folders.getUri(false),
                storageUuidWhere, args);
        loadMediaEntries(entries,
                PlayerMediaStore.Audio.Playlists.getUri(false),
                storageUuidWhereAndData, args);

        return entries;
    }

    /**
     * Deletes synchronously and flags changed content only when at least one row went away.
     */
    private int deleteRows(Uri uri) {
        int deleted = context.getContentResolver().delete(uri, null, null);
        if (deleted > 0) {
            ScanState.getInstance().markContentChanged();
        }
        return deleted;
    }

    /**
     * Returns the _id of the first media row on the same storage whose _data matches through
     * likeClause, or -1 when the query fails or finds nothing.
     */
    private long findMediaId(ContentValues values) {
        String projection[] = new String[]{"_id"};
        String uuid = values.getAsString("storage_uuid");
        String data = values.getAsString("_data");
        String where = "storage_uuid" + "=?"
                + " AND "
                + "_data" + PlayerMediaStore.likeClause(data, true, true);
        String args[] = new String[]{uuid};
        Cursor cursor = context.getContentResolver().query(PlayerMediaStore.Audio.Media.getContentUri(false),
                projection, where, args, null);
        if (cursor == null) {
            return -1;
        }

        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return -1;
    }

    /**
     * Builds the columns shared by file and folder rows: the storage UUID, the path relative to
     * the storage, the size, a display name, and the modification time in milliseconds.
     */
    private static ContentValues createFileValues(Context context,  File file) {
        StorageInfo info = StorageInfo.getInstance(context);
        ContentValues fileValues = new ContentValues();
        String uuid = info.getUuidForFile(file);
        fileValues.put("storage_uuid", uuid);
        fileValues.put("_data",
                info.getRelativePath(file));
        fileValues.put("_size", file.length());
        fileValues.put("display_name", file.isDirectory()
                ? file.getName()
                : MediaFile.getDisplayName(file.getPath()));
        fileValues.put("date_modified", file.lastModified());
        return fileValues;
    }

    private ContentValues fileValues(File file) {
        return createFileValues(context, file);
    }

    /**
     * Uses the cached row id when the folder is known. Otherwise it creates the folder row, which
     * also adds it to dbEntries.
     */
    private long getOrCreateParentId(File parent, String folderPath) {
        if (dbEntries.containsKey(folderPath)) {
            return dbEntries.get(folderPath).getRowId();
        } else {
            return ContentUris.parseId(getOrCreateFolderUri(parent));
        }
    }

    private IKanaConverter createKanaConverter() {
        return KanaConverterUtil.createDefaultConverter(context);
    }

    /**
     * Inserts synchronously and flags changed content only when the provider returns a URI.
     */
    private Uri insertRow(Uri uri, ContentValues values) {
        Uri inserted = context.getContentResolver().insert(uri, values);
        if (inserted != null) {
            ScanState.getInstance().markContentChanged();
        }
        return inserted;
    }

    /**
     * Writes one member row per cue track, each copying the audio file's values and then
     * overriding the track-specific columns. Null audio values, meaning the audio is missing or
     * unreadable, produce no tracks.
     */
    private void insertCueTracks(File cueFile, long id, CueSheetParser cueSheet,
                                 ContentValues audioValues) {
        if (audioValues == null) {
            return;
        }

        // Track durations are computed from the whole audio file's duration before any track is
        // read.
        cueSheet.computeDurations(audioValues.getAsLong("duration"));
        // This is the cue sheet's folder, which becomes the parent of every track row.
        File audioFile = cueFile.getParentFile();
        long parentId = getOrCreateParentId(audioFile, audioFile.getPath());

        String album = cueSheet.getTitle();
        String albumArtist = cueSheet.getPerformer();

        KanaConverterUtil.ReadingInfo albumInfo = readingInfoFactory.createReadingInfo(album, false);
        String albumReading = albumInfo.collation;
        String albumIdx = albumInfo.index;
        KanaConverterUtil.ReadingInfo albumArtistInfo = readingInfoFactory.createReadingInfo(albumArtist, true);
        String albumArtistReading = albumArtistInfo.collation;
        String albumArtistIdx = albumArtistInfo.index;

        for (int i = 0; i < cueSheet.getTracks().size(); i++) {
            CueSheetParser.Track track = cueSheet.getTracks().get(i);
            String trackTitle = track.getTitle();
            // An untitled track gets a title built from a found string resource and its track
            // number. Otherwise its title stays empty.
            if (TextUtils.isEmpty(trackTitle)) {
                int resId = ResourceUtil.getStringId(context, "");
                if (resId != 0) {
                    trackTitle = String.format(context.getString(resId), track.getNumber());
                }
            }

            String trackArtist = track.getPerformer();

            KanaConverterUtil.ReadingInfo artistInfo = readingInfoFactory.createReadingInfo(trackArtist, true);
            String artistReading = artistInfo.collation;
            String artistIdx = artistInfo.index;

            // The track keeps the audio file's columns, such as storage, path and size, as its
            // starting values.
            ContentValues values = new ContentValues(audioValues);
            values.put("title", trackTitle);
            values.put("artist", trackArtist);
            values.put("duration", track.getDuration());
            values.put("start_time", track.getStartPosition());
            values.put("album", album);
            values.put("album_artist", albumArtist);
            values.put("cue_sheet_id", id);
            values.put("track_order", track.getNumber());
            if (!values.containsKey("date_added")) {
                values.put("date_added", System.currentTimeMillis());
            }
            values.put("parent", parentId);
            values.put("mime_type", MediaFile.getMimeType(cueSheet.getFileType()));
            values.put("artist_reading_collation", artistReading);
            values.put("artist_index", artistIdx);
            values.put("album_reading_collation", albumReading);
            values.put("album_index", albumIdx);
            values.put("album_artist_reading_collation", albumArtistReading);
            values.put("album_artist_index", albumArtistIdx);

            pendingOps.add(ContentProviderOperation.newInsert(PlayerMediaStore.Audio.Cue.Members.getMembersUri(id, false))
                    .withValues(values).build());
        }

        // A single flush sends all of this sheet's track inserts together.
        flushPendingOps();
    }

    /**
     * Builds audio rows on two worker threads while keeping the database writes and entry marking
     * on the submitting thread. It keeps its own operation list and applies it directly through
     * ContentResolver.applyBatch.
     */
    private static class ProcessAudioFileExecutor {

        final ThreadPoolExecutor executor;
        final ArrayList<Future<AudioFileTaskResult>> pendingTasks;
        final ArrayList<ContentProviderOperation> pendingOps;

        final Context context;
        final KanaConverterUtil.ReadingInfoFactory readingInfoFactory;
        final HashMap<String, ScanCommandHelper.DBEntry> dbEntries;
        final long scanDate;

        ProcessAudioFileExecutor(final Context context,
                                 final KanaConverterUtil.ReadingInfoFactory readingInfoFactory,
                                 final HashMap<String, ScanCommandHelper.DBEntry> dbEntries,
                                 final long scanDate) {
            // A fixed pool of two threads with an unbounded queue, so submissions are not rejected
            // while the pool is running.
            executor = new ThreadPoolExecutor(
                    2, 2, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ProcessAudioFileThreadFactory());
            pendingTasks = new ArrayList<>();
            pendingOps = new ArrayList<>();
            this.context = context;
            this.readingInfoFactory = readingInfoFactory;
            this.dbEntries = dbEntries;
            this.scanDate = scanDate;
        }

        private static class ProcessAudioFileThreadFactory implements ThreadFactory {

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r);
            }
        }

        /**
         * Result of one audio task. The operation is null for MAINTAIN and NO_MEDIA results.
         */
        static class AudioFileTaskResult {
            final File file;
            final OperationType type;
            final ContentProviderOperation operation;

            AudioFileTaskResult(File file, OperationType type,
                                ContentProviderOperation operation) {
                this.file = file;
                this.type = type;
                this.operation = operation;
            }
        }

        /**
         * Runs on a worker thread, using only its arguments and the reading factory. Unchanged
         * files return MAINTAIN without reading any metadata.
         */
        private AudioFileTaskResult buildTaskResult(boolean needsUpdate, File file,
                                                    long parentId, String path,
                                                    Uri malUri,
                                                    Long scanTime) {
            if (!needsUpdate) {
                return new AudioFileTaskResult(file, OperationType.MAINTAIN, null);
            }

            ScanCommandHelper.MediaMetadataBuilder builder = new ScanCommandHelper.MediaMetadataBuilder();
            builder.setReadingInfoFactory(readingInfoFactory);
            ContentValues values = builder.buildContentValues(file);
            // Unreadable metadata yields NO_MEDIA. An existing row is then left unmarked, so
            // deleteUnlinkedEntries removes it.
            if (values == null) {
                return new AudioFileTaskResult(file, OperationType.NO_MEDIA, null);
            }

            values.putAll(buildFileValues(context, file));
            values.put("parent", parentId);
            values.put("mime_type",
                    MediaFile.getMimeType(path));
            values.put("crossfade_fade_in_start_time", (Integer) null);
            values.put("crossfade_fade_out_end_time", (Integer) null);
            applyAdjustments(values);

            // A file that already has a row gets an update, with scan_date set only when scanTime
            // is non-null. A new file gets an insert carrying date_added and scan_date.
            if (malUri != null) {
                if (scanTime != null) {
                    values.put("scan_date", scanTime);
                }
                return new AudioFileTaskResult(file, OperationType.UPDATE, ContentProviderOperation
                        .newUpdate(malUri)
                        .withValues(values).build());
            } else {
                if (!values.containsKey("date_added")) {
                    values.put("date_added", System.currentTimeMillis());
                }
                values.put("scan_date", scanTime);
                return new AudioFileTaskResult(file, OperationType.INSERT, ContentProviderOperation
                        .newInsert(PlayerMediaStore.Audio.Media.getContentUri(false))
                        .withValues(values).build());
            }
        }

        /**
         * Sends the collected operations as one batch, but does nothing while interrupted or
         * empty.
         */
        void flush() {
            if (Thread.currentThread().isInterrupted() || pendingOps.isEmpty()) {
                return;
            }

            try {
                context.getContentResolver().applyBatch(
                        "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", pendingOps);
                ScanState.getInstance().markContentChanged();
            } catch (Exception e) {
                SpLog.error("ScanStorageCommand", "applyBatch failed", e);
            }
            // The list is cleared even after a failed batch, so those operations are dropped and
            // never retried.
            pendingOps.clear();
        }

        /**
         * Waits on each future in submission order. Every result other than NO_MEDIA, including
         * MAINTAIN, marks both the file's row and its parent folder's row, and non-null operations
         * are queued.
         */
        void collectResults() {
            for (Future<AudioFileTaskResult> task : pendingTasks) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                try {
                    AudioFileTaskResult r = task.get();
                    if (r.type != OperationType.NO_MEDIA) {
                        String filePath = r.file.getParent();
                        ScanCommandHelper.DBEntry parent = dbEntries.get(filePath);
                        if (parent != null) {
                            parent.setMarked(true);
                        }
                        String absolutePath = r.file.getPath();
                        ScanCommandHelper.DBEntry file = dbEntries.get(absolutePath);
                        if (file != null) {
                            file.setMarked(true);
                        }
                    }

                    if (r.operation != null) {
                        pendingOps.add(r.operation);
                    }
                } catch (ExecutionException e) {
                    SpLog.error("ScanStorageCommand", "audio file task execution failed.", e);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Futures are discarded even after an early break, so their results are never used.
            pendingTasks.clear();
        }

        /**
         * Stops accepting tasks, using shutdownNow when interrupted, then gathers the remaining
         * results and applies them.
         */
        void finish() {
            if (Thread.currentThread().isInterrupted()) {
                executor.shutdownNow();
            } else {
                executor.shutdown();
            }
            collectResults();
            flush();
        }

        /**
         * Reads dbEntries and the file's staleness on the calling thread. The worker lambda then
         * receives only values captured at submission.
         */
        void submitFile(final File file, final long parentId) {
            final String path = file.getPath();
            final ScanCommandHelper.DBEntry dbEntry = dbEntries.get(path);
            final boolean needsUpdate = checkNeedsUpdate(file, dbEntries);
            Long scanTime;
            Uri malUri;
            if (dbEntry != null) {
                malUri = dbEntry.uri;
                // For an existing row, scanTime is scanDate unless the stored date_modified is 0,
                // in which case it is null and the update leaves scan_date alone. A new file
                // always gets scanDate.
                scanTime = dbEntry.dateModified != 0 ? Long.valueOf(scanDate) : null;
            } else {
                scanTime = scanDate;
                malUri = null;
            }
            final Callable<AudioFileTaskResult> callable
                    = () -> buildTaskResult(
                                needsUpdate, file,
                                parentId, path, malUri,
                                scanTime);
            try {
                pendingTasks.add(executor.submit(callable));
            } catch (RuntimeException e) {
                SpLog.error("ScanStorageCommand", "submitting a task failed.", e);
            }

            // Every 60 tasks, flush() first applies the operations gathered in the previous round,
            // and only then does collectResults() gather this round's results. Each round's
            // operations therefore wait for the next batch or for finish().
            if (pendingTasks.size() >= 60) {
                flush();
                collectResults();
            }
        }
    }
}
