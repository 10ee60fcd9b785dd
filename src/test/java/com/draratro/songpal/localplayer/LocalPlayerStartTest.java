/*
 * Starts the app's services the way the program does and checks the local player on top of them.
 * setUp mounts a primary volume in a temporary folder holding two small music files and installs
 * PlayerMediaProvider. It then binds the services and waits up to 5 s for the bus event carrying
 * both FoundationService and PlaybackService. One test runs the scan job FoundationService
 * scheduled, supplying its work through a hand-made callback, and reads the titles back from the
 * media database. The other inserts tracks and drives PlaybackService through open and play.
 */
package com.draratro.songpal.localplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.job.IJobCallback;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.localplayer.mediadb.provider.MediaScannerJobService;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaProvider;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaProviderTest;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.start.StartFlow;
import com.squareup.otto.Subscribe;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The phone's own player as the program starts it: the app binds its services, FoundationService
 * schedules the scan of the phone's music on its creation, and the bound PlaybackService plays the
 * tracks the media database holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private SongPal app;
    private SongPalServicesConnectionEvent services;
    /**
     * Filled by onServices on whatever thread posts the event. A blocking queue lets setUp wait
     * with a timeout.
     */
    private final BlockingQueue<SongPalServicesConnectionEvent> connected = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = folder.newFolder("storage");
        // root is added as the primary volume and also reported mounted, so the files written
        // below sit on a storage that reports itself present.
        Shadows.shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Internal", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        // Four bytes each. The scan test expects the titles Morning and Noon, taken from these
        // file names.
        writeFile(new File(root, "Music/Light/Morning.flac"));
        writeFile(new File(root, "Music/Light/Noon.mp3"));
        // Binds the provider to this authority so that content-resolver queries reach it.
        Robolectric.setupContentProvider(PlayerMediaProvider.class,
                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia");
        // Placed after the volume and provider setup so that both are already in place.
        PlayerMediaStore.updateMountedStorages(context);

        app = (SongPal) RuntimeEnvironment.getApplication();
        StartFlow.registerServices(app);
        BusProvider.getBus().register(this);
        // acquireService starts the binding, and StartFlow.idle() lets the connection work run
        // before setUp waits for the event.
        assertTrue(app.acquireService());
        StartFlow.idle();
        // Null after 5 s means the pair never connected, and the assertion stops the test.
        services = connected.poll(5, TimeUnit.SECONDS);
        assertNotNull(services);
    }

    /** The bus, the services' and the backup database's statics outlive the test: nothing of this one stays. */
    @After
    public void tearDown() throws Exception {
        PlayerMediaProviderTest.closeBackupDb();
        BusProvider.getBus().unregister(this);
        // Skipped when setUp failed before connecting, since there are no services to release.
        if (services != null) {
            app.releaseServiceRef();
            services.getFoundationService().onDestroy();
            services.getPlaybackService().onDestroy();
        }
    }

    @Subscribe
    public void onServices(SongPalServicesConnectionEvent event) {
        // Events with either service missing are ignored, so only a complete pair wakes setUp.
        if (event.getFoundationService() != null && event.getPlaybackService() != null) {
            connected.add(event);
        }
    }

    private static void writeFile(File file) throws IOException {
        // mkdirs returns false when the folder already exists, so the second file in the same
        // folder still passes.
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(PlayerMediaStore.Audio.Media.getContentUri(false),
                new String[]{"_id", "title"}, null, null, null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(1));
            }
        }
        // Sorted so the comparison does not depend on the provider's row order.
        Collections.sort(titles);
        return titles;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each advancing the main looper's clock by 10 ms so delayed posts run.
        // The final assertion fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The job scheduler's side of a running job: it hands out the job's work. */
    private static class JobCallback extends IJobCallback.Stub {
        /**
         * Holds one work item. dequeueWork hands it out once and then returns null from the empty
         * deque, which signals that no work is left.
         */
        final Queue<JobWorkItem> work = new ArrayDeque<>();

        JobCallback(JobWorkItem item) {
            work.add(item);
        }

        /**
         * Synchronized because the job may dequeue from its own worker thread.
         */
        @Override public synchronized JobWorkItem dequeueWork(int jobId) { return work.poll(); }
        /**
         * The remaining callbacks accept everything and do nothing; the test looks only at the
         * work queue and the shadow's finished flag.
         */
        @Override public boolean completeWork(int jobId, int workId) { return true; }
        @Override public void jobFinished(int jobId, boolean reschedule) { }
        @Override public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
        @Override public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
        @Override public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
        @Override public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
        @Override public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
        @Override public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
        @Override public void setNotification(int jobId, int id, Notification n, int policy) { }
    }

    @Test
    public void theStartScansThePhonesMusicIntoThePlayerDatabase() throws Exception {
        // 1800 is the id the scan job is scheduled under.
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(1800);
        assertNotNull("FoundationService schedules the scan when it is created", job);
        assertEquals(MediaScannerJobService.class.getName(), job.getService().getClassName());

        // Robolectric's scheduler keeps the job but not the work enqueued with it: the system's
        // side hands the job the scan-all request (no storage given) the start enqueued.
        JobCallback callback = new JobCallback(new JobWorkItem(new Intent(MediaScannerJobService.ACTION_SCAN)));
        MediaScannerJobService jobService = Robolectric.buildService(MediaScannerJobService.class).create().get();
        // The parameters carry the pending job's id and extras along with the callback. A result
        // of true means the job carries on in the background.
        assertTrue(jobService.onStartJob(new JobParameters(callback, null, job.getId(), job.getExtras(), null,
                null, 0, false, false, false, null, null, null)));

        // Finished means the job reported jobFinished, and by then it must have taken the single
        // work item.
        await(() -> Shadows.shadowOf(jobService).getIsJobFinished());
        assertTrue(callback.work.isEmpty());
        // Both files are scanned in, with titles stored without their extensions.
        assertEquals(List.of("Morning", "Noon"), titles());
    }

    @Test
    public void theBoundPlaybackServicePlaysThePhonesMusic() throws Exception {
        // Rows go straight into the media table with parent -1, a duration of 180000 and FLAC
        // format. The track numbers put Red before Blue.
        for (String title : List.of("Red", "Blue")) {
            File file = new File(context.getFilesDir(), title + ".flac");
            writeFile(file);
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("parent", -1L);
            values.put("title", title);
            values.put("track", title.equals("Red") ? 1 : 2);
            values.put("duration", 180000);
            values.put("format", MediaFile.Format.FLAC.getCode());
            context.getContentResolver().insert(PlayerMediaStore.Audio.Media.getContentUri(false), values);
        }
        PlaybackService service = services.getPlaybackService();

        AtomicBoolean opened = new AtomicBoolean();
        // play is called only after the open callback has fired, because it plays from the list
        // that open loads.
        service.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(),
                response -> opened.set(true));
        await(opened::get);
        AtomicBoolean played = new AtomicBoolean();
        service.play(response -> played.set(true));
        await(played::get);

        // Both inserted rows are queued, playback is running, and the current item is Red, track
        // 1.
        assertEquals(2, service.getPlayItemCount());
        assertEquals(Const.PlayState.PLAYING, service.getPlayState());
        assertEquals("Red", service.getCurrentPlayItemInfo().title);
    }
}
