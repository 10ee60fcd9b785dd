/*
 * Sets up a temporary primary storage with two audio files and a text file, starts
 * MediaScannerService with ACTION_SCAN, and reads the library back through the provider's media
 * URI. scan() first waits for the expected number of titles and then for ScanState to report that
 * scanning has stopped. The cue tests write an APE file and cue sheets before scanning, then check
 * the cue rows and the tracks that TrackListFactory lists for a sheet.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scanning the phone's music: the scanner service walks the mounted storage and writes the audio
 * files it finds into the media database, where the provider serves them; a cue sheet's tracks
 * are listed with them.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private File root;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = folder.newFolder("storage");
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        Shadows.shadowOf(storageManager).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Internal", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        writeFile(new File(root, "Music/Light/Morning.flac"));
        writeFile(new File(root, "Music/Light/Noon.mp3"));
        // Its extension is not an audio one, so the scan must leave it out; the first test expects
        // only two titles.
        writeFile(new File(root, "Music/Light/cover.txt"));
        Robolectric.setupContentProvider(PlayerMediaProvider.class,
                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia");
        // As on a mount event: the provider takes the storage list anew.
        PlayerMediaStore.updateMountedStorages(context);
    }

    /** The scan's restore commands open the playlists' backup database, a static helper. */
    @After
    public void tearDown() throws Exception {
        PlayerMediaProviderTest.closeBackupDb();
    }

    /**
     * Creates the missing parent folders; the assertion also accepts a folder that already exists,
     * as it does for the second file in Music/Light.
     */
    private static void writeFile(File file) throws IOException {
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
    }

    private List<String> titles() {
        ContentResolver resolver = context.getContentResolver();
        List<String> titles = new ArrayList<>();
        Cursor cursor = resolver.query(PlayerMediaStore.Audio.Media.getContentUri(false),
                new String[]{"_id", "title"}, null, null, null);
        // The resolver may return null, and then the list stays empty.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    titles.add(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        // Sorted, so the assertions do not depend on the provider's row order.
        Collections.sort(titles);
        return titles;
    }

    /** Runs a scan of the mounted storage until the library lists this many tracks, and returns their titles. */
    private List<String> scan(int tracks) throws InterruptedException {
        ServiceController<MediaScannerService> controller = Robolectric.buildService(MediaScannerService.class,
                new Intent(MediaScannerService.ACTION_SCAN)).create().startCommand(0, 1);

        List<String> titles = titles();
        // Polls up to 200 rounds of 50 ms, about 10 seconds, until at least the expected number of
        // titles is listed. On time-out it goes on, and the caller's assertion then shows what was
        // found.
        for (int i = 0; i < 200 && titles.size() < tracks; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            titles = titles();
        }
        // The scan session is one per process: the scan ends here, so that it holds nothing of
        // this test's app (its cancel receiver) when the next test scans.
        for (int i = 0; i < 200 && ScanState.getInstance().isScanning(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One last run of the main looper, for work posted as the scan ended.
        ShadowLooper.idleMainLooper();
        assertFalse(ScanState.getInstance().isScanning());
        // The service is destroyed only after the scan has stopped, and the titles are read once
        // more so that the result reflects the finished scan.
        controller.destroy();
        return titles();
    }

    @Test
    public void scanFindsTheAudioFilesOfTheMountedStorage() throws InterruptedException {
        // Morning.flac and Noon.mp3, but not cover.txt.
        assertEquals(List.of("Morning", "Noon"), scan(2));
    }

    @Test
    public void scanListsACueSheetBesideItsAudioFileAsItsTracks() throws Exception {
        // An APE file of 3 minutes (44.1 kHz, 16 bits, stereo), as its header tells, and its cue sheet.
        ByteBuffer ape = ByteBuffer.allocate(76).order(ByteOrder.LITTLE_ENDIAN);
        ape.put("MAC ".getBytes()).putShort((short) 3990).putShort((short) 0).putInt(52).putInt(24);
        // The remaining header values start at byte 56 of the 76-byte buffer, and the bytes in
        // between stay zero.
        ape.position(56);
        // 44100 * 180 samples at 44100 Hz make the 180 seconds the comment above gives, with 16
        // bits and 2 channels.
        ape.putInt(73728).putInt(44100 * 180).putInt(1).putShort((short) 16).putShort((short) 2).putInt(44100);
        File live = new File(root, "Music/Live");
        assertTrue(live.mkdirs());
        Files.write(new File(live, "Live.ape").toPath(), ape.array());
        // The sheet names Live.ape and gives two tracks; INDEX 01 01:00:00 puts the second track's
        // start at one minute, because the index is written as minutes, seconds and frames.
        Files.writeString(new File(live, "Live.cue").toPath(), "PERFORMER \"Ana\"\nTITLE \"Live\"\n"
                + "FILE \"Live.ape\" WAVE\n  TRACK 01 AUDIO\n    TITLE \"Opening\"\n    INDEX 01 00:00:00\n"
                + "  TRACK 02 AUDIO\n    TITLE \"Closing\"\n    INDEX 01 01:00:00\n");
        // Waits until the library lists three titles, one more than the two files written in
        // setUp.
        scan(3);

        long sheet;
        // Only one sheet is written, so the first row gives its id.
        try (Cursor sheets = context.getContentResolver().query(PlayerMediaStore.Audio.Cue.getUri(false),
                new String[]{"_id"}, null, null, null)) {
            assertTrue("the cue sheet is registered", sheets.moveToFirst());
            sheet = sheets.getLong(0);
        }
        List<String> tracks = new ArrayList<>();
        try (Cursor cursor = TrackListFactory.cueSheetTracks(sheet, new String[]{"title", "start_time", "duration"})
                .query(context)) {
            while (cursor.moveToNext()) {
                tracks.add(cursor.getString(0) + " " + cursor.getLong(1) + " " + cursor.getLong(2));
            }
        }
        // Each entry is the title, start and duration in ms. Opening starts at 0 and runs to
        // Closing's start at 60000. Closing starts at 60000 and runs to the 180000 ms end given by
        // the APE header, so its duration is 180000 - 60000 = 120000.
        assertEquals(List.of("Opening 0 60000", "Closing 60000 120000"), tracks);
    }

    @Test
    public void aDamagedCueSheetDoesNotKeepTheOtherCueSheetsOut() throws Exception {
        // A damaged sheet in a subfolder, which the scan reaches before its parent's sheet.
        File live = new File(root, "Music/Live");
        assertTrue(new File(live, "Damaged").mkdirs());
        // Two bytes that do not make a readable cue sheet.
        Files.write(new File(live, "Damaged/Damaged.cue").toPath(), new byte[]{(byte) 0x81, (byte) 0x8D});
        // This sheet names Live.ape, a file this test never writes.
        Files.writeString(new File(live, "Live.cue").toPath(), "PERFORMER \"Ana\"\nTITLE \"Live\"\n"
                + "FILE \"Live.ape\" WAVE\n  TRACK 01 AUDIO\n    TITLE \"Opening\"\n    INDEX 01 00:00:00\n");
        // No APE file is written here, so only the two files from setUp count as tracks.
        scan(2);

        try (Cursor sheets = context.getContentResolver().query(PlayerMediaStore.Audio.Cue.getUri(false),
                new String[]{"album"}, null, null, null)) {
            assertTrue("the readable cue sheet is registered", sheets.moveToFirst());
            // The album Live picks out the readable sheet in Music/Live.
            assertEquals("Live", sheets.getString(0));
        }
    }
}
