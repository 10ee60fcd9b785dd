/*
 * Stores playlists and their ordered members in the "playlists" and "playlist_members" tables of
 * BackupMetadataDb, with an M3U variant that mirrors each playlist into an .m3u8 file on shared
 * storage. Static factories create and save a new row, or load one by id, by storage path or by
 * type, and load swaps in the M3U subclass when the stored type code is M3U. Member edits go
 * through insertMembers, setMembers and deleteMemberRows, which key rows by playlist id, storage
 * UUID and relative path and order them by play_order. The M3U subclass keeps only members under
 * the Music directory and wraps each edit in an outer transaction. It then rewrites the file from
 * the member rows and reports the change to the media store, and a failed file step leaves the
 * transaction unmarked so its row changes roll back. An entity needs save or a load to set its id
 * before member calls refer to the right rows.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.util.Pair;

import com.draratro.songpal.localplayer.util.FileUtil;
import com.draratro.songpal.util.SpLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

class PlaylistEntity {
    /**
     * Callback for forEachMember; returning false stops the walk and makes forEachMember return
     * false. playOrder is a 0-based position counter, not the stored play_order value.
     */
    interface ActionOnMember {
        boolean onMember(final long mediaId, final int playOrder, final String storageUuid, final String relativePath);
    }

    /**
     * Callback for forEachPlaylist, called once per row with its id and the type decoded from the
     * stored code, which is null for an unknown code.
     */
    interface ActionOnPlaylist {
        void onPlaylist(final long playlistId, final PlaylistType type);
    }

    private final Context context;
    /**
     * -1 means no row yet: save inserts and stores the new row id here, later saves update that
     * row, and every member query filters by this id.
     */
    private long playlistId = -1;
    private PlaylistType type;
    private String name;
    private long dateAdded = 0;
    private long dateModified = 0;
    /**
     * storageUuid and relativePath locate the playlist file for M3U playlists; the user and
     * favorite factories leave both null.
     */
    private String storageUuid;
    private String relativePath;

    /**
     * Variant whose members are mirrored into an .m3u8 file; each member change runs in a
     * transaction that is committed only after the file has been rewritten from the database.
     */
    private static class M3uPlaylistEntity extends PlaylistEntity {

        private final Context context;

        M3uPlaylistEntity(Context context) {
            super(context);
            this.context = context;
        }

        M3uPlaylistEntity(Context context, PlaylistType type, String name, String storageUuid, String relativePath) {
            super(context, type, name, storageUuid, relativePath);
            this.context = context;
        }

        /**
         * Body run by runInTransaction; returning false leaves the transaction unmarked so its
         * writes roll back.
         */
        private interface UpdateDB {
            boolean perform();
        }

        static boolean deleteM3uFile(Context context, String storageUuid, String relativePath) {
            return removeFile(context, storageUuid, relativePath);
        }
        
        /**
         * Makes the file on disk match the entity: an existing file whose base name differs from
         * the playlist name is renamed, and a missing file is created empty and reported to the
         * media store. Returns false on an I/O error or a failed rename.
         */
        private boolean syncFile() {
            String musicLibraryPath = StorageInfo.getInstance(context).getPathByUuid(getStorageUuid());
            File file = FileUtil.toFile(musicLibraryPath + File.separator + getRelativePath());

            try {
                if (file.exists()) {
                    String newFileName = MediaFile.getBaseName(file.getPath());
                    if (!newFileName.equals(getName())) {
                        return renameM3uFile(file, musicLibraryPath);
                    }
                } else {
                    // Missing parent folders are created first; if that fails no file is made and
                    // save stops before writing the row. If createNewFile returns false, the
                    // method still reports success without a scan.
                    if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) return false;
                    if (file.createNewFile()) {
                        M3uPlaylistEntity.scanMedia(context, file, null);
                    }
                }

                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * A file that is already gone counts as success, and the scan still runs so the media
         * store drops its entry for that path.
         */
        private static boolean removeFile(Context context, String storageUuid, String relativePath) {
            String musicLibraryPath = StorageInfo.getInstance(context).getPathByUuid(storageUuid);
            File file = FileUtil.resolveFile(context, musicLibraryPath + File.separator + relativePath);
            if (file.exists()) {
                if (!file.delete()) return false;
            }
            M3uPlaylistEntity.scanMedia(context, null, file);
            return true;
        }

        /**
         * Keeps only entries whose folder lies inside "<library>/Music/" of this playlist's
         * storage. For example, "Music/Rock/a.mp3" has parent ".../Music/Rock/" and is kept, while
         * "Download/a.mp3" is dropped. Each entry's own storage UUID is resolved separately, so
         * the UUID must map to the same library root for the entry to match.
         */
        private Members filterMembers(Members members) {
            String musicLibraryPath = StorageInfo.getInstance(context).getPathByUuid(getStorageUuid());
            File f = new File(musicLibraryPath, Environment.DIRECTORY_MUSIC); // /sdcard/path/Music
            String musicDirPath = f.getAbsolutePath() + File.separator; // /sdcard/path/Music + separator
            final List<Pair<String, String>> filtered = new ArrayList<>();
            int c = members.size();
            for (int i = 0; i < c; i++) {
                Pair<String, String> entry = members.getEntry(i);
                String storageidPath = StorageInfo.getInstance(context).getPathByUuid(entry.first);
                File playlistEntryFile = FileUtil.toFile(storageidPath + File.separator + entry.second);
                // The trailing separator on both sides keeps a sibling such as ".../MusicBox/"
                // from matching the ".../Music/" prefix.
                String playlistEntryDirName = playlistEntryFile.getParent() + File.separator; // /sdcard/path/xxx/yy/ + separator
                if (playlistEntryDirName.startsWith(musicDirPath)) {
                    filtered.add(entry);
                }
            }

            // Returns a view over the copied list, so later changes to the input Members do not
            // alter it.
            return new Members() {
                @Override
                int size() {
                    return filtered.size();
                }
                @Override
                Pair<String, String> getEntry(int i) {
                    return filtered.get(i);
                }
            };
        }

        /**
         * Renames the file to "<name>.m3u8" in the same folder. For example, "/lib/Music/Old.m3u8"
         * with name "New" cuts after the last '/' and gives "/lib/Music/New.m3u8". The stored
         * relative path is then updated in memory only; callers persist it.
         */
        private boolean renameM3uFile(File file, String musicLibraryPath) {
            int from = file.getPath().lastIndexOf('/');
            if (from >= 0) {
                from += 1;
            }
            String newPath = file.getPath().substring(0, from) + getName() + ".m3u8";
            File newFile = FileUtil.toFile(newPath);
            // An existing file at the target path is never overwritten; the call reports failure
            // instead.
            if (newFile.exists()) {
                return false;
            }

            if (file.renameTo(newFile)) {
                // Strips the library root and its separator: with root "/lib",
                // "/lib/Music/New.m3u8" becomes "Music/New.m3u8".
                String newRelativePath = newPath.substring((musicLibraryPath + File.separator).length());
                setRelativePath(newRelativePath);
                // Reports the new path as added and the old one as removed to the media store.
                M3uPlaylistEntity.scanMedia(context, newFile, file);
                return true;
            } else {
                SpLog.warn("PlaylistEntity", "rename failed");
                return false;
            }
        }

        /**
         * Rewrites the playlist file from the member rows; must run inside the caller's
         * transaction on db. A rename first brings the file name in line with the playlist name,
         * and its new path is written to the playlist row.
         */
        private boolean syncPlaylistFile(SQLiteDatabase db) {
            String musicLibraryPath = StorageInfo.getInstance(context).getPathByUuid(getStorageUuid());
            File file = FileUtil.toFile(musicLibraryPath + File.separator + getRelativePath());

            if (file.exists()) {
                if (MediaFile.isPlaylistFile(file.toString())) {
                    if (!renameM3uFile(file, musicLibraryPath)) {
                        return false;
                    }

                    // Expect to call on transaction
                    ContentValues values = new ContentValues();
                    values.put("relative_path", getRelativePath());
                    // The row update joins the caller's transaction, so it rolls back with the
                    // member changes if a later step fails.
                    db.update("playlists", values, "_id = " + getId(), null);
                }
            }
            // Reads members through the same db handle, so rows changed earlier in the open
            // transaction are already visible here, in play_order.
            Cursor cursor = queryMembers(db);
            if (cursor == null) return false;

            ArrayList<String> mediaList = new ArrayList<>();
            try {
                final int PATH = cursor.getColumnIndex("relative_path");
                for (int i = 0; i < cursor.getCount(); i++) {
                    // A failed move aborts the sync before anything is written to the file.
                    if (!cursor.moveToPosition(i)) return false;

                    String relativePath = cursor.getString(PATH);
                    mediaList.add(relativePath);
                }
            } finally {
                cursor.close();
            }

            // Write playlist file
            String playlistPath = StorageInfo.getInstance(context).getPathByUuid(getStorageUuid()) + File.separator
                    + getRelativePath();
            return writeM3u(context, FileUtil.toFile(playlistPath), mediaList);
        }

        /**
         * Relative prefix "Music/" that stored member paths must start with to appear in the
         * written file.
         */
        private static final String musicDirectory = Environment.DIRECTORY_MUSIC + File.separator;

        /**
         * Tells the media store about a removed and/or added file. From Android Q on, the paths
         * are rescanned. Before Q, the playlist rows in MediaStore are edited directly: the row
         * matching deleteFile's path is deleted and a new row with insertFile's name and path is
         * inserted.
         */
        private static void scanMedia(Context context, File insertFile, File deleteFile) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (deleteFile != null)
                    MediaScannerConnection.scanFile(context, new String[]{deleteFile.getAbsolutePath()}, null, null);
                // When both arguments are the same file, the single scan above already refreshes
                // it.
                if (insertFile != null && !insertFile.equals(deleteFile)) {
                    MediaScannerConnection.scanFile(context, new String[]{insertFile.getAbsolutePath()}, null, null);
                }
            } else {
                final ContentResolver cr = context.getContentResolver();
                if (deleteFile != null) {
                    cr.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.DATA + " = ?",
                            new String[]{deleteFile.getAbsolutePath()});
                }
                if (insertFile != null) {
                    ContentValues values = new ContentValues();
                    values.put("name", insertFile.getName());
                    values.put(MediaStore.Audio.Playlists.DATA, insertFile.getAbsolutePath());

                    cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                }
            }
        }

        /**
         * Writes an extended M3U file in UTF-8: a "#EXTM3U" header, then for each member under
         * "Music/" an empty "#EXTINF:," line and its path relative to the Music folder. Members
         * outside Music are skipped, and a null or empty list yields a header-only file.
         */
        public static boolean writeM3u(Context context, File newFile, List<String> mediaList) {
            FileOutputStream os = null;
            OutputStreamWriter ow = null;
            BufferedWriter writer = null;

            try {
                // The result is ignored: an existing file is truncated by the stream opened next.
                newFile.createNewFile();
                os = new FileOutputStream(newFile);
                ow = new OutputStreamWriter(os, "UTF-8");
                writer = new BufferedWriter(ow);
                writer.write("#EXTM3U");
                writer.newLine();
                if (mediaList != null && mediaList.size() > 0) {
                    for (String mediaPath : mediaList) {
                        if (mediaPath.startsWith(musicDirectory)) {
                            writer.write("#EXTINF:,");
                            writer.newLine();
                            // Path relative to the Music directory
                            String slashMediaPath = FileUtil.toFile(File.separator + mediaPath).toString();
                            writer.write(slashMediaPath.substring(musicDirectory.length() + 1));
                            writer.newLine();
                        }
                    }
                }
                writer.flush();
                // Same file passed as insert and delete: from Q on, one scan refreshes it; before
                // Q, its MediaStore row is deleted and inserted again.
                scanMedia(context, newFile, newFile);
            } catch (IOException e) {
                SpLog.error("PlaylistEntity", "writeAppLocalStorageId failed", e);
                return false;
            } finally {
                try {
                    if (writer != null) {
                        // Closing the outermost wrapper that was opened also closes the streams it
                        // wraps.
                        writer.close();
                    } else if (ow != null) {
                        ow.close();
                    } else if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    // Close failures are ignored
                }
            }

            return true;
        }

        @Override
        boolean save() {
            // The file is created or renamed first, and the row is written only if that succeeds,
            // so newM3u returns null when the file cannot be made.
            return syncFile() && super.save();
        }

        @Override
        boolean setMembers(Members members, boolean needUpdate) {
            // Entries outside the Music folder are dropped before any row is written; without
            // needUpdate, rows are replaced and the file is left as it is.
            final Members filtered = filterMembers(members);
            if (!needUpdate) {
                return super.setMembers(filtered, false);
            }

            // Perform update an insert all in transaction.
            return runInTransaction(new UpdateDB() {
                @Override
                public boolean perform() {
                    return M3uPlaylistEntity.super.setMembers(filtered, true);
                }
            });
        }

        @Override
        int deleteMembers(Members members) {
            return deleteMembersAndSync(members, true);
        }

        /**
         * Deletes matching member rows and, when needSync is set, rewrites the file in the same
         * transaction. Returns the number of rows deleted, or 0 if nothing matched, the sync
         * failed or an exception was thrown; in those cases the transaction is left unmarked.
         */
        int deleteMembersAndSync(Members members, boolean needSync) {
            SQLiteDatabase db = BackupMetadataDb.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            try {
                int num = deleteMemberRows(db, members);
                // Nothing matched: returns 0 without touching the file.
                if (num == 0) return 0;
                if (needSync) {
                    if (!syncPlaylistFile(db)) {
                        return 0;
                    }
                }
                db.setTransactionSuccessful();
                return num;
            } catch (Exception e) {
                return 0;
            } finally {
                db.endTransaction();
            }
        }

        @Override
        int removeMembers(Members members) {
            // Removes rows but leaves the .m3u8 file as it is.
            return deleteMembersAndSync(members, false);
        }

        @Override
        boolean addMembers(Members members) {
            // Added members are filtered like setMembers, then appended after the current highest
            // play_order and written to the file.
            final Members filtered = filterMembers(members);
            // Perform update an insert all in transaction.
            return runInTransaction(new UpdateDB() {
                @Override
                public boolean perform() {
                    return M3uPlaylistEntity.super.addMembers(filtered);
                }
            });
        }

        /**
         * Runs action and then syncPlaylistFile inside one transaction. The transaction is marked
         * successful only when both return true; any exception or false result rolls back the row
         * changes and yields false.
         */
        private boolean runInTransaction(UpdateDB action) {
            SQLiteDatabase db = BackupMetadataDb.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            try {
                if (!action.perform()) {
                    return false;
                }
                if (!syncPlaylistFile(db)) return false;
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                db.endTransaction();
            }
        }

        @Override
        boolean deletePlaylist(Context context) {
            // Deletes the row, then the file. If the base class uses this same database, the row
            // delete joins this transaction and is undone when the location is unknown or the file
            // cannot be removed.
            SQLiteDatabase db = BackupMetadataDb.getInstance(this.context).getWritableDatabase();
            db.beginTransaction();
            try {
                if (!super.deletePlaylist(context)) {
                    return false;
                }

                // Without a stored location there is no file to remove, so the delete counts as
                // failed and the row delete is not committed.
                if (getStorageUuid() == null || getRelativePath() == null) {
                    return false;
                }

                if (!M3uPlaylistEntity.removeFile(this.context, getStorageUuid(), getRelativePath())) {
                    return false;
                }

                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                SpLog.error("PlaylistEntity", "deletePlaylistEntity failed", e);
                return false;
            } finally {
                db.endTransaction();
            }
        }
    }

    private PlaylistEntity(Context context) {
        this.context = context;
    }

    private PlaylistEntity(Context context, PlaylistType type, String name,
                           String storageUuid, String relativePath) {
        this.context = context;
        this.type = type;
        this.name = name;
        this.storageUuid = storageUuid;
        this.relativePath = relativePath;
    }

    /**
     * Inserts a favorite row with no name or file location; returns null if the insert fails.
     */
    static PlaylistEntity newFavorite(Context context) {
        return create(context, PlaylistType.FAVORITE, null, null, null);
    }

    /**
     * Creates the .m3u8 file (or renames an existing one to match name) before inserting the row;
     * returns null if either step fails.
     */
    static PlaylistEntity newM3u(Context context, String name,
                                     String storageUuid, String relativePath) {
        M3uPlaylistEntity entity = new M3uPlaylistEntity(context, PlaylistType.M3U, name, storageUuid, relativePath);
        if (entity.save()) {
            return entity;
        }
        return null;
    }

    /**
     * Builds a base (non-M3U) entity and saves it, so the returned entity already has its row id.
     */
    private static PlaylistEntity create(Context context, PlaylistType type, String name,
                                           String storageUuid, String relativePath) {
        PlaylistEntity entity = new PlaylistEntity(context, type, name, storageUuid, relativePath);
        if (entity.save()) {
            return entity;
        }
        return null;
    }

    static PlaylistEntity newUser(Context context, String name) {
        return create(context, PlaylistType.USER, name, null, null);
    }

    /**
     * Deletes the file of every M3U playlist, then all M3U playlist rows.
     */
    static void removeM3uPlaylists(Context context) {
        String[] projection = new String[] {
                "storage_uuid",
                "relative_path",
        };
        String selection = "type=" + PlaylistType.codeOf(PlaylistType.M3U);
        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getWritableDatabase();
        Cursor cursor = db.query("playlists", projection, selection, null, null, null, null);
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                // The result is ignored, so rows are deleted even when a file could not be
                // removed.
                M3uPlaylistEntity.deleteM3uFile(context, cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        db.delete("playlists", selection, null);
    }

    /**
     * Deletes only the playlist rows of type USER; their member rows are not touched here.
     */
    static void deleteUserPlaylists(Context context) {
        String selection = "type=" + PlaylistType.codeOf(PlaylistType.USER);
        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getWritableDatabase();
        db.delete("playlists", selection, null);
    }

    /**
     * Calls action once per playlist row of any type. An exception from the query loop or the
     * action is logged and ends the walk early.
     */
    static void forEachPlaylist(Context context, ActionOnPlaylist action) {
        String[] projection = new String[] {
                "_id",
                "type",
        };

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("playlists");

        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getReadableDatabase();
        Cursor cursor = builder.query(db, projection, null, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                PlaylistType type = PlaylistType.fromCode(cursor.getInt(1));
                action.onPlaylist(id, type);
            }
        } catch (Exception e) {
            SpLog.error("PlaylistEntity", "doActionOnPlaylists failed", e);
        } finally {
            cursor.close();
        }
    }

    static PlaylistEntity loadFavorite(Context context) {
        String selection = "type=" + PlaylistType.codeOf(PlaylistType.FAVORITE);
        return load(context, selection, null /*args*/);
    }

    static PlaylistEntity loadByPath(Context context, String uuid, String path) {
        // The parentheses are split so that wrapping in "(" and ")" gives "(storage_uuid=?) AND
        // (relative_path=?)", bound to uuid and path.
        String selection = "storage_uuid=?) AND (relative_path=?";
        return load(context, "(" +  selection + ")", new String[]{uuid, path} /*args*/);
    }

    /**
     * Returns the highest play_order stored for this playlist, or 0 when no row can be read. MAX
     * returns one row even for an empty playlist, so moveToFirst succeeds.
     */
    private int maxPlayOrder(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT MAX(play_order)"
                + " FROM playlist_members"
                + " WHERE playlist_id=" + playlistId, null);
        if (cursor == null) return 0;
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * Counts every playlist row, whatever its type.
     */
    static int countPlaylists(Context context) {
        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("playlists",
                new String[] { "_id" }, null, null, null, null, null);
        if (cursor == null) return 0;
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    static PlaylistEntity loadById(Context context, long id) {
        String selection = "_id=" + id;
        return load(context, selection, null /*args*/);
    }

    /**
     * Loads the first row matching selection. The base entity is read first to learn the type; for
     * an M3U row the same query is run again into an M3uPlaylistEntity so the file-syncing
     * overrides apply. Returns null when no row matches or loading fails.
     */
    private static PlaylistEntity load(Context context, String selection, String[] selectionArg) {
        PlaylistEntity playlistEntity = new PlaylistEntity(context);
        if (!playlistEntity.loadMetadata(selection, selectionArg)) {
            return null;
        }

        if (playlistEntity.getType() == PlaylistType.M3U) {
            PlaylistEntity m3uPlaylistEntity = new M3uPlaylistEntity(context);
            if (!m3uPlaylistEntity.loadMetadata(selection, selectionArg)) {
                return null;
            }
            return m3uPlaylistEntity;
        }

        return playlistEntity;
    }

    String getRelativePath() {
        return relativePath;
    }

    String getStorageUuid() {
        return storageUuid;
    }

    /**
     * Writes all metadata fields to the playlists table. Inserts when there is no row yet and
     * keeps the new id; otherwise updates the row with this id. Returns false when nothing was
     * written or an exception was caught.
     */
    boolean save() {
        ContentValues values = new ContentValues();
        values.put("type", PlaylistType.codeOf(type));
        values.put("name", name);
        values.put("date_added", dateAdded);
        values.put("date_modified", dateModified);
        values.put("storage_uuid", storageUuid);
        values.put("relative_path", relativePath);

        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getWritableDatabase();

        try {
            if (playlistId == -1) {
                // insert returns -1 on failure, which leaves the entity unsaved so a later save
                // retries the insert.
                playlistId = db.insert("playlists",  null /*nullColumnHack*/, values);
                return playlistId != -1;
            } else {
                int affectedRows = db.update(
                        "playlists",
                        values,
                        "_id = " + playlistId,
                        null);
                return affectedRows > 0;
            }
        } catch (Exception e) {
            SpLog.error("PlaylistEntity", "saveMetadata filed", e);
            return false;
        }
    }

    void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * Replaces the whole member list in one transaction: all of this playlist's rows are deleted,
     * then members are appended from play_order 1. A null members leaves the playlist empty; a
     * failed insert rolls back the delete too.
     */
    boolean setMembers(Members members, boolean removeBeforeAdd) {
        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("playlist_members",
                    "playlist_id = " + playlistId,
                    null /*whereArgs*/);

            if (members == null) {
                db.setTransactionSuccessful();
                return true;
            }

            if (!insertMembers(db, false /*insertAtHead*/, members)) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            SpLog.error("PlaylistEntity", "setMembers filed", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    void setName(String name) {
        this.name = name;
    }

    void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    /**
     * Appends members after the current highest play_order; insertMembers opens its own
     * transaction, which nests inside a caller's when one is open.
     */
    boolean addMembers(Members members) {
        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getWritableDatabase();
        return insertMembers(db, false /*insertAtHead*/, members);
    }

    /**
     * Inserts members in one transaction, either appended after the highest play_order or at the
     * head. Returns false and rolls back if any insert fails or an exception is thrown.
     */
    private boolean insertMembers(SQLiteDatabase db, boolean insertAtHead, Members members) {
        db.beginTransaction();
        try {
            // For favorites, rows of the same items are removed first so a re-added item moves to
            // the end instead of appearing twice.
            if (type == PlaylistType.FAVORITE) {
                deleteMemberRows(db, members);
            }
            int count = members.size();
            // Appending after max order 4 with 3 members gives orders 5, 6 and 7; at the head they
            // get 0, 1 and 2 after existing rows shift up by 3.
            int maxOrder = insertAtHead ? 0 : maxPlayOrder(db) + 1;

            if (insertAtHead) {
                // Shift existing members back to make room at the head
                db.execSQL("UPDATE playlist_members"
                        + " SET play_order = play_order + " + count
                        + " WHERE playlist_id = " + playlistId);
            }

            for (int i = 0; i < count; i++) {
                Pair<String, String> entry = members.getEntry(i);
                // Incomplete entries are skipped but still use their slot, so for example the
                // order numbers 5 and 7 can remain with no 6 between them.
                if (entry == null || entry.first == null || entry.second == null) {
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put("playlist_id", playlistId);
                values.put("play_order", maxOrder + i);
                values.put("storage_uuid", entry.first);
                values.put("relative_path", entry.second);

                long rowId = db.insert("playlist_members",  null /*nullColumnHack*/, values);
                if (rowId == -1) {
                    return false;
                }
            }

            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            SpLog.error("PlaylistEntity", "insertMembers failed", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @SuppressLint("Range")
    private boolean loadMetadata(String selection, String[] selectionArg) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("playlists");

        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getReadableDatabase();
        Cursor cursor = builder.query(db, null /*projection*/, selection, selectionArg, null, null, null);
        if (cursor == null) return false;
        try {
            if (!cursor.moveToFirst()) return false;

            playlistId = cursor.getLong(cursor.getColumnIndex("_id"));
            type = PlaylistType.fromCode(cursor.getInt(cursor.getColumnIndex("type")));
            name = cursor.getString(cursor.getColumnIndex("name"));
            dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
            dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
            storageUuid = cursor.getString(cursor.getColumnIndex("storage_uuid"));
            relativePath = cursor.getString(cursor.getColumnIndex("relative_path"));
            return true;
        } catch (Exception e) {
            SpLog.error("PlaylistEntity", "loadMetadata filed", e);
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns all member rows of this playlist, every column, sorted by play_order ascending; the
     * caller must close the cursor.
     */
    Cursor queryMembers(SQLiteDatabase db) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("playlist_members");
        String selection = "playlist_id=" + playlistId;
        return builder.query(
                db,
                null /*projection*/,
                selection,
                null,
                null,
                null,
                "play_order");
    }

    /**
     * Deletes only the playlist row and reports true whatever the delete count; member rows and
     * files are left to callers and overrides.
     */
    boolean deletePlaylist(Context context) {
        String selection = "_id = " + playlistId;
        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getWritableDatabase();
        db.delete("playlists", selection, null /*args*/);
        return true;
    }

    /**
     * Deletes, for each (storage UUID, relative path) pair, every matching member row of this
     * playlist, and returns the total count, so a duplicated member counts once per row. Runs in
     * the caller's transaction if one is open.
     */
    int deleteMemberRows(SQLiteDatabase db, Members members) {
        int c = members.size();
        int deletedRows = 0;
        String selection = "playlist_id = " + playlistId
                + " AND storage_uuid = ?"
                + " AND relative_path = ?";
        for (int i = 0; i < c; i++) {
            Pair<String, String> entry = members.getEntry(i);
            int rows = db.delete("playlist_members",
                    selection,
                    new String[]{entry.first, entry.second}
            );
            deletedRows += rows;
        }
        return deletedRows;
    }

    /**
     * Runs deleteMemberRows in its own transaction; returns the number of rows deleted, or 0 after
     * a logged exception.
     */
    int deleteMembers(Members members) {
        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            int deletedRows = deleteMemberRows(db, members);
            db.setTransactionSuccessful();
            return deletedRows;
        } catch (Exception e) {
            SpLog.error("PlaylistEntity", "deleteMembers filed", e);
            return 0;
        } finally {
            db.endTransaction();
        }
    }

    int removeMembers(Members members) {
        return deleteMembers(members);
    }

    @SuppressLint("Range")
    boolean forEachMember(ActionOnMember action) {
        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getReadableDatabase();
        Cursor cursor = queryMembers(db);
        if (cursor == null) return false;
        try {
            int order = 0;
            while (cursor.moveToNext()) {
                long mediaId = cursor.getLong(cursor.getColumnIndex("_id"));
                String mediaUuid = cursor.getString(cursor.getColumnIndex("storage_uuid"));
                String mediaPath = cursor.getString(cursor.getColumnIndex("relative_path"));

                if (!action.onMember(mediaId, order++, mediaUuid, mediaPath)) {
                    return false;
                }
            }
            return true;
        } finally {
            cursor.close();
        }
    }

    long getDateAdded() {
        return dateAdded;
    }
    long getDateModified() {
        return dateModified;
    }
    long getId() {
        return playlistId;
    }

    String getName() {
        return name;
    }

    /**
     * Counts member rows of this playlist; returns 0 when the query yields no cursor.
     */
    int getMemberCount() {
        SQLiteDatabase db = BackupMetadataDb.getInstance(context).getReadableDatabase();
        Cursor cursor = queryMembers(db);
        if (cursor == null) return 0;
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * List of members where each entry's first is a storage UUID and second is a path relative to
     * that storage; entries are read by index from 0 to size() - 1.
     */
    abstract static class Members {
        abstract int size();
        abstract Pair<String, String> getEntry(int i);
    }

    /**
     * Playlist kinds and the integer codes stored in the "type" column.
     */
    enum PlaylistType {
        USER(1),
        FAVORITE(2),
        M3U(3);

        private int code;
        PlaylistType(int c) {
            code = c;
        }
        static int codeOf(PlaylistType type) {
            return type.code;
        }
        /**
         * Returns the type stored under val, or null when no type uses that code.
         */
        public static PlaylistType fromCode(int val) {
            for (PlaylistType r: PlaylistType.values()) {
                if (r.code == val) {
                    return r;
                }
            }
            return null;
        }
    }

    PlaylistType getType() {
        return type;
    }
}
