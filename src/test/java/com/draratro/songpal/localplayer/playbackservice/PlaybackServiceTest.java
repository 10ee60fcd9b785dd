package com.draratro.songpal.localplayer.playbackservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.os.Looper;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Playing the phone's music: the service opens the list of all tracks and plays, skips and pauses
 * it on the default (built-in) output.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PlayerMediaProvider.class,
                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia");
    }

    private void insertTrack(String name, String title, int track) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("parent", -1L);
        values.put("title", title);
        values.put("artist", "Ana");
        values.put("album", "Album");
        values.put("track", track);
        values.put("duration", 180000);
        values.put("format", MediaFile.Format.FLAC.getCode());
        context.getContentResolver().insert(PlayerMediaStore.Audio.Media.getContentUri(false), values);
    }

    /**
     * Runs the main looper, its clock 10 ms on each turn, until the condition holds; requests run
     * on the service's worker thread.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void opensAllTracksAndPlaysSkipsAndPauses() throws Exception {
        insertTrack("01.flac", "Red", 1);
        insertTrack("02.flac", "Blue", 2);
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        List<Object> heard = new ArrayList<>();
        service.addListener(new IPlaybackListener() {
            @Override public void onPlayStateChanged(Const.PlayState state) { heard.add(state); }
            @Override public void onDuration(int index) { heard.add(index); }
            @Override public void onError(Const.Error error) { heard.add(error); }
            @Override public void onEqPreset(Const.EqPreset mode) { }
            @Override public void onPosition(int position) { }
            @Override public void onSeekComplete() { }
            @Override public void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) { }
            @Override public void onRangeChanged(Const.PlaybackRange range) { }
            @Override public void onChannelMap(int[] channelMap) { }
            @Override public void onOutputChanged(Const.Output output) { }
        });

        AtomicBoolean opened = new AtomicBoolean();
        service.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(),
                response -> opened.set(true));
        await(opened::get);
        assertEquals(2, service.getPlayItemCount());

        AtomicBoolean played = new AtomicBoolean();
        service.play(response -> played.set(true));
        await(played::get);
        assertEquals(Const.PlayState.PLAYING, service.getPlayState());
        assertEquals("Red", service.getCurrentPlayItemInfo().title);

        // While playing, the skip is carried out once the command has settled (200 ms).
        service.next(null);
        await(() -> heard.contains(1));
        assertEquals(1, service.getPlayItemListIndex());
        assertEquals(Const.PlayState.PLAYING, service.getPlayState());
        assertEquals("Blue", service.getCurrentPlayItemInfo().title);

        AtomicBoolean paused = new AtomicBoolean();
        service.pause(response -> paused.set(true));
        await(paused::get);
        assertEquals(Const.PlayState.PAUSED, service.getPlayState());
        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());
        // Listeners hear the state changes and the new index of each track.
        assertTrue(heard.toString(), heard.indexOf(Const.PlayState.PLAYING) >= 0);
        assertEquals(Const.PlayState.PAUSED, heard.get(heard.size() - 1));
    }

    @Test
    public void mediaButtonPlayStartsTheServiceWithPlayCommand() throws Exception {
        insertTrack("01.flac", "Red", 1);
        ServiceController<PlaybackService> controller = Robolectric.buildService(PlaybackService.class).create();
        PlaybackService service = controller.get();
        AtomicBoolean opened = new AtomicBoolean();
        service.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(),
                response -> opened.set(true));
        await(opened::get);

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
        new MediaButtonReceiver().onReceive(context, button);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent command = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), command.getComponent().getClassName());

        controller.withIntent(command).startCommand(0, 1);
        await(() -> service.getPlayState() == Const.PlayState.PLAYING);
        assertEquals("Red", service.getCurrentPlayItemInfo().title);
    }
}
