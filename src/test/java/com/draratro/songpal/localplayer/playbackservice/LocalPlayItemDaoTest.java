/*
 * Inserts one fully tagged FLAC row through PlayerMediaProvider and reads it back with
 * LocalPlayItemDao.getPlayItemById. The tests check that each tag, the duration, the format and
 * the file path come back, and that an id with no row gives null.
 */
package com.draratro.songpal.localplayer.playbackservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaProvider;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The item the player opens for a queued track: the local DAO reads it from the media database.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayItemDaoTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering the provider under this authority routes the inserts and the DAO's reads to
        // the same Robolectric provider instance.
        Robolectric.setupContentProvider(PlayerMediaProvider.class,
                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia");
    }

    /**
     * No file is written here, so the DAO is tested on database content alone. Artist, album,
     * genre and track number are fixed for every row.
     */
    private long insertTrack(String data, String title, int duration) {
        ContentValues values = new ContentValues();
        values.put("_data", data);
        values.put("parent", -1L);
        values.put("title", title);
        values.put("artist", "Ana");
        values.put("album", "Album");
        values.put("genre", "Jazz");
        values.put("track", 3);
        values.put("duration", duration);
        values.put("format", MediaFile.Format.FLAC.getCode());
        Uri uri = context.getContentResolver().insert(PlayerMediaStore.Audio.Media.getContentUri(false), values);
        return ContentUris.parseId(uri);
    }

    @Test
    public void queuedTrackIsReadWithItsFileAndTags() {
        // The stored path is relative.
        long id = insertTrack("Music/Album/03.flac", "Blue", 215000);

        PlayItemInfo info = new LocalPlayItemDao(context).getPlayItemById(id);

        assertEquals(id, info.id);
        assertEquals("Blue", info.title);
        assertEquals("Ana", info.artist);
        assertEquals("Album", info.album);
        assertEquals("Jazz", info.genre);
        assertEquals(3, info.trackNumber);
        // The duration comes back unchanged, in the same units it was stored (215000).
        assertEquals(215000, info.duration);
        assertEquals(MediaFile.Format.FLAC, info.format);
        // Only the suffix is compared, so the DAO may return the path with a directory prefix; the
        // path is the assertion message.
        assertTrue(info.filePath, info.filePath.endsWith("Music/Album/03.flac"));
    }

    @Test
    public void unknownTrackGivesNoItem() {
        // One row exists, so the null below comes from the id lookup and not from an empty table.
        insertTrack("Music/Album/01.flac", "Red", 1000);

        // The DAO returns null for an id that no row has.
        assertNull(new LocalPlayItemDao(context).getPlayItemById(9999));
    }
}
