/*
 * Runs one playback command as a scheduled job. schedule packs the command's value into the job
 * extras; onStartJob decodes it and binds to PlaybackService if no reference is held yet. The
 * command then runs either right away or from onServiceConnected once the binder arrives, so the
 * command and job parameters are kept in fields between those two steps. Each run ends with
 * jobFinished and no reschedule, and the binding stays open until onDestroy unbinds it.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.draratro.songpal.util.SpLog;

import java.util.concurrent.TimeUnit;

public class SendCommandJobService extends JobService {
    private static final String logTag = SendCommandJobService.class.getSimpleName();

    /**
     * Set through setPlaybackService from the binding callback and cleared only in onDestroy;
     * while it is set, later jobs skip binding.
     */
    private PlaybackService playbackService;
    private JobParameters jobParameters;
    private Const.Command command;
    private boolean isBound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the bound service to return PlaybackService.LocalBinder; any other
            // binder type throws ClassCastException here.
            PlaybackService.LocalBinder b = (PlaybackService.LocalBinder) service;
            setPlaybackService(SendCommandJobService.this, b.getService());
            onServiceBound(SendCommandJobService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onBindingDied(ComponentName name) {
        }
    };

    static void setPlaybackService(SendCommandJobService service,
                                   PlaybackService playbackService) {
        service.playbackService = playbackService;
    }

    static void onServiceBound(SendCommandJobService service) {
        service.executeCommand();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SpLog.debug(logTag, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SpLog.debug(logTag, "onDestroy");
        // isBound is set as soon as bindService has been called, so it marks when an unbind
        // is owed.
        if (isBound) {
            SpLog.debug(logTag, "unbindService");
            unbindService(serviceConnection);
            isBound = false;
            playbackService = null;
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SpLog.debug(logTag, "onStartJob");

        jobParameters = params;
        // The code comes from the "command" extra written by schedule; a job without that extra
        // reads 0.
        command = Const.Command.fromValue(params.getExtras().getInt("command"));

        if (playbackService == null) {
            SpLog.debug(logTag, "bindService");
            bindService(new Intent(this, PlaybackService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            isBound = true;
        } else {
            executeCommand();
        }

        // Returning true keeps the job alive after this method returns, until executeCommand calls
        // jobFinished, possibly later from the binding callback.
        return true; // processing
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        SpLog.debug(logTag, "onStopJob");
        // False tells the scheduler not to reschedule a job that is stopped before it finishes.
        return false; // not retry
    }

    private void executeCommand() {
        SpLog.debug(logTag, "executeCommand");
        // Both callers reach this point only with playbackService set: onStartJob checks it, and
        // the binding callback sets it first. Only BROADCAST_METADATA, OPEN and USER_DELETE do any
        // work; any other command just finishes the job.
        switch (command) {
            case BROADCAST_METADATA:
                playbackService.broadcastMetadata();
                break;
            case OPEN:
                playbackService.openCommand();
                break;
            case USER_DELETE:
                playbackService.updateNotification();
                break;
            default:
                break;
        }

        finishJob();
    }

    private void finishJob() {
        SpLog.debug(logTag, "finishJob");
        // False reports the work as done with no retry.
        jobFinished(jobParameters, false);
    }

    /**
     * コマンドの実行をJobSchedulerにスケジュールします。
     *
     * @param command 実行するコマンド
     */
    static void schedule(Context context, Const.Command command) {
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("command", command.getValue());

        // Every command uses the fixed job id 1000, so scheduling again while a job is pending
        // replaces it with the new command. The 10 ms override deadline makes the job run after at
        // most that delay; toMillis on a millisecond value leaves the 10 unchanged.
        JobInfo.Builder jobBuilder = new JobInfo.Builder(
                1000, new ComponentName(context, SendCommandJobService.class.getName()))
                .setExtras(extras)
                .setOverrideDeadline(TimeUnit.MILLISECONDS.toMillis(10));
        JobInfo jobInfo = jobBuilder.build();

        JobScheduler scheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }
}
