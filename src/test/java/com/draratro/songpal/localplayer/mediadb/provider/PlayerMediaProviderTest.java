/*
 * Sets up PlayerMediaProvider over a temporary primary storage and works with it only through the
 * ContentResolver. Rows are inserted through the media URI, and the artist, album, genre,
 * album-member and single-track URIs are queried; provider calls run optimize and store and reset
 * settings. The playlist and favourite checks go through PlaylistUtil and TrackListFactory. Two
 * public static helpers are kept here: mountedStorageUuid reads the first mounted uuid from
 * StorageInfo, and closeBackupDb, which tearDown runs, closes the backup database held in a static
 * field.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.draratro.songpal.localplayer.mediadb.medialib.PlaylistUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackListInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Browsing the phone's music: tracks written into the media database come back grouped by
 * artist, album and genre through the provider's URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerMediaProviderTest {

    private ContentResolver resolver;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        // The provider reads the phone's storage only with storage access.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The playlists' backup database lives on the primary storage.
        File root = folder.newFolder("storage");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class))
                .addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal",
                        Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // Registers the provider under the authority that the parsed content URIs below use.
        Robolectric.setupContentProvider(PlayerMediaProvider.class,
                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        closeBackupDb();
    }

    /** The uuid of the mounted storage, as the scan writes it into a track's row. */
    public static String mountedStorageUuid(Context context) {
        // Takes the first mounted uuid, so at least one volume must be mounted before this call.
        return StorageInfo.getInstance(context).getMountedUuids().get(0);
    }

    /** The playlists' backup database is one static helper: close it so no test sees another's. */
    public static void closeBackupDb() throws Exception {
        // Reads the static field by its name through reflection, and setAccessible lets the test
        // reach it whatever its access.
        Field instance = BackupMetadataDb.class.getDeclaredField("instance");
        instance.setAccessible(true);
        BackupMetadataDb db = (BackupMetadataDb) instance.get(null);
        // The field is null when nothing has opened the database, and then there is nothing to
        // close.
        if (db != null) {
            db.close();
            // Sets the static field back to null after closing, so the closed instance is not left
            // in it.
            instance.set(null, null);
        }
    }

    private Uri insertTrack(String title, String artist, String album, String genre, int trackNo) {
        ContentValues values = new ContentValues();
        // The path is relative to the storage and built from the album and title.
        values.put("_data", "Music/" + album + "/" + title + ".flac");
        values.put("storage_uuid", "primary");
        values.put("parent", -1L);
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("genre", genre);
        values.put("format", MediaFile.Format.FLAC.getCode());
        values.put("mime_type", "audio/flac");
        values.put("track", trackNo);
        values.put("duration", 180000L);
        // 96000 Hz at 24 bits, the rate and depth for which the single-track query below expects
        // is_hires to be 1.
        values.put("samplingrate", 96000L);
        values.put("bitspersample", 24L);
        return resolver.insert(PlayerMediaStore.Audio.Media.getContentUri(false), values);
    }

    /**
     * Reads one column from every row and closes the cursor in every case, so callers pass cursors
     * they do not close themselves.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        try {
            int index = cursor.getColumnIndexOrThrow(name);
            while (cursor.moveToNext()) {
                values.add(cursor.getString(index));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    @Test
    public void tracksAreBrowsedByArtistAlbumAndGenre() {
        Uri first = insertTrack("Morning", "Ana", "Light", "Jazz", 1);
        insertTrack("Noon", "Ana", "Light", "Jazz", 2);
        insertTrack("Night", "Ben", "Dark", "Rock", 1);
        assertNotNull(first);

        // The query sorts by artist, so the list is compared in that order without sorting here.
        Cursor artists = resolver.query(PlayerMediaStore.Audio.Artists.getUri(false),
                new String[]{"_id", "artist"}, null, null, "artist");
        assertEquals(List.of("Ana", "Ben"), column(artists, "artist"));

        // The selection leaves out any album row whose id is -1.
        Cursor albums = resolver.query(PlayerMediaStore.Audio.Albums.getUri(false),
                new String[]{"_id", "album", "numsongs"}, "_id != -1", null, "album");
        List<String> albumNames = new ArrayList<>();
        long lightId = -1;
        try {
            while (albums.moveToNext()) {
                albumNames.add(albums.getString(1));
                if ("Light".equals(albums.getString(1))) {
                    lightId = albums.getLong(0);
                    // Light holds Morning and Noon, so its numsongs is 2.
                    assertEquals(2, albums.getInt(2));
                }
            }
        } finally {
            albums.close();
        }
        assertEquals(List.of("Dark", "Light"), albumNames);

        // lightId stays -1 if no Light row was seen, but the assertion on albumNames above would
        // already have failed then; the members are ordered by the track column, Morning 1 before
        // Noon 2.
        Cursor members = resolver.query(PlayerMediaStore.Audio.Albums.getMembersUri(lightId, false),
                new String[]{"_id", "title"}, null, null, "track");
        assertEquals(List.of("Morning", "Noon"), column(members, "title"));

        // The id is qualified with the genres table name, unlike the album selection above.
        Cursor genres = resolver.query(PlayerMediaStore.Audio.Genres.getUri(false),
                new String[]{"_id", "name"}, "genres._id != -1", null, "name");
        assertEquals(List.of("Jazz", "Rock"), column(genres, "name"));

        Cursor track = resolver.query(first, new String[]{"title", "artist", "album", "is_hires"}, null, null, null);
        try {
            assertTrue(track.moveToFirst());
            assertEquals("Morning", track.getString(0));
            assertEquals("Ana", track.getString(1));
            assertEquals("Light", track.getString(2));
            assertEquals(1, track.getInt(3));
        } finally {
            track.close();
        }
    }

    @Test
    public void compilationTrackAddedLaterJoinsItsAlbum() {
        // The provider's root URI, which the call() requests below go to.
        Uri base = Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/");
        String[][] tracks = {{"Morning", "Ana", "Light", "0"}, {"Rain", "Ben", "Hits", "1"},
                {"Noon", "Cat", "Day", "0"}, {"Snow", "Dan", "Hits", "1"}};
        // optimize runs after every insert, so Snow, the second Hits track, is added after the
        // library has already been optimized with Rain in it.
        for (String[] track : tracks) {
            ContentValues values = new ContentValues();
            values.put("_data", "Music/" + track[0] + ".flac");
            values.put("parent", -1L);
            values.put("title", track[0]);
            values.put("artist", track[1]);
            // Compilation tracks get an empty album artist, and the other tracks use their artist.
            values.put("album_artist", "1".equals(track[3]) ? "" : track[1]);
            values.put("album", track[2]);
            values.put("is_compilation", Integer.parseInt(track[3]));
            assertNotNull(resolver.insert(PlayerMediaStore.Audio.Media.getContentUri(false), values));
            // The library is tidied after each scan.
            resolver.call(base, "optimize", null, null);
        }
        Cursor albums = resolver.query(PlayerMediaStore.Audio.Albums.getUri(false),
                new String[]{"_id", "album"}, "_id != -1", null, "album");
        // Rain and Snow have different artists but share one Hits row: four tracks give three
        // album names.
        assertEquals(List.of("Day", "Hits", "Light"), column(albums, "album"));
    }

    @Test
    public void favouritesAndPlaylistTracksAreCounted() {
        Context context = RuntimeEnvironment.getApplication();
        insertTrack("Morning", "Ana", "Light", "Jazz", 1);
        long playlist = PlaylistUtil.createPlaylist(context, "Evening");

        // The count joins the members with favorite_view / playlist_view and music_view.
        TrackListInfo favourites = TrackListFactory.favoriteTracks(null).getInfo(context);
        assertNotNull(favourites);
        // The track inserted above is in no playlist and is not a favourite, so both counts are 0.
        assertEquals(0, favourites.getNumSongs());
        TrackListInfo members = TrackListFactory.playlistTracks(playlist, null).getInfo(context);
        assertNotNull(members);
        assertEquals(0, members.getNumSongs());
    }

    @Test
    public void playlistIsMarkedFavourite() {
        Context context = RuntimeEnvironment.getApplication();
        long playlist = PlaylistUtil.createPlaylist(context, "Evening");
        assertTrue(playlist > 0);
        assertEquals(false, PlaylistUtil.isFavorite(context, playlist));
        assertTrue(PlaylistUtil.setFavorite(context, playlist, true));
        assertTrue(PlaylistUtil.isFavorite(context, playlist));
    }

    @Test
    public void deletedTrackLeavesItsAlbum() {
        Uri first = insertTrack("Morning", "Ana", "Light", "Jazz", 1);
        Uri second = insertTrack("Noon", "Ana", "Light", "Jazz", 2);
        // Deleting through the track's own URI removes exactly one row.
        assertEquals(1, resolver.delete(second, null, null));

        Cursor all = resolver.query(PlayerMediaStore.Audio.Media.getContentUri(false),
                new String[]{"_id", "title"}, null, null, null);
        assertEquals(List.of("Morning"), column(all, "title"));
    }

    @Test
    public void unknownUriAndUnknownCallGiveNoResult() {
        // A path the provider does not match gives a null cursor, and an unknown method name gives
        // a null Bundle.
        assertNull(resolver.query(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/nothing"),
                null, null, null, null));
        assertNull(resolver.call(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/"),
                "noSuchMethod", null, null));
    }

    @Test
    public void settingsAreStoredAndReset() {
        Uri base = Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/");
        // The album-artist mode reads true before any setting is stored.
        assertTrue(resolver.call(base, "getAlbumArtistModeSetting", null, null).getBoolean("result"));
        android.os.Bundle off = new android.os.Bundle();
        off.putBoolean("albumArtistMode", false);
        resolver.call(base, "updateAlbumArtistMode", null, off);
        assertEquals(false, resolver.call(base, "getAlbumArtistModeSetting", null, null).getBoolean("result"));
        // clearSettings returns the mode to that starting value.
        resolver.call(base, "clearSettings", null, null);
        assertTrue(resolver.call(base, "getAlbumArtistModeSetting", null, null).getBoolean("result"));
    }
}
