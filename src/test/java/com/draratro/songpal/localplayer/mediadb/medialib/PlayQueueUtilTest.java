/*
 * Exercises PlayQueueUtil against a provider holding twelve tracks, T01 to T12, with track numbers
 * 1 to 12. queueTitles reads the queue back through TrackListFactory.playQueueTracks, sorted by
 * play_order. It can also collect member ids and media ids, which the editing test needs to name
 * members. One test takes a queue through creation, shuffle, unshuffle and clearing. The other
 * moves, removes and re-adds members, then checks the resulting order.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue the player plays from: built from a track list, kept in play order, shuffled and
 * put back, edited and cleared through the media library helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueUtilTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PlayerMediaProvider.class,
                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia");
        for (int i = 1; i <= 12; i++) {
            ContentValues values = new ContentValues();
            values.put("_data", "Music/Album/" + i + ".flac");
            values.put("parent", -1L);
            // Zero-padded so that the titles' string order matches track order.
            values.put("title", String.format("T%02d", i));
            values.put("artist", "Ana");
            values.put("album", "Album");
            values.put("track", i);
            values.put("format", 4);
            context.getContentResolver().insert(PlayerMediaStore.Audio.Media.getContentUri(false), values);
        }
    }

    private List<String> queueTitles() {
        return queueTitles(new ArrayList<>(), new ArrayList<>());
    }

    /** The queue's titles in play order; its member ids and the members' media ids go to the lists. */
    private List<String> queueTitles(List<Long> members, List<Long> media) {
        List<String> titles = new ArrayList<>();
        // Column order matters: index 0 is the member _id, 1 the title, 2 the media_id.
        Cursor cursor = TrackListFactory.playQueueTracks(new String[]{"_id", "title", "media_id"})
                .setSortOrder("play_order").query(context);
        try {
            while (cursor.moveToNext()) {
                members.add(cursor.getLong(0));
                titles.add(cursor.getString(1));
                media.add(cursor.getLong(2));
            }
        } finally {
            cursor.close();
        }
        return titles;
    }

    private static List<String> inOrder() {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            titles.add(String.format("T%02d", i));
        }
        return titles;
    }

    @Test
    public void queueIsBuiltShuffledRestoredAndCleared() {
        assertFalse(PlayQueueUtil.hasQueueMembers(context));
        // The source tracks are sorted by track number, so the new queue starts in the order T01
        // to T12.
        PlayQueueUtil.createQueue(context, TrackListFactory.allTracks(new String[]{"_id"}).setSortOrder("track"),
                false, null);
        assertTrue(PlayQueueUtil.hasQueueMembers(context));
        assertEquals(inOrder(), queueTitles());
        assertFalse(PlayQueueUtil.isQueueEdited(context));

        PlayQueueUtil.enableShuffle(context, null);
        List<String> shuffled = queueTitles();
        assertEquals(12, shuffled.size());
        assertTrue(shuffled.containsAll(inOrder()));
        // Assumes a shuffle of twelve items does not return the original order.
        assertNotEquals(inOrder(), shuffled);

        PlayQueueUtil.disableShuffle(context);
        // Turning shuffle off restores the order the queue was created in.
        assertEquals(inOrder(), queueTitles());

        assertTrue(PlayQueueUtil.clearQueue(context));
        assertFalse(PlayQueueUtil.hasQueueMembers(context));
    }

    @Test
    public void queueMembersAreMovedRemovedAndAppendedFromThePlayQueueScreen() {
        PlayQueueUtil.createQueue(context, TrackListFactory.allTracks(new String[]{"_id"}).setSortOrder("track"),
                false, null);
        List<Long> members = new ArrayList<>();
        List<Long> media = new ArrayList<>();
        // Both lists follow the initial play order, so index i belongs to the title numbered i+1.
        queueTitles(members, media);

        // A drag names the member the moved one lands after (-1: the top): T12 goes to the top and
        // T01 after T03. T05 is removed from its menu and then added at the end.
        assertTrue(PlayQueueUtil.moveMember(context, members.get(11), -1L, false));
        assertTrue(PlayQueueUtil.moveMember(context, members.get(0), members.get(2), false));
        assertTrue(PlayQueueUtil.removeMember(context, members.get(4)));
        // media.get(4) is T05's media id, so this appends a new member for T05 at the end.
        assertTrue(PlayQueueUtil.addTrackToQueue(context, media.get(4)));

        // Traced: moving T12 to the top gives T12, T01 to T11. Moving T01 after T03 gives T12,
        // T02, T03, T01, T04 to T11. Removing T05 and appending it leaves T06 to T11, which is
        // subList(5, 11), followed by T05.
        List<String> expected = new ArrayList<>(List.of("T12", "T02", "T03", "T01", "T04"));
        expected.addAll(inOrder().subList(5, 11));
        expected.add("T05");
        assertEquals(expected, queueTitles());
    }
}
