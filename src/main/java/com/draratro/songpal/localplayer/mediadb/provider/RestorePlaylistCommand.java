/*
 * Restores playlists from their backups during a scan, then makes backups for playlists that lack
 * one. call counts playlists and captures the mounted storage uuids. It splits the playlist rows
 * into a map keyed by backup_id and a list of rows without one. It then walks every playlist,
 * loading each backup and reporting progress. Finally it backs up whatever is left in the map,
 * plus the new rows. The map is shared state: restorePlaylist removes the entry for each visited
 * id, so only unvisited entries remain for createMissingBackups.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class RestorePlaylistCommand extends ScanCommand<Void> {

    private static final String TAG = "RestorePlaylistCommand";

    private Context context;
    private IKanaConverter kanaConverter;
    private List<String> storageUuids = new ArrayList<>();
    /**
     * Keys are backup_id values and values are the playlist row _id. Entries still present after
     * the walk are treated as playlists whose backup was lost.
     */
    private HashMap<Long, Long> backupToPlaylistIdMap = new HashMap<>();
    /**
     * Rows whose backup_id is NULL.
     */
    private ArrayList<Long> newPlaylistIds = new ArrayList<>();
    private int totalCount = 0;
    private int processedCount = 0;

    RestorePlaylistCommand(Context context) {
        this(context, null);
    }

    RestorePlaylistCommand(Context context, String loadingStr) {
        super(loadingStr, 10);
        this.context = context;
    }

    /**
     * Fills the map and list from one pass over the playlist rows. A read failure is logged and
     * leaves them partly filled.
     */
    private void loadExpectedBackupIds(Uri uri) {
        String[] columns = {"_id", "backup_id"};
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(1)) {
                        backupToPlaylistIdMap.put(cursor.getLong(1), cursor.getLong(0));
                    } else {
                        newPlaylistIds.add(cursor.getLong(0));
                    }
                }
            } catch (Exception e) {
                SpLog.error(TAG, "initExpectedEntityIdMap failed");
            } finally {
                cursor.close();
            }
        }
    }

    /*
     * Recreate lost backups.
     */
    private void createMissingBackups() {
        // Playlists whose backups were not found
        for (Long playlistId : backupToPlaylistIdMap.values()) {
            // Values, not keys, are passed here, because createBackupPlaylist takes the playlist
            // row _id.
            SpLog.debug(TAG, "recreate a lost backup of Playlist (Id = " + playlistId + ")");
            PlayerMediaStore.createBackupPlaylist(context, playlistId);
        }

        // Newly found playlists
        for (Long playlistId : newPlaylistIds) {
            SpLog.debug(TAG, "create a new backup of Playlist (Id = " + playlistId + ")");
            PlayerMediaStore.createBackupPlaylist(context, playlistId);
        }

        // A Favorites backup is created only when loadFavorite finds none.
        if (PlaylistEntity.loadFavorite(context) == null) {
            SpLog.debug(TAG, "create a backup of Favorites");
            PlayerMediaStore.createBackupFavorites(context);
        }
    }

    /*
     * Check the mount status of M3U playlists, then load a playlist from its backup.
     */
    private void restorePlaylist(long playlistId, PlaylistEntity.PlaylistType type) {
        // Removal happens before any checks, so a visited id counts as found even when the M3U
        // check returns early or loading fails.
        try {
            // the backup of this playlist was found
            backupToPlaylistIdMap.remove(playlistId);

            // An M3U playlist is skipped when its row is gone, or when its storage uuid is null or
            // absent from the mounted list captured at the start of call.
            if (type == PlaylistEntity.PlaylistType.M3U) {
                // check the storage mount status
                PlaylistEntity playlist = PlaylistEntity.loadById(context, playlistId);
                if (playlist == null) {
                    return;
                }
                String uuid = playlist.getStorageUuid();
                if (uuid == null || !storageUuids.contains(uuid)) {
                    return;
                }
            }

            SpLog.debug(TAG, "load a backup playlist (Id = " + playlistId + ")");
            PlayerMediaStore.loadBackupPlaylist(context, playlistId);
        } catch (MediaDbCorruptException | MediaDbDiskIOException e) {
            // database failures are passed on to the caller
            throw e;
        } catch (Exception e) {
            // Other failures are only logged, so one bad playlist does not stop the walk.
            SpLog.debug(TAG, "restorePlaylist failed", e);
        }
    }

    /**
     * Example: with totalCount 8, the third call reports 3*100/8 = 37. When totalCount is 0, it
     * reports 100.
     */
    private void updateProgress() {
        processedCount++;
        if (totalCount > 0) {
            int progress = processedCount * 100 / totalCount;
            reportProgress(progress);
        } else {
            reportProgress(100);
        }
    }

    @Override
    public Void call() {

        try {
            // Counted before the walk so updateProgress has a denominator.
            totalCount = PlaylistEntity.countPlaylists(context);
            storageUuids = StorageInfo.getInstance(context).getMountedUuids();

            // load the expected ids of backup playlists
            loadExpectedBackupIds(PlayerMediaStore.Audio.Playlists.getUri(false));

            // The converter stays acquired for the whole walk and is released in finally, even
            // after a failure.
            kanaConverter = KanaConverterUtil.createConverter(context, false);
            kanaConverter.acquire();

            // restore all playlists
            PlaylistEntity.forEachPlaylist(context, new PlaylistEntity.ActionOnPlaylist() {
                @Override
                public void onPlaylist(long id, PlaylistEntity.PlaylistType type) {
                    restorePlaylist(id, type);
                    updateProgress();
                }
            });

            // Shares the try with the walk, so it runs only if every earlier step completed
            // without throwing.
            createMissingBackups();

        } catch (Exception e) {
            SpLog.debug(TAG, "RestorePlaylistCommand failed", e);
            ScanState.getInstance().postError(e);
        } finally {
            // The null check covers failures that happen before the converter is created.
            if (kanaConverter != null) {
                kanaConverter.release();
            }
        }

        // Free the Context for garbage collection.
        context = null;

        return null;
    }

    @Override
    public String toString() {
        return "RestorePlaylistCommand []";
    }
}
