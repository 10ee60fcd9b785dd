/*
 * setUp inserts three tracks on the mounted primary storage and keeps their ids in the order Red,
 * Blue, Green. The tests then drive PlaylistUtil, TrackUtil and the two editors through their
 * loaders, which run synchronously because loadInBackground is called directly. Each result is
 * read back through TrackListFactory lists with titles(), which can also collect the row ids that
 * a later call needs, such as the member id given to removeMemberFromPlaylist. The backup database
 * that these changes open is closed in tearDown.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.draratro.songpal.localplayer.mediadb.medialib.FavoriteTrackListEditor;
import com.draratro.songpal.localplayer.mediadb.medialib.PlaylistEditor;
import com.draratro.songpal.localplayer.mediadb.medialib.PlaylistUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.TrackUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.PlaylistInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The library screens' playlist jobs: a playlist is created, filled, reordered and trimmed in its
 * editor, renamed and deleted; the favourites are reordered in theirs. Every change goes through
 * the playlists' backup, as on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistEditsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private final List<Long> tracks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = folder.newFolder("storage");
        Shadows.shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Internal", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(PlayerMediaProvider.class,
                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia");
        // The provider takes the temporary volume as mounted, so the uuid read next exists.
        PlayerMediaStore.updateMountedStorages(context);
        // Tracks as the scan writes them: on the mounted storage, under their relative path.
        String storage = StorageInfo.getInstance(context).getMountedUuids().get(0);
        for (String title : List.of("Red", "Blue", "Green")) {
            ContentValues values = new ContentValues();
            values.put("_data", "Music/" + title + ".flac");
            values.put("storage_uuid", storage);
            values.put("parent", -1L);
            values.put("title", title);
            values.put("format", MediaFile.Format.FLAC.getCode());
            // The inserted row's URI ends with its id, and the ids are kept in insertion order:
            // Red, Blue, Green.
            tracks.add(Long.parseLong(context.getContentResolver()
                    .insert(PlayerMediaStore.Audio.Media.getContentUri(false), values).getLastPathSegment()));
        }
    }

    @After
    public void tearDown() throws Exception {
        PlayerMediaProviderTest.closeBackupDb();
    }

    /** The titles of the list in its own order, and the ids of its rows (member ids for playlists). */
    private List<String> titles(TrackList list, List<Long> ids) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = list.setProjection(new String[]{"_id", "title"}).query(context)) {
            while (cursor.moveToNext()) {
                // ids is optional; the caller passes null when it needs only the titles.
                if (ids != null) {
                    ids.add(cursor.getLong(0));
                }
                titles.add(cursor.getString(1));
            }
        }
        return titles;
    }

    @Test
    public void playlistIsCreatedFilledReorderedTrimmedRenamedAndDeleted() {
        long playlist = PlaylistUtil.createPlaylist(context, "Evening");
        // A copy of the id list is passed, so the test's own list stays as it was whatever the
        // call does with its argument.
        assertTrue(PlaylistUtil.addMembersToPlaylist(context, playlist, new ArrayList<>(tracks)));
        assertEquals(List.of("Red", "Blue", "Green"), titles(TrackListFactory.playlistTracks(playlist, null), null));

        // The edit screen: Green is dragged to the top and Blue removed, then the edit is saved.
        PlaylistEditor editor = PlaylistEditor.createLoader(context, playlist).loadInBackground();
        // loadInBackground runs on the test thread, so the editor is ready before these edits.
        editor.moveTrack(2, 0);
        // The assertion below expects Green first and Blue gone, read straight from the database
        // with no separate save call.
        editor.removeTracks(Set.of(1));
        assertTrue(editor.isEditable());
        List<Long> members = new ArrayList<>();
        assertEquals(List.of("Green", "Red"), titles(TrackListFactory.playlistTracks(playlist, null), members));

        // The track menu removes one member.
        assertTrue(PlaylistUtil.removeMemberFromPlaylist(context, playlist, members.get(0)));
        // The removed member was the first in the edited order, Green, so only Red is left.
        assertEquals(List.of("Red"), titles(TrackListFactory.playlistTracks(playlist, null), null));

        assertTrue(PlaylistUtil.renamePlaylist(context, playlist, "Night"));
        assertEquals("Night", new PlaylistInfo.Creator(playlist).load(context).getName());
        assertTrue(PlaylistUtil.deletePlaylist(context, playlist));
        // Once the playlist is deleted, the creator loads nothing and gives null.
        assertNull(new PlaylistInfo.Creator(playlist).load(context));
    }

    @Test
    public void favouritesAreReorderedInTheirEditor() {
        for (long track : tracks) {
            // Marked in id order, which is also the order the favourites list shows before
            // editing.
            assertTrue(TrackUtil.setFavorite(context, track, true));
        }
        assertEquals(List.of("Red", "Blue", "Green"), titles(TrackListFactory.favoriteTracks(null), null));

        FavoriteTrackListEditor editor = FavoriteTrackListEditor.createLoader(context).loadInBackground();
        // The expected result is Green, then Red, with Blue removed, both in the list and in
        // TrackUtil's favourite flag.
        editor.moveTrack(0, 2);
        editor.removeTracks(Set.of(1));
        assertTrue(editor.isEditable());

        assertEquals(List.of("Green", "Red"), titles(TrackListFactory.favoriteTracks(null), null));
        // tracks.get(1) is Blue, the track removed in the editor, and the removal also unmarked it
        // as a favourite.
        assertFalse(TrackUtil.isFavorite(context, tracks.get(1)));
    }

    @Test
    public void aPlaylistEditRestoredAfterATrackLeftTheLibraryIsSavedAgain() {
        long playlist = PlaylistUtil.createPlaylist(context, "Evening");
        assertTrue(PlaylistUtil.addMembersToPlaylist(context, playlist, new ArrayList<>(tracks)));
        // Saves the editor state with all three members, as when the edit screen is put away.
        Bundle saved = PlaylistEditor.createLoader(context, playlist).loadInBackground().saveState();

        // Blue leaves the library before the edit screen comes back.
        context.getContentResolver().delete(ContentUris.withAppendedId(
                PlayerMediaStore.Audio.Media.getContentUri(false), tracks.get(1)), null, null);
        // Restoring from the bundle rebuilds the editor against the library as it is now.
        PlaylistEditor restored = PlaylistEditor.createRestorer(context, saved).loadInBackground();
        // Blue's member is gone with its track, so the restored editor holds 2 of the 3 saved
        // tracks.
        assertEquals(2, restored.getTrackCount());
        // Saving the restored state and restoring it once more keeps the count at 2.
        assertEquals(2, PlaylistEditor.createRestorer(context, restored.saveState()).loadInBackground().getTrackCount());
    }
}
