/*
 * Runs the scanner service over a temporary primary storage that holds two audio files, then marks
 * tracks as favourite through TrackUtil and reads the favourites list through TrackListFactory.
 * ScanState observers are added in setUp and removed in tearDown; they count ended scans and
 * collect scan errors. scan() uses that count to wait for each scan to end, and it asserts that no
 * errors were reported. The second test scans twice, the second time with cleanup, and expects a
 * favourite set between the two scans to survive.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.draratro.songpal.localplayer.mediadb.medialib.TrackUtil;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Favourite tracks on a new install: the player screen marks the playing track as favourite
 * (TrackUtil.setFavorite), the favourites list shows it, and the scan that rebuilds the media
 * database brings it back from the playlists' backup.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTracksTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    /** What the scan's commands report as failed: the backup and restore commands post here. */
    private final List<Exception> scanErrors = new ArrayList<>();
    /**
     * Kept in a field so that tearDown removes the same observer instance it added.
     */
    private final ScanState.ErrorObserver errorObserver = scanErrors::add;
    /** How many scans have been reported as ended. */
    private final AtomicInteger scansEnded = new AtomicInteger();
    /**
     * Counts only the changes to not scanning, so the start of a scan leaves the count as it is.
     */
    private final ScanState.StateObserver stateObserver = scanning -> {
        if (!scanning) {
            scansEnded.incrementAndGet();
        }
    };

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Together with the write permission below, this gives the scanner and the provider access
        // to the temporary storage.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = folder.newFolder("storage");
        Shadows.shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Internal", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        // Each file holds four bytes of data; the tests find these tracks by the titles taken from
        // their file names.
        writeFile(new File(root, "Music/Light/Morning.flac"));
        writeFile(new File(root, "Music/Light/Noon.mp3"));
        Robolectric.setupContentProvider(PlayerMediaProvider.class,
                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia");
        // Makes the provider take the volume added above as mounted before any scan runs.
        PlayerMediaStore.updateMountedStorages(context);
        ScanState.getInstance().addErrorObserver(errorObserver);
        ScanState.getInstance().addStateObserver(stateObserver);
    }

    @After
    public void tearDown() throws Exception {
        ScanState.getInstance().removeErrorObserver(errorObserver);
        ScanState.getInstance().removeStateObserver(stateObserver);
        // The scan's backup and restore commands open the shared backup database, and closing it
        // keeps this test's database from the next test.
        PlayerMediaProviderTest.closeBackupDb();
    }

    private static void writeFile(File file) throws IOException {
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
    }

    /** Runs the scanner service with the action and waits until its scan has ended. */
    private void scan(String action) throws InterruptedException {
        // The count before this scan starts; the scan has ended only once the count has grown past
        // this value.
        int ended = scansEnded.get();
        ServiceController<MediaScannerService> controller = Robolectric.buildService(MediaScannerService.class,
                new Intent(action)).create().startCommand(0, 1);
        // Polls for at most 600 rounds of 50 ms, about 30 seconds, and goes on while no new end
        // has been counted or a scan is still running.
        for (int i = 0; i < 600 && (scansEnded.get() == ended || ScanState.getInstance().isScanning()); i++) {
            Thread.sleep(50);
            // Runs the work posted to the main looper, so that anything the service posts there
            // goes ahead while the test thread waits.
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertTrue(scansEnded.get() > ended);
        assertFalse(ScanState.getInstance().isScanning());
        controller.destroy();
        // The list collects errors across scans, so any backup or restore failure posted during
        // this scan or an earlier one fails the test here.
        assertEquals(List.of(), scanErrors);
    }

    private long trackId(String title) {
        try (Cursor cursor = context.getContentResolver().query(PlayerMediaStore.Audio.Media.getContentUri(false),
                new String[]{"_id"}, "title=?", new String[]{title}, null)) {
            assertTrue(title, cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    private List<String> favourites() {
        List<String> titles = new ArrayList<>();
        // The projection is _id, title, so the title is read from column 1.
        try (Cursor cursor = TrackListFactory.favoriteTracks(new String[]{"_id", "title"}).query(context)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(1));
            }
        }
        // Sorted, so the comparison does not depend on the order in which the list returns its
        // rows.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void trackMarkedAsFavouriteOnANewDatabaseIsListed() throws Exception {
        scan(MediaScannerService.ACTION_SCAN);
        long morning = trackId("Morning");

        assertTrue(TrackUtil.setFavorite(context, morning, true));
        assertTrue(TrackUtil.isFavorite(context, morning));
        assertEquals(List.of("Morning"), favourites());

        assertTrue(TrackUtil.setFavorite(context, morning, false));
        assertEquals(List.of(), favourites());
    }

    @Test
    public void favouritesComeBackFromTheBackupWhenTheScanRebuildsTheDatabase() throws Exception {
        scan(MediaScannerService.ACTION_SCAN);
        assertTrue(TrackUtil.setFavorite(context, trackId("Noon"), true));

        // Noon was marked between the two scans, and the assertion below needs it to still be a
        // favourite after this scan.
        scan(MediaScannerService.ACTION_SCAN_WITH_CLEANUP);

        assertEquals(List.of("Noon"), favourites());
        // Marking another track afterwards adds to the restored favourites rather than replacing
        // them.
        assertTrue(TrackUtil.setFavorite(context, trackId("Morning"), true));
        assertEquals(List.of("Morning", "Noon"), favourites());
    }
}
