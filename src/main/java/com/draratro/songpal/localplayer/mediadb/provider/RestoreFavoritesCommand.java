/*
 * Scan step with weight 5 that reloads favorite albums, then favorite playlists, from their
 * backups. Any exception is logged and posted to ScanState instead of being thrown, and the stored
 * Context is cleared after the run.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;

import com.draratro.songpal.util.SpLog;

class RestoreFavoritesCommand extends ScanCommand<Void> {

    private static final String TAG = "RestoreFavoritesCommand";
    private Context context;

    RestoreFavoritesCommand(Context context) {
        super(5);
        this.context = context;
    }

    @Override
    public Void call() {
        try {
            PlayerMediaStore.loadFavoriteAlbumsFromBackup(context);
            PlayerMediaStore.loadFavoritePlaylistsFromBackup(context);

        } catch (Exception e) {
            SpLog.debug(TAG, "RestoreFavoritesCommand failed", e);
            ScanState.getInstance().postError(e);
        }

        // Free the Context for garbage collection.
        context = null;

        return null;
    }
}
