/*
 * A scan command that rewrites the stored collation keys once per platform SDK level. call()
 * compares the SDK level saved in private SharedPreferences with the running one. When they
 * differ, it walks the media rows and then the folder rows through the provider's collation-key
 * update URIs and sends the updates in batches. The new level is saved only if the run was not
 * interrupted, so an interrupted run repeats on the next call; failures are logged and posted to
 * ScanState.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;

class UpdateCollationKeyCommand extends ScanCommand<Void> {
    private static final String TAG = "UpdateCollationKeyCommand";
    private static final String preferencesName = "com.draratro.songpal.localplayer.mediadb.provider.UpdateCollationKeyCommand";

    private static final String[] mediaColumns = {"_id", "display_name",
            "title",
            "artist",
            "album",
            "album_artist",
            "genre",
            "composer"};
    private static final String[] folderColumns = {"_id", "display_name"};

    /**
     * Cleared at the end of call(), so each instance serves a single run.
     */
    private Context appContext;

    UpdateCollationKeyCommand(Context appContext) {
        super(1);
        this.appContext = appContext;
    }

    @Override
    public Void call() {
        try {
            SharedPreferences prefs = getPrefs(appContext);
            // The default 0 never equals a real SDK level, so the first run always performs the
            // update.
            int version = prefs.getInt("collation_key_version", 0);

            SpLog.debug(TAG, "current version = " + version);

            int sdk = Build.VERSION.SDK_INT;
            if (version != sdk) {
                SpLog.debug(TAG, "update to " + sdk);

                updateCollationKeys(PlayerMediaStore.Audio.Media.getCollationKeyUpdateUri(), mediaColumns);
                updateCollationKeys(PlayerMediaStore.Audio.Folders.getCollationKeyUpdateUri(), folderColumns);

                if (!Thread.currentThread().isInterrupted()) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("collation_key_version", sdk);
                    edit.apply();
                }
            }
        } catch (Exception e) {
            SpLog.error(TAG, "UpdateCollationKeyCommand failed", e);
            ScanState.getInstance().postError(e);
        }
        appContext = null;
        return null;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Computes the six collation columns from the row's own text columns and adds them to the same
     * values, which still hold the original columns, so both are written back together.
     */
    private void fillCollationKeys(ContentValues values) {
        String title = values.getAsString("title");
        String artist = values.getAsString("artist");
        String album = values.getAsString("album");
        String albumArtist = values.getAsString("album_artist");
        String genre = values.getAsString("genre");
        String composer = values.getAsString("composer");

        // set collation keys
        values.put("title_kana_order", PlayerMediaStore.Audio.collationKey(title));
        values.put("artist_reading_collation", PlayerMediaStore.Audio.buildCollationKey(artist, true));
        values.put("album_reading_collation", PlayerMediaStore.Audio.collationKey(album));
        values.put("album_artist_reading_collation", PlayerMediaStore.Audio.buildCollationKey(albumArtist, true));
        values.put("genre_reading_collation", PlayerMediaStore.Audio.collationKey(genre));
        values.put("composer_reading_collation", PlayerMediaStore.Audio.collationKey(composer));
    }

    private boolean applyOperations(ArrayList<ContentProviderOperation> operations) {
        // An empty list counts as success. On failure the list is left as it is, so those
        // operations are sent again with the next batch.
        if (operations.isEmpty()) {
            return true;
        }

        try {
            // The authority must match the provider that serves these URIs for the batch to be
            // applied.
            appContext.getContentResolver().applyBatch("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", operations);
            operations.clear();
            return true;
        } catch (Exception e) {
            SpLog.error(TAG, "applyBatch failed", e);
            return false;
        }
    }

    private void updateCollationKeys(Uri contentUri, String[] columns) {
        Cursor cursor = appContext.getContentResolver().query(contentUri, columns, null, null, null);

        if (cursor == null) {
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);

                // This is an identity comparison: only the media column array gets keys computed,
                // and folder rows are written back with just their queried values.
                if (columns == mediaColumns) {
                    fillCollationKeys(values);
                }

                // Both column arrays include _id, so each row updates itself by its own id.
                long id = values.getAsLong("_id");
                ContentProviderOperation op = ContentProviderOperation
                        .newUpdate(ContentUris.withAppendedId(contentUri, id))
                        .withValues(values).build();
                operations.add(op);
                // Every 25 rows go out as one batch followed by a 100 ms pause; for example, 60
                // rows are sent as 25 and 25, then the last 10 after the loop.
                if (operations.size() >= 25) {
                    applyOperations(operations);

                    // pause between batches
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                        // Restoring the interrupt flag makes the check at the top of the loop
                        // return on the next row, which skips any operations not yet sent.
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // Only a failure of this last send is thrown; call() catches it, so the SDK level is
            // not saved and the update runs again next time.
            if (!applyOperations(operations)) {
                throw new IllegalStateException("applyBatch failed");
            }
        } finally {
            cursor.close();
        }
    }
}
