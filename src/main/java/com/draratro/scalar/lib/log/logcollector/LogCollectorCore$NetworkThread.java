/*
 * Runs upload jobs on a worker thread: uploadUpto queues a job, and doWork drains the queue, asks
 * the core for the stored logs up to each job's time and sends them one by one. Each entry is
 * checked for connectivity and permission, formatted by the core, then handed to the application's
 * sender, and its outcome goes back to the core, which deletes entries marked for deletion. A
 * failed send stops the current batch and discards every pending job. After draining, the thread
 * calls close on the event manager, itself and the storage thread when the event manager is closed
 * and the storage side has set storageClosed.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.ShowDebugLog;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;

class LogCollectorCore$NetworkThread extends ThreadManager {
    final LogCollectorCore core;
    /**
     * Holds pending jobs in arrival order; offer never blocks, so a full queue makes uploadUpto
     * return false.
     */
    private BlockingQueue<LogCollectorCore$NetworkThread$NetworkThreadData> queue;

    LogCollectorCore$NetworkThread(LogCollectorCore core) {
        super("Network");
        this.core = core;
        int capacity = core.getLogLimit();
      // Capacity is the configured log limit plus 100, so a limit of 50 gives room for 150 jobs;
      // the limit is read once here, so later config changes do not resize this queue.
      this.queue = new ArrayBlockingQueue<>(capacity + 100);
    }

    private SendResult send(JSONObject data) {
        if (data == null) {
            return SendResult.ILLEGAL_FORMAT;
        }
        // Offline counts as FAIL, so in handleResult the entry is kept in storage rather than
        // deleted.
        if (!this.core.networkMonitor.isConnected()) {
           return SendResult.FAIL;
        }

		ConfirmPermission status = this.core.application.getConfirmPermission(data);
		if (status == ConfirmPermission.ACCESS_FAIL) {
			return SendResult.FAIL;
		}
		if (status == ConfirmPermission.DENIED) {
			return SendResult.PERMITTION_DENIED;
		}
		String json = this.core.toJsonString(data);
		return this.core.application.getSender().send(json);
    }

    private void handleResult(LogData d, SendResult result) {
        LogCollector.LogResult status = LogCollector.LogResult.OK;
        boolean toDelete = true;
        switch(result) {
        case FAIL :
            ShowDebugLog.logDebug("LOG", "SonyLogCore$NetworkThread::job Upload Status: failed. JobQueue size: "+queue.size());
            status = LogCollector.LogResult.UPLOADFAILED;
            toDelete = false;
            // A failure drops all queued upload jobs, not just the current one, while the entry
            // itself stays stored because toDelete is false.
            queue.clear();
            ShowDebugLog.logDebug("LOG", "SonyLogCore$NetworkThread::job  Job queue cleared. JobQueue size: "+queue.size());
            break;
        // Format and permission failures still mark the entry for deletion, so it leaves storage
        // instead of being fetched again.
        case ILLEGAL_FORMAT: toDelete = true;
                            status = LogCollector.LogResult.UPLOADFAILED;
                            ShowDebugLog.logDebug("LOG", "SonyLogCore$NetworkThread::job Upload Status: Illegal format ");
                            break;
            case PERMITTION_DENIED: ShowDebugLog.logDebug("LOG", "SonyLogCore$NetworkThread::job Upload Status: Invalid ");
                            toDelete = true; 
                            status = LogCollector.LogResult.UPLOADFAILED;
                            break;
            case UPLOADED : toDelete = true;
                            ShowDebugLog.logDebug("LOG", "SonyLogCore$NetworkThread::job Upload Status: Success ");
                            break;
            default : throw new IllegalStateException("Unknown SendResult is added");
        }
        // toDelete becomes isUploaded in onProcessResult: true queues deletion of this entry,
        // false with a non-OK status raises UPLOADFAIL.
        this.core.onProcessResult(d, LogCollector.LogProcess.UPLOAD, status, toDelete);
        return;
    }

    private void uploadLogs(List<LogData> toUpload) {
        if (toUpload != null) {
            ShowDebugLog.logDebug("LOG", "SonyLogCore$NetworkThread::job Upload count : "+ toUpload.size());
            for (LogData d : toUpload) {
                JSONObject logEntry = d.getValue();
                SendResult status = send(logEntry);
                handleResult(d, status);
                // Stop the batch on FAIL; the remaining entries stay stored, and handleResult has
                // already emptied the job queue.
                if (status == SendResult.FAIL) {
                    return;
                }
            }
        } else {
            ShowDebugLog.logDebug("LOG", "SonyLogCore$NetworkThread::job Upload: Nothing to upload");
        }
    }

    public boolean uploadUpto(long time, int other) {
        LogCollectorCore$NetworkThread$NetworkThreadData d = new LogCollectorCore$NetworkThread$NetworkThreadData(this);
        d.type = LogCollectorCore.SendType.UPLOADUPTO;
        d.time = time;
        d.other = other;
        boolean op = this.queue.offer(d);
        resume();
        return op;
    }

    @Override
    public void doWork() {
        while(!this.queue.isEmpty()) {
            LogCollectorCore$NetworkThread$NetworkThreadData d = this.queue.poll();
            switch(d.type) {
            case UPLOADUPTO :
                ShowDebugLog.logDebug("LOG", "SonyLogCore$NetworkThread::job Processing uploadUpto "+d.time);
                // Blocks until the storage thread has fetched the list; a null result (its queue
                // was full or the wait was interrupted) ends this run early, leaving later jobs
                // queued and skipping the shutdown check.
                List<LogData> toUpload = this.core.getUploadUntil(d.time, d.other);
                if (toUpload != null) {
                    uploadLogs(toUpload);
                } else {
                    return;
                }
                break;
            default : throw new IllegalStateException("Unknown SendType is added");
            }
        }
        // Shutdown is checked only after the queue is drained, and needs both a closed event
        // manager and the flag the storage thread sets after its own drain.
        if (this.core.eventManager.isClosed() && this.core.storageClosed) {
            this.core.eventManager.close();
            this.close();
            this.core.storageThread.close();
        }
        ShowDebugLog.logDebug("LOG", "Network Thread Job Queue empty. Time: "+this.core.device.getTime());
    }
}
