/*
 * Checks the party-queue analysis run by AnalyzerService. It registers PlayerMediaProvider in
 * Robolectric and queues four FLAC rows backed by 16-byte files in the app's files directory,
 * deleting one of those files afterwards. It then gets the service through its LocalBinder, starts
 * the analysis and steps the main looper until the listener reports completion. Finally it
 * compares the callbacks heard and the party-extras rows read back through the content resolver.
 */
package com.draratro.songpal.localplayer.playbackservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.draratro.songpal.localplayer.mediadb.medialib.PartyQueueUtil;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The analyzer walks the party queue's tracks that have no analysis yet, one after the other, and
 * stores a result for each in the track's party extras; a track shorter than 30 s, or one whose
 * file is gone, is not analysed and gets the placeholder result (its whole length) at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyzerServiceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider must be registered under this authority before any insert or query, or the
        // resolver calls below have nothing to reach.
        Robolectric.setupContentProvider(PlayerMediaProvider.class,
                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia");
    }

    /**
     * Creates a 16-byte file of zero bytes so the path exists on disk, inserts a media row
     * pointing at it, and appends the row to the party queue. The file's content is not a real
     * FLAC stream; what the test varies is whether the file exists and the duration column.
     */
    private long queueTrack(String name, int duration) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("parent", -1L);
        values.put("title", name);
        values.put("duration", duration);
        values.put("format", MediaFile.Format.FLAC.getCode());
        // parseId takes the row id from the end of the URI the insert returns; that id is what the
        // queue, the callbacks and the extras map all use.
        long mediaId = ContentUris.parseId(context.getContentResolver()
                .insert(PlayerMediaStore.Audio.Media.getContentUri(false), values));
        // A result above zero is the only success check made on the queue insert.
        assertTrue(PartyQueueUtil.insertQueueMember(context, mediaId) > 0);
        return mediaId;
    }

    /** Media id -> {bpm, fade-in start, fade-out end} of the party extras. */
    private Map<Long, List<Integer>> extras() {
        // A missing media id and a row whose bpm column is NULL both end up as null in a get on
        // this map, so a null result does not tell which case occurred.
        Map<Long, List<Integer>> rows = new HashMap<>();
        try (Cursor c = context.getContentResolver().query(PlayerMediaStore.Audio.PartyMediaExtras.getUri(),
                new String[]{"media_id", "party_media_bpm", "party_media_fade_in_start_time",
                        "party_media_fade_out_end_time"}, null, null, null)) {
            while (c.moveToNext()) {
                rows.put(c.getLong(0), c.isNull(1) ? null : List.of(c.getInt(1), c.getInt(2), c.getInt(3)));
            }
        }
        return rows;
    }

    /**
     * Keeps the media ids in the order the service reports them; level updates are ignored.
     */
    private static class Recorder implements IAnalyzerListener {
        final List<Long> started = new ArrayList<>();
        final List<Long> ended = new ArrayList<>();
        boolean complete;

        @Override public void onTrackStart(long element) { started.add(element); }
        @Override public void onTrackEnd(long element) { ended.add(element); }
        @Override public void onLevelUpdate(long element, float level) { }
        @Override public void onAnalysisComplete() { complete = true; }
    }

    @Test
    public void analysisWalksTheQueueAndStoresAResultPerTrack() throws Exception {
        // Emptying the queue first means the walk covers only the four tracks queued below.
        assertTrue(PartyQueueUtil.resetPartyQueue(context));
        long first = queueTrack("first.flac", 180000);
        // 20000 ms is below the 30 s limit, so this track must get its result without being
        // analysed.
        long jingle = queueTrack("jingle.flac", 20000);
        long gone = queueTrack("gone.flac", 200000);
        // The row and its queue entry stay; only the file is removed, which makes this the
        // gone-file case.
        assertTrue(new File(context.getFilesDir(), "gone.flac").delete());
        long last = queueTrack("last.flac", 240000);

        ServiceController<AnalyzerService> controller = Robolectric.buildService(AnalyzerService.class).create();
        // onBind is called on the service object directly; the returned LocalBinder hands back
        // that same instance.
        AnalyzerService service =
                ((AnalyzerService.LocalBinder) controller.get().onBind(new Intent())).getService();
        Recorder recorder = new Recorder();
        // The listener is added before startAnalysis so the first track's start callback is not
        // missed.
        service.addListener(recorder);

        assertTrue(service.startAnalysis());
        // At most 200 turns of 10 ms each, which is 2 s of looper time; the loop exits as soon as
        // completion is reported.
        for (int i = 0; i < 200 && !recorder.complete; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(recorder.complete);
        // Only first and last, in queue order: jingle (too short) and gone (no file) never get a
        // start callback.
        assertEquals(List.of(first, last), recorder.started);
        assertEquals(List.of(first, last), recorder.ended);
        // The stand-in finds no tempo and no fade points: the track's whole length is kept.
        Map<Long, List<Integer>> extras = extras();
        assertEquals(List.of(-1, 0, 180000), extras.get(first));
        // The skipped tracks still get a row, with a fade-out end equal to the duration given to
        // queueTrack, here 20000.
        assertEquals(List.of(-1, 0, 20000), extras.get(jingle));
        assertEquals(List.of(-1, 0, 200000), extras.get(gone));
        assertEquals(List.of(-1, 0, 240000), extras.get(last));
        controller.destroy();
    }
}
