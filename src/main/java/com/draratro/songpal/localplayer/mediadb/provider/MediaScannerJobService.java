/*
 * Runs scan requests as JobScheduler work items under one fixed job id, so requests made while the
 * job exists join the same job's queue. registerScan enqueues an intent carrying the action, an
 * optional storage URI and a mounted flag. onStartJob attaches to the shared MediaScanSession and
 * drains the queue, turning each valid item into a session request and holding it as running.
 * Running items are completed when the session reports the scan finished. The queue is drained
 * again on progress and on finish so that late requests join the current scan, and the job ends
 * once a finish leaves nothing running.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Keep;

import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

@Keep
public class MediaScannerJobService extends JobService implements MediaScanSession.Client {

    private static final String TAG = "MediaScannerJobService";

    /**
     * Used as the override deadline, so the scheduler runs the job no later than 200 ms after it
     * is enqueued.
     */
    private static final int MAX_DELAY_MILLIS_OF_SCAN = 200;

    private static final String SCAN_EXTRA_BY_MEDIA_MOUNTED = "SCAN_EXTRA_BY_MEDIA_MOUNTED";

    public static final String ACTION_SCAN = MediaScannerJobService.class.getName()
        + ".action.scan";
    public static final String ACTION_SCAN_WITH_CLEANUP = MediaScannerJobService.class.getName()
        + ".action.scan_with_cleanup";

    /**
     * All work is enqueued under this id, so cancelAllJobs removes every pending scan request at
     * once.
     */
    private static final int SCAN_JOB_ID = 1800;

    private JobParameters mJobParameters;
    private MediaScanSession mScanSession;
    /**
     * Work items accepted for the current scan. They stay uncompleted, which keeps the job alive,
     * until onScanFinished.
     */
    private final ArrayList<JobWorkItem> mRunningWorkItemList = new ArrayList<>();

    public static void cancelAllJobs(Context context) {

        SpLog.verbose(TAG, "cancelAllJobs()");

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(
                Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(SCAN_JOB_ID);
        }
    }

    /**
     * A SecurityException from completeWork is logged at debug level and swallowed.
     */
    private void completeWork(JobWorkItem jobWorkItem) {

        SpLog.verbose(TAG, "completeWork()");

        try {
            mJobParameters.completeWork(jobWorkItem);
        } catch (SecurityException e) {
            SpLog.debug(TAG, "", e);
        }
    }

    /**
     * Pulls items until dequeueWork returns null; a SecurityException stops the draining and is
     * only logged.
     */
    private void processJobQueue() {

        SpLog.verbose(TAG, "processJobQueue()");

        try {
            while (true) {
                JobWorkItem jobWorkItem = mJobParameters.dequeueWork();

                if (jobWorkItem == null) {
                    break;
                }

                processWorkItem(jobWorkItem);
            }
        } catch (SecurityException e) {
            SpLog.debug(TAG, "", e);
        }
    }

    private void processWorkItem(JobWorkItem jobWorkItem) {

        Intent intent = jobWorkItem.getIntent();
        String action = intent.getAction();
        boolean result = false;

        // Any other action leaves result false, so the item is completed at once without a scan.
        if (ACTION_SCAN.equals(action) || ACTION_SCAN_WITH_CLEANUP.equals(action)) {

            boolean cleanup = ACTION_SCAN_WITH_CLEANUP.equals(action);
            boolean byMediaMounted = intent.getBooleanExtra(SCAN_EXTRA_BY_MEDIA_MOUNTED, false);
            Uri data = intent.getData();

            if (byMediaMounted) {
                mScanSession.setScanByMediaMounted();
            }

            if (data == null) {
                mScanSession.requestScanAll(cleanup);
                result = true;
            } else {
                String rootPath = new File(URI.create(data.toString())).getPath();
                if (StorageUtil.isSafePath(rootPath)) {
                    mScanSession.requestScanStorage(rootPath, cleanup);
                    result = true;
                }
            }
        }

        // Accepted items are held until the scan finishes so the job keeps running.
        if (result) {
            mRunningWorkItemList.add(jobWorkItem);
        } else {
            completeWork(jobWorkItem);
        }
    }

    /**
     * A cleanup request first cancels the job, dropping its queued work, so the cleanup scan
     * replaces that work instead of following it. Returns true only when the enqueue succeeds.
     */
    private static boolean registerScan(Context context, Uri uri,
            boolean cleanupNeeded, boolean byMediaMounted) {

        SpLog.verbose(TAG, "registerScan(" + uri + ")");

        String action;

        if (cleanupNeeded) {
            MediaScannerJobService.cancelAllJobs(context);
            action = ACTION_SCAN_WITH_CLEANUP;
        } else {
            action = ACTION_SCAN;
        }

        Intent intent = new Intent(action);
        if (uri != null) {
            intent.setData(uri);
        }

        intent.putExtra(SCAN_EXTRA_BY_MEDIA_MOUNTED, byMediaMounted);

        JobInfo jobInfo = new JobInfo.Builder(
                SCAN_JOB_ID,
                new ComponentName(context, MediaScannerJobService.class.getName())
        ).
            setOverrideDeadline(MAX_DELAY_MILLIS_OF_SCAN).
            build();

        JobScheduler jobScheduler
                = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        return jobScheduler.enqueue(jobInfo, new JobWorkItem(intent)) == JobScheduler.RESULT_SUCCESS;
    }

    public static boolean registerScanAllJob(Context context, boolean cleanupNeeded,
            boolean byMediaMounted) {

        SpLog.verbose(TAG, "registerScanAllJob()");

        return registerScan(context, null, cleanupNeeded, byMediaMounted);
    }

    /**
     * Storage scans are never registered with cleanup, so they never cancel pending work.
     */
    public static boolean registerScanStorageJob(Context context, Uri uri,
            boolean byMediaMounted) {

        SpLog.verbose(TAG, "registerScanStorageJob(" + uri + ")");

        return registerScan(context, uri, false, byMediaMounted);
    }

    /**
     * Completes the finished items, then drains work that arrived during the scan. If none of it
     * was accepted, the job finishes without a reschedule and this client detaches, which cancels
     * the session's commands only when no other client remains.
     */
    @Override
    public void onScanFinished() {

        SpLog.verbose(TAG, "onScanFinished()");

        for (JobWorkItem jobWorkItem : mRunningWorkItemList) {
            completeWork(jobWorkItem);
        }
        mRunningWorkItemList.clear();

        // for pending events
        processJobQueue();

        if (mRunningWorkItemList.isEmpty()) {
            jobFinished(mJobParameters, false);
            mScanSession.detach(this);
        }
    }

    @Override
    public void onScanProgress() {

        SpLog.verbose(TAG, "onScanProgress()");

        // for pending events
        processJobQueue();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        SpLog.verbose(TAG, "onStartJob()");

        // Attaching comes first because processJobQueue hands requests to mScanSession.
        mScanSession = MediaScanSession.attach(this, this);
        mJobParameters = jobParameters;

        processJobQueue();

        // With no accepted work there is nothing to wait for, so the job ends at once; returning
        // true instead keeps it running until jobFinished in onScanFinished.
        if (mRunningWorkItemList.isEmpty()) {
            mScanSession.detach(this);
            return false;
        }

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        SpLog.verbose(TAG, "onStopJob()");

        // Running items are dropped without being completed, and detaching may cancel the scan if
        // no other client is attached.
        mRunningWorkItemList.clear();
        mScanSession.detach(this);

        // From Android 12 the stop reason decides: any stop other than an app cancel, such as one
        // from cancelAllJobs, asks for a reschedule. On older versions the job is never
        // rescheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int reason = jobParameters.getStopReason();
            SpLog.verbose(TAG, "getStopReason() = " + reason);
            if (reason != JobParameters.STOP_REASON_CANCELLED_BY_APP) {
                // the job needs to be rescheduled.
                return true;
            }
        }

        return false;
    }
}
