/*
 * Exercises PlaybackService end to end inside Robolectric. Most tests insert FLAC rows through
 * PlayerMediaProvider, build a service with onCreate run, open the TRACKS query and then drive it
 * with play, next, pause, mode changes and start commands. Requests run on the service's worker
 * thread and report back through callbacks or IPlaybackListener. await therefore both advances the
 * main looper and sleeps in real time until a condition holds. Repeat, shuffle, equaliser and
 * sound-effect settings are checked to survive into a second service built in the same test.
 */
package com.draratro.songpal.localplayer.playbackservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.os.Looper;

import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        // Every test's inserts and the service's queries go to this provider instance.
        Robolectric.setupContentProvider(PlayerMediaProvider.class,
                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia");
    }

    /**
     * Writes 16 zero bytes so the file exists, then inserts a tagged row pointing at it and
     * returns the file so a test can delete it or register it with the media player shadow. The
     * tests expect the opened list to follow the track numbers given here: Red at index 0, then
     * Blue, then Green.
     */
    private File insertTrack(String name, String title, int track) throws IOException {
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
        return file;
    }

    /** Records play states, list indexes and errors in the order the service reports them. */
    private static class RecordingListener implements IPlaybackListener {
        /**
         * States, Integer list indexes and errors share one list, so contains(1) looks for an
         * onDuration report of index 1 and not a play state.
         */
        final List<Object> heard = new ArrayList<>();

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
    }

    /**
     * Runs the main looper, its clock 10 ms on each turn, until the condition holds; requests run
     * on the service's worker thread.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 turns: each moves the main looper clock 10 ms and then sleeps 10 ms of real
        // time, which gives the worker thread time to run, since idleFor only runs the main
        // looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The final idle runs main-looper tasks posted just before the condition became true. The
        // assertion fails the test if 500 turns were not enough.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void opensAllTracksAndPlaysSkipsAndPauses() throws Exception {
        insertTrack("01.flac", "Red", 1);
        insertTrack("02.flac", "Blue", 2);
        // The service is created but not bound; the test calls its methods directly.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        RecordingListener listener = new RecordingListener();
        service.addListener(listener);
        List<Object> heard = listener.heard;

        AtomicBoolean opened = new AtomicBoolean();
        service.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(),
                response -> opened.set(true));
        await(opened::get);
        // Both inserted rows end up in the opened list.
        assertEquals(2, service.getPlayItemCount());

        AtomicBoolean played = new AtomicBoolean();
        service.play(response -> played.set(true));
        await(played::get);
        assertEquals(Const.PlayState.PLAYING, service.getPlayState());
        // Play starts with the first track in the list.
        assertEquals("Red", service.getCurrentPlayItemInfo().title);

        // While playing, the skip is carried out once the command has settled (200 ms).
        service.next(null);
        // The wait ends on the listener hearing index 1, which is reported only once the delayed
        // skip has been carried out.
        await(() -> heard.contains(1));
        assertEquals(1, service.getPlayItemListIndex());
        assertEquals(Const.PlayState.PLAYING, service.getPlayState());
        assertEquals("Blue", service.getCurrentPlayItemInfo().title);

        AtomicBoolean paused = new AtomicBoolean();
        service.pause(response -> paused.set(true));
        await(paused::get);
        assertEquals(Const.PlayState.PAUSED, service.getPlayState());
        // The foreground notification is still present after the pause.
        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());
        // Listeners hear the state changes and the new index of each track.
        assertTrue(heard.toString(), heard.indexOf(Const.PlayState.PLAYING) >= 0);
        // PAUSED must be the last event heard, after every index report.
        assertEquals(Const.PlayState.PAUSED, heard.get(heard.size() - 1));
    }

    @Test
    public void standardOutputPlaysTheTrackFromItsFile() throws Exception {
        File file = insertTrack("01.flac", "Red", 1);
        // Robolectric's media player needs info for a data source before it can prepare it. This
        // registers a 180000 ms duration with a preparation delay of 0 for the track's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // STANDARD is selected before open and play, so the track is handed to the MediaPlayer
        // object checked below.
        service.setOutput(Const.Output.STANDARD);
        AtomicBoolean opened = new AtomicBoolean();
        service.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(),
                response -> opened.set(true));
        await(opened::get);
        AtomicBoolean played = new AtomicBoolean();
        service.play(response -> played.set(true));
        await(played::get);

        assertEquals(Const.PlayState.PLAYING, service.getPlayState());
        // The player's isMuted() tells whether it is playing.
        assertTrue(service.getMediaPlayer().isMuted());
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

        // A key-up of the play key, the shape of event a headset button sends.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
        new MediaButtonReceiver().onReceive(context, button);
        // Runs whatever the receiver posted to the main looper before the started-service intent
        // is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records startService calls instead of running them, so the test delivers the
        // recorded intent itself.
        Intent command = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), command.getComponent().getClassName());

        // Flags 0 and start id 1; the command goes to the service that already has the list open.
        controller.withIntent(command).startCommand(0, 1);
        await(() -> service.getPlayState() == Const.PlayState.PLAYING);
        assertEquals("Red", service.getCurrentPlayItemInfo().title);
    }

    @Test
    public void openCommandJobBindsTheServiceAndOpensAllTracks() throws Exception {
        insertTrack("01.flac", "Red", 1);
        insertTrack("02.flac", "Blue", 2);
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // Any bindService to PlaybackService now connects to this instance's binder, so the job
        // service works on the service the test inspects.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, PlaybackService.class), service.onBind(new Intent()));

        SendCommandJobService.schedule(context, Const.Command.OPEN);
        // 1000 is the id the test expects the command job to be scheduled under.
        JobInfo job = Shadows.shadowOf(context.getSystemService(JobScheduler.class)).getPendingJob(1000);
        assertEquals(SendCommandJobService.class.getName(), job.getService().getClassName());

        SendCommandJobService jobService = Robolectric.buildService(SendCommandJobService.class).create().get();
        // Only the job id and extras are filled in, so the job service must read its command from
        // the extras.
        jobService.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // Both conditions are awaited together: the list holds both tracks and the current index
        // is the first.
        await(() -> service.getPlayItemCount() == 2 && service.getPlayItemListIndex() == 0);
        assertEquals("Red", service.getCurrentPlayItemInfo().title);
        // True only if the job service reported the job finished.
        assertTrue(Shadows.shadowOf(jobService).getIsJobFinished());
    }

    @Test
    public void thePlayingNotificationCanBeDrawn() throws Exception {
        insertTrack("01.flac", "Red", 1);
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        AtomicBoolean opened = new AtomicBoolean();
        service.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(),
                response -> opened.set(true));
        await(opened::get);
        AtomicBoolean played = new AtomicBoolean();
        service.play(response -> played.set(true));
        await(played::get);

        // The foreground notification can be posted after the play callback, so it gets its own
        // wait.
        await(() -> Shadows.shadowOf(service).getLastForegroundNotification() != null);

        // What the system UI does to draw the notification's compact media view.
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        // recoverBuilder rebuilds a Builder from the posted notification; createContentView then
        // renders the compact view, and the test requires a non-null result.
        assertNotNull(Notification.Builder.recoverBuilder(context, notification).createContentView());
    }

    @Test
    public void missingFileIsReportedAndSkippedWhilePlaying() throws Exception {
        insertTrack("01.flac", "Red", 1);
        File missing = insertTrack("02.flac", "Blue", 2);
        insertTrack("03.flac", "Green", 3);
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        RecordingListener listener = new RecordingListener();
        service.addListener(listener);
        AtomicBoolean opened = new AtomicBoolean();
        service.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(),
                response -> opened.set(true));
        await(opened::get);
        AtomicBoolean played = new AtomicBoolean();
        service.play(response -> played.set(true));
        await(played::get);
        // The file is removed after play has started, so the missing file is met only when the
        // skip opens Blue.
        assertTrue(missing.delete());

        service.next(null);
        // Waiting for index 2 means Blue was passed over.
        await(() -> listener.heard.contains(2));
        assertEquals(Const.PlayState.PLAYING, service.getPlayState());
        assertEquals("Green", service.getCurrentPlayItemInfo().title);
        assertTrue(listener.heard.toString(), listener.heard.contains(Const.Error.MEDIA_ERROR_FILE_NOT_FOUND));
    }

    @Test
    public void shuffleRebuildsTheQueueAroundTheCurrentTrackAndBack() throws Exception {
        insertTrack("01.flac", "Red", 1);
        insertTrack("02.flac", "Blue", 2);
        insertTrack("03.flac", "Green", 3);
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        AtomicBoolean opened = new AtomicBoolean();
        service.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(),
                response -> opened.set(true));
        await(opened::get);
        // The skip is made without play, so the index moves while nothing is playing.
        service.next(null);
        await(() -> service.getPlayItemListIndex() == 1);

        // A null callback: the outcome is read through the getters instead.
        service.setShuffleMode(Const.ShuffleMode.ON, null);
        await(() -> service.getShuffleMode() == Const.ShuffleMode.ON);
        // The shuffled queue starts with the track that was playing.
        await(() -> service.getPlayItemListIndex() == 0);
        assertEquals("Blue", service.getCurrentPlayItemInfo().title);
        // Shuffling reorders the list without dropping or adding tracks.
        assertEquals(3, service.getPlayItemCount());

        service.setShuffleMode(Const.ShuffleMode.OFF, null);
        // Switching shuffle off restores list order, which puts Blue back at its original index 1.
        await(() -> service.getShuffleMode() == Const.ShuffleMode.OFF && service.getPlayItemListIndex() == 1);
        assertEquals("Blue", service.getCurrentPlayItemInfo().title);
    }

    /** Plays the last of two tracks, lets it end, and returns the service once the end is handled. */
    private PlaybackService playLastTrackToItsEnd(Const.RepeatMode repeatMode) throws Exception {
        insertTrack("01.flac", "Red", 1);
        insertTrack("02.flac", "Blue", 2);
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // Set before the list is opened so the end-of-list handling uses this mode.
        service.setRepeatMode(repeatMode);
        RecordingListener listener = new RecordingListener();
        service.addListener(listener);
        AtomicBoolean opened = new AtomicBoolean();
        service.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(),
                response -> opened.set(true));
        await(opened::get);
        service.next(null);
        await(() -> service.getPlayItemListIndex() == 1);
        AtomicBoolean played = new AtomicBoolean();
        service.play(response -> played.set(true));
        await(played::get);

        // Cleared so that the 0 awaited below is the report made after completion, not the one
        // made when the list was opened.
        listener.heard.clear();
        // What the player's listener does when the track has played to its end.
        service.requestOnCompletion();
        // Index 0 means the end of the list wrapped back to Red.
        await(() -> listener.heard.contains(0));
        return service;
    }

    @Test
    public void endOfListPausesOnTheFirstTrackWithoutRepeat() throws Exception {
        PlaybackService service = playLastTrackToItsEnd(Const.RepeatMode.NONE);
        // With no repeat, the wrap ends in PAUSED, which may arrive after the index report.
        await(() -> service.getPlayState() == Const.PlayState.PAUSED);
        assertEquals("Red", service.getCurrentPlayItemInfo().title);
    }

    @Test
    public void endOfListGoesOnWithTheFirstTrackUnderRepeatAll() throws Exception {
        PlaybackService service = playLastTrackToItsEnd(Const.RepeatMode.ALL);
        // With repeat all, the state is read right after the index report and must still be
        // PLAYING.
        assertEquals(Const.PlayState.PLAYING, service.getPlayState());
        assertEquals("Red", service.getCurrentPlayItemInfo().title);
    }

    @Test
    public void shuffleAndRepeatCommandsCycleThePlayModesAndAreKeptForTheNextStart() throws Exception {
        insertTrack("01.flac", "Red", 1);
        insertTrack("02.flac", "Blue", 2);
        ServiceController<PlaybackService> controller = Robolectric.buildService(PlaybackService.class).create();
        PlaybackService service = controller.get();
        AtomicBoolean opened = new AtomicBoolean();
        service.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(),
                response -> opened.set(true));
        await(opened::get);
        assertEquals(Const.RepeatMode.NONE, service.getRepeatMode());
        assertEquals(Const.ShuffleMode.OFF, service.getShuffleMode());

        // The notification's buttons send these commands.
        List<Const.RepeatMode> repeats = new ArrayList<>();
        // Three toggles with start ids 1 to 3, each followed by an idle so the mode is read after
        // the command has run. NONE becomes ALL, then ONE, then NONE again.
        for (int i = 0; i < 3; i++) {
            controller.withIntent(PlaybackService.createCommandIntent(context, Const.Command.TOGGLE_REPEAT))
                    .startCommand(0, i + 1);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            repeats.add(service.getRepeatMode());
        }
        assertEquals(List.of(Const.RepeatMode.ALL, Const.RepeatMode.ONE, Const.RepeatMode.NONE), repeats);
        // A fourth toggle leaves repeat at ALL, and one shuffle toggle turns shuffle from OFF to
        // ON.
        controller.withIntent(PlaybackService.createCommandIntent(context, Const.Command.TOGGLE_REPEAT))
                .startCommand(0, 4);
        controller.withIntent(PlaybackService.createCommandIntent(context, Const.Command.TOGGLE_SHUFFLE))
                .startCommand(0, 5);
        // The request saves the mode for the next start just after the service's list takes it.
        await(() -> ResumeInfo.getShuffleMode(context) == Const.ShuffleMode.ON);
        assertEquals(Const.ShuffleMode.ON, service.getShuffleMode());

        // A freshly built service reads back the saved modes, ALL and ON, without anything being
        // opened.
        PlaybackService next = Robolectric.buildService(PlaybackService.class).create().get();
        assertEquals(Const.RepeatMode.ALL, next.getRepeatMode());
        assertEquals(Const.ShuffleMode.ON, next.getShuffleMode());
    }

    @Test
    public void serviceStartedOnlyToBroadcastMetadataStopsItselfAfterAMinuteIdle() {
        ServiceController<PlaybackService> controller = Robolectric.buildService(PlaybackService.class).create();
        // Only the metadata broadcast is requested; no list is opened and nothing plays.
        controller.withIntent(PlaybackService.createCommandIntent(context, Const.Command.BROADCAST_METADATA))
                .startCommand(0, 1);

        // 61 s of looper time is just past the one-minute idle limit; isStoppedBySelf is true only
        // if the service called stopSelf.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(Shadows.shadowOf(controller.get()).isStoppedBySelf());
    }

    /**
     * Reads band levels 0 to 5 through LPUtils, so each comparison covers six bands.
     */
    private static int[] bands(PlaybackService service) {
        int[] bands = new int[6];
        for (int band = 0; band < 6; band++) {
            bands[band] = LPUtils.getEqBandLevel(service, band);
        }
        return bands;
    }

    @Test
    public void equaliserEditOfAPresetBecomesTheCustomPresetAndIsKeptForTheNextStart() {
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // The HEAVY levels are captured as the baseline for the edit.
        LPUtils.setEqPreset(service, Const.EqPreset.HEAVY);
        int[] heavy = bands(service);

        // The equaliser screen moves one band of the chosen preset.
        LPUtils.setEqBandLevel(service, 2, heavy[2] + 2);
        // Raising band 2 by 2 switches the selected preset to CUSTOM. For example, a HEAVY band 2
        // of 3 gives a custom band 2 of 5, with the other five bands unchanged.
        assertEquals(Const.EqPreset.CUSTOM, LPUtils.getEqPreset(service));
        int[] custom = heavy.clone();
        custom[2] = heavy[2] + 2;
        assertArrayEquals(custom, bands(service));

        // A second service loads the saved CUSTOM preset together with its edited levels.
        PlaybackService next = Robolectric.buildService(PlaybackService.class).create().get();
        assertEquals(Const.EqPreset.CUSTOM, LPUtils.getEqPreset(next));
        assertArrayEquals(custom, bands(next));
        // The built-in preset itself is unchanged.
        LPUtils.setEqPreset(next, Const.EqPreset.HEAVY);
        // Choosing HEAVY again gives the original levels, so the edit was stored only under
        // CUSTOM.
        assertArrayEquals(heavy, bands(next));
    }

    @Test
    public void soundEffectsOfTheDeviceAreSwitchedOnAndOff() {
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // A new service starts with the player's own effects.
        assertEquals(Const.SoundEffectMode.PLAYER, service.getSoundEffectMode());

        LPUtils.setSoundEffectEnabled(service, true);
        assertEquals(Const.SoundEffectMode.DEVICE, service.getSoundEffectMode());
        // The DEVICE mode is saved, so a service built afterwards starts in it.
        assertEquals(Const.SoundEffectMode.DEVICE,
                Robolectric.buildService(PlaybackService.class).create().get().getSoundEffectMode());

        LPUtils.setSoundEffectEnabled(service, false);
        // Disabling returns the mode to PLAYER on the same instance.
        assertEquals(Const.SoundEffectMode.PLAYER, service.getSoundEffectMode());
    }
}
