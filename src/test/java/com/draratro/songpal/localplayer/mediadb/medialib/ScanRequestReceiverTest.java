/*
 * Calls ScanRequestReceiver.onReceive directly with two intents and reads the JobScheduler's
 * pending jobs after each one. An unrelated action leaves no job, and the SCAN_ALL action leaves
 * one job bound to MediaScannerJobService.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.localplayer.mediadb.provider.MediaScannerJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A scan request broadcast schedules the scan job; other actions schedule nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanRequestReceiverTest {

    @Test
    public void scanAllRequestSchedulesTheScannerJob() {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);

        new ScanRequestReceiver().onReceive(context, new Intent("some.other.ACTION"));
        // This is checked before the scan request, so the single job counted below can only come
        // from the SCAN_ALL intent.
        assertEquals(0, scheduler.getAllPendingJobs().size());

        new ScanRequestReceiver().onReceive(context,
                new Intent("com.draratro.songpal.localplayer.mediadb.SCAN_ALL"));
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        // The job's service component names the scanner job service class.
        assertEquals(MediaScannerJobService.class.getName(), jobs.get(0).getService().getClassName());
    }
}
