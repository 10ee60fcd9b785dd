/*
 * Checks how StorageEventReceiver turns storage events into scan jobs. The tests call onReceive
 * directly with mount, unmount and boot-completed intents for one removable volume added to
 * Robolectric's StorageManager. After each event they check JobScheduler for a pending
 * MediaScannerJobService job. takeScanJob reads the job and then cancels every job, so each check
 * sees only what was queued since the previous one. The order of intents within a test is the
 * scenario under test.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The storage events the system sends the app: a card mounted after the boot has completed is
 * scanned once per mount; after a cold boot nothing is scanned until the boot has completed, and
 * then every storage is.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageEventReceiverTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards; it serves as the
     * card's mount point.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private JobScheduler scheduler;
    private Intent cardMounted;
    private Intent cardUnmounted;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Legacy external storage plus the granted write permission lets the code under test reach
        // shared storage paths in this environment.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File card = folder.newFolder("card");
        // The volume is mounted and removable, with its path set to the temporary folder. The
        // mount and unmount intents below use the same directory as their data URI, so both
        // describe this one volume.
        Shadows.shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("card", card, "SD card", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid("1A2B-3C4D").build());
        cardMounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card));
        cardUnmounted = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card));
        scheduler = context.getSystemService(JobScheduler.class);
    }

    /** The scan job queued since the last call, if any. */
    private JobInfo takeScanJob() {
        // Looks only at the job with id 1800. cancelAll then empties the scheduler, so a later
        // call returns null unless a new job was queued in between. The class-name check makes an
        // unrelated job reusing the same id fail the test.
        JobInfo job = scheduler.getPendingJob(1800);
        scheduler.cancelAll();
        if (job != null) {
            assertEquals(MediaScannerJobService.class.getName(), job.getService().getClassName());
        }
        return job;
    }

    @Test
    public void cardMountedAfterTheBootIsScannedOncePerMount() {
        StorageEventReceiver receiver = new StorageEventReceiver();
        receiver.onReceive(context, cardMounted);
        assertNotNull(takeScanJob());

        // A second mount with no unmount in between must not queue a second scan.
        receiver.onReceive(context, cardMounted);
        assertNull(takeScanJob());

        // After an unmount, the next mount counts as new and is scanned again.
        receiver.onReceive(context, cardUnmounted);
        receiver.onReceive(context, cardMounted);
        assertNotNull(takeScanJob());
        receiver.onReceive(context, cardUnmounted);
    }

    @Test
    public void afterAColdBootTheScanWaitsForTheBootToComplete() {
        // Raising Settings.Global.BOOT_COUNT from 1 to 2 between the unmount and the mount makes
        // the mount arrive in a later boot than the receiver's previous event, which is how this
        // test models a cold boot.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 1);
        StorageEventReceiver receiver = new StorageEventReceiver();
        receiver.onReceive(context, cardUnmounted);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 2);

        receiver.onReceive(context, cardMounted);
        assertNull(takeScanJob());

        // The boot-completed intent carries no volume URI, yet it must queue the scan for the card
        // that was mounted earlier.
        receiver.onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(takeScanJob());
        receiver.onReceive(context, cardUnmounted);
    }
}
