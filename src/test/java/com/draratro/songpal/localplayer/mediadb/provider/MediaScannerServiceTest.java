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

/**
 * Scanning the phone's music: the scanner service walks the mounted storage and writes the audio
 * files it finds into the media database, where the provider serves them.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = folder.newFolder("storage");
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        Shadows.shadowOf(storageManager).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Internal", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        writeFile(new File(root, "Music/Light/Morning.flac"));
        writeFile(new File(root, "Music/Light/Noon.mp3"));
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
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    titles.add(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void scanFindsTheAudioFilesOfTheMountedStorage() throws InterruptedException {
        ServiceController<MediaScannerService> controller = Robolectric.buildService(MediaScannerService.class,
                new Intent(MediaScannerService.ACTION_SCAN)).create().startCommand(0, 1);

        List<String> titles = titles();
        for (int i = 0; i < 200 && titles.size() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            titles = titles();
        }
        assertEquals(List.of("Morning", "Noon"), titles);
        // The scan session is one per process: the scan ends here, so that it holds nothing of
        // this test's app (its cancel receiver) when the next test scans.
        for (int i = 0; i < 200 && ScanState.getInstance().isScanning(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertFalse(ScanState.getInstance().isScanning());
        controller.destroy();
    }
}
