/*
 * Runs the log collector's storage work on a worker thread. Callers queue jobs through addLog,
 * deleteUpto, getUploadUntil and getDatabaseSize, and doWork runs them in arrival order against
 * the core's storage manager. Stores report back through the core's onProcessResult, while the two
 * queries write their answer into a field of the core and wake the caller waiting on the job's
 * lock. After startClosing, the next drain of the queue sets the core's storageClosed flag, which
 * the network thread checks before closing everything.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.ShowDebugLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class LogCollectorCore$StorageThread extends ThreadManager {
    /**
     * Set by startClosing; doWork turns it into core.storageClosed only after emptying the queue,
     * so jobs already queued still run first.
     */
    private boolean closing;
    final LogCollectorCore core;
    private BlockingQueue<LogCollectorCore$StorageThread$LogStoreThreadData> queue;

    LogCollectorCore$StorageThread(LogCollectorCore core) {
        super("Storage");
        this.closing = false;
        // Fixed at 100 pending jobs; offer fails instead of blocking when full, and each enqueue
        // method returns that false to its caller.
        this.queue = new ArrayBlockingQueue<>(100);
        this.core = core;
    }

    private void storeLog(LogCollectorCore$StorageThread$LogStoreThreadData d)
    {
      LogData logData = d.logData;
      LogCollector.LogResult status = this.core.storageManager.addLog(logData);
      // Passing false for isUploaded only matters for uploads; for STORE the core raises STOREADD
      // when the status is OK.
      this.core.onProcessResult(logData, LogCollector.LogProcess.STORE, status, false);
    }

    private void clearLog(LogCollectorCore$StorageThread$LogStoreThreadData d) {
        ShowDebugLog.logDebug("LOG", "SonyLogCore$StorageThread::job Clearing. Size before clear : "+this.core.storageManager.countLogsBetween(0L, System.currentTimeMillis()));
        this.core.storageManager.clearLogs();
        ShowDebugLog.logDebug("LOG", "SonyLogCore$StorageThread::job Log Cleared. Size : "+this.core.storageManager.countLogsBetween(0L, 9223372036854775807L));
    }

    private void deleteLog(LogCollectorCore$StorageThread$LogStoreThreadData d) {
        ShowDebugLog.logDebug("LOG", "SonyLogCore$StorageThread::job Deleting " + d.time + ", " + d.other);
        // d.other holds the log id the core passed to deleteUpto after a successful upload,
        // alongside that log's time.
        this.core.storageManager.removeLog(d.time, d.other);
    }

    private void handleGetDatabaseSize(LogCollectorCore$StorageThread$LogStoreThreadData d) {
        // The waiting caller holds this lock while it queues the job and releases it only inside
        // wait(), so this block cannot notify before the caller is waiting.
        synchronized (d.lock) {
            this.core.databaseSize = this.core.storageManager.getPendingCount();
            d.lock.notifyAll();
        }
    }

    private void handleGetUploadUntil(LogCollectorCore$StorageThread$LogStoreThreadData d) {
        synchronized (d.lock) {
            // Zero or a negative value, such as the -1 from LogCollectorCore.uploadUpto(long),
            // fetches every log up to the timestamp; a positive value goes to getLogsLimited with
            // that number.
            if (d.other <= 0) {
                ShowDebugLog.logDebug("LOG", "SonyLogCore$StorageThread::job getUploadUntil d.other < 0 " + d.timestamp + " " + d.other);
                this.core.uploadList = this.core.storageManager.getLogsUntil(d.timestamp);
            } else {
                ShowDebugLog.logDebug("LOG", "SonyLogCore$StorageThread::job getUploadUntil " + d.timestamp + " " + d.other);
                this.core.uploadList = this.core.storageManager.getLogsLimited(d.timestamp, d.other);
            }
            ShowDebugLog.logDebug("LOG", "SonyLogCore$StorageThread::job Thread notify from: " + Thread.currentThread().getName() + " -- " + d.lock.toString());
            d.lock.notifyAll();
        }
    }

    /**
     * Only raises the flag; nothing is closed until doWork next finishes draining the queue.
     */
    public void startClosing() {
        this.closing = true;
    }

    boolean deleteUpto(long time, int other) {
        LogCollectorCore$StorageThread$LogStoreThreadData d = new LogCollectorCore$StorageThread$LogStoreThreadData(this);
        d.function = LogCollectorCore.Function.DELETE;
        d.time = time;
        d.timestamp = 0L;
        d.other = other;
        d.lock = null;
        boolean op = this.queue.offer(d);
        resume();
        return op;
    }

    /**
     * Returns false without queueing when the queue is full, in which case nothing will ever
     * notify lock, so the caller must not wait.
     */
    public boolean getUploadUntil(long timestamp, int other, Object lock) {
        LogCollectorCore$StorageThread$LogStoreThreadData d = new LogCollectorCore$StorageThread$LogStoreThreadData(this);
        d.function = LogCollectorCore.Function.GETUPLOADUNTIL;
        d.lock = lock;
        d.time = 0L;
        d.timestamp = timestamp;
        d.other = other;
        boolean op = this.queue.offer(d);
        resume();
        return op;
    }

    boolean addLog(LogData logData) {
        ShowDebugLog.logDebug("LOG", "SonyLogCore$StorageThread::tAdd Store logData_JSON added to Queue");
        LogCollectorCore$StorageThread$LogStoreThreadData d = new LogCollectorCore$StorageThread$LogStoreThreadData(this);
        d.function = LogCollectorCore.Function.ADD;
        d.logData = logData;
        d.time = 0L;
        d.timestamp = 0L;
        d.other = 0;
        boolean op = this.queue.offer(d);
        resume();
        return op;
    }

    public boolean getDatabaseSize(Object lock) {
        LogCollectorCore$StorageThread$LogStoreThreadData d = new LogCollectorCore$StorageThread$LogStoreThreadData(this);
        d.function = LogCollectorCore.Function.GETTOUPLOADSIZE;
        d.lock = lock;
        d.time = 0L;
        d.timestamp = 0L;
        d.other = 0;
        boolean op = this.queue.offer(d);
        resume();
        return op;
    }

    @Override
    public void doWork() {
        
        // The queue is private and only doWork removes from it, so poll after a non-empty check
        // always returns a job.
        while (!this.queue.isEmpty()) {
            LogCollectorCore$StorageThread$LogStoreThreadData d = this.queue.poll();
            switch (d.function) {
                case DELETE:
                    deleteLog(d);
                    break;
                case GETTOUPLOADSIZE:
                    handleGetDatabaseSize(d);
                    break;
                case GETUPLOADUNTIL:
                    handleGetUploadUntil(d);
                    break;
                case CLEAR:
                    clearLog(d);
                    break;
                case ADD:
                    storeLog(d);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown log storage function added");
            }
        }
        // Setting the flag after the drain lets the network thread close the storage thread only
        // once its pending jobs are done.
        if (this.closing) {
            this.core.storageClosed = true;
        }
        ShowDebugLog.logDebug("LOG", "SonyLogCore$StorageThread::job Storage Thread Job Queue empty. Database size: " + this.core.storageManager.countLogs() + " Time: " + this.core.device.getTime());
    }
}
