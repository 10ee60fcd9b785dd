/*
 * Runs queued scan commands one at a time on a single background-priority worker thread and turns
 * their progress into one percentage in ScanState. Each command has a weight: submit adds it to
 * totalWork, a finished command adds it to completedWork, and the running command's reported
 * progress is added on top. The queue, the counters and the worker reference are read and changed
 * under the instance lock. When the queue runs dry the worker clears itself and the counters, so a
 * later start() launches a new thread, and ScanState shows scanning for as long as a worker runs.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.os.Process;

import com.draratro.songpal.util.SpLog;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 在一个工作线程上按顺序执行 ScanCommand
 */
class ScanExecutor implements Runnable
{
    private final ConcurrentLinkedQueue<ScanCommand<?>> pendingCommands
            = new ConcurrentLinkedQueue<>();

    /**
     * 別スレッドから代入されるため volatile を付ける。
     */
    private volatile Runnable progressCallback;

    /**
     * Sum of weights submitted since the counters were last reset, less those cancelled while
     * still queued.
     */
    private int totalWork = 0;

    /**
     * Weights of the commands finished in the current run.
     */
    private int completedWork = 0;

    /**
     * Command being run, or the last one until the loop's next pass; the cancel and status methods
     * read it under the lock.
     */
    private ScanCommand<?> currentCommand;

    /**
     * このインスタンスが面倒を見るスレッド
     */
    private Thread worker;

    /**
     * Converts absolute work to a clamped percentage: with totalWork 30, completedWork 10 and 5
     * reported by the running command, min(15, 30) * 100 / 30 = 50. Reports 0 while no work is
     * counted.
     */
    private void publishProgress(int progress) {
        int percent = (totalWork != 0)
                ? Math.min(progress, totalWork) * 100 / totalWork
                : 0;

        ScanState.getInstance().setProgress(percent);
        SpLog.debug("ScanExecutor", "scan progress : " + percent + "%");
    }

    private void resetCounters() {
        totalWork = 0 ;
        completedWork = 0 ;
    }

    /**
     * Matching queued commands are dropped and their weight subtracted so the percentage stays
     * right; a matching running command is only asked to cancel, and its weight still counts as
     * completed when it returns.
     */
    void cancelCommands(Class<?> clz, String tag) {
        SpLog.debug("ScanExecutor", String.format("ScanExecutor.cancel(%s, %s)", clz.getSimpleName(), tag));

        synchronized (this) {
            for (Iterator<ScanCommand<?>> i = pendingCommands.iterator(); i.hasNext();) {
                ScanCommand<?> c = i.next();
                if (c.isSameCommand(clz, tag)) {
                    totalWork -= c.getWeight();
                    i.remove();
                }
            }

            if (currentCommand != null && currentCommand.isSameCommand(clz, tag)) {
                currentCommand.cancelTask();
            }
        }
    }

    /**
     * Counters are reset here only when nothing runs; otherwise the worker resets them when it
     * finds the queue empty.
     */
    void cancelAll() {
        SpLog.debug("ScanExecutor", "ScanExecutor.cancelAll()");

        synchronized (this) {
            pendingCommands.clear();
            if (currentCommand != null) {
                currentCommand.cancelTask();
            } else {
                resetCounters();
            }
        }
    }

    boolean hasPendingWork() {
        boolean remaining = false;
        synchronized (this) {
            // pendingCommands と currentCommand の整合性をとるために synchronized でまとめて判定する
            if( !pendingCommands.isEmpty() ) {
                remaining = true;
            } else if ((currentCommand != null) && !currentCommand.isIdle()) {
                remaining = true;
            }
        }
        return remaining;
    }

    /**
     * Checks queued commands only, not the one running.
     */
    boolean hasCommand(Class<?> clz, String tag) {
        boolean given = false;
        synchronized (this) {
            for (Iterator<ScanCommand<?>> i = pendingCommands.iterator(); i.hasNext();) {
                ScanCommand<?> c = i.next();
                if (c.isSameCommand(clz, tag)) {
                    given = true;
                    break;
                }
            }
        }

        return given;
    }

    void setCallback(Runnable callback) {
        this.progressCallback = callback;
    }

    /**
     * Starts a worker only if none exists; run() clears worker under the same lock, so work
     * submitted after the queue emptied needs another start().
     */
    synchronized void start() {
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    /**
     * Only queues the command and counts its weight; it runs once a worker exists.
     */
    void submit(ScanCommand<?> command) {
        SpLog.info("ScanExecutor", String.format("ScanExecutor.submit(%s)", command));

        synchronized (this) {
            pendingCommands.add(command);
            totalWork += command.getWeight();
        }
    }

    @Override
    public void run() {
        ScanState.getInstance().setScanning(true);

        publishProgress(completedWork);

        long startTime = ScanState.getInstance().getScanStartTime();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ScanCommand.ProgressListener progressListener = new ScanCommand.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                publishProgress(completedWork + progress);
            }
        };

        for (;;) {
            ScanCommand<?> command;
            synchronized (this) {
                // 前のコマンドの分を完了済みとして加算する
                if (currentCommand != null) {
                    currentCommand.setProgressListener(null);
                    publishProgress(completedWork += currentCommand.getWeight());
                }

                if (!pendingCommands.isEmpty()) {
                    currentCommand = pendingCommands.poll();
                    command = currentCommand;
                } else {
                    currentCommand = null;
                    worker = null;
                    resetCounters();
                    break;
                }
            }
            SpLog.info("ScanExecutor", "execute command: " + command);

            // progress callback を登録して、実行する
            command.setProgressListener(progressListener);
            // Runs outside the lock so submit and cancel are not blocked while a command works;
            // each command gets the same start time from ScanState.
            command.execute(startTime);

            // Runs on the worker thread after each command returns.
            if (progressCallback != null) {
                progressCallback.run();
            }
        }

        ScanState.getInstance().setScanning(false);

        SpLog.info("ScanExecutor", "scan time: " + (System.currentTimeMillis() - startTime) + "[ms]");
    }

}
