/*
 * One queued storage job: the operation to run plus the fields that operation reads; lock is
 * non-null only for the two jobs whose caller waits for a reply.
 */
package com.draratro.scalar.lib.log.logcollector;

public final class LogCollectorCore$StorageThread$LogStoreThreadData {
    LogCollectorCore.Function function;

    LogData logData;
    long time;
    long timestamp;
    int other;
    Object lock;
    final LogCollectorCore$StorageThread thread;

    public LogCollectorCore$StorageThread$LogStoreThreadData(LogCollectorCore$StorageThread thread) {
        this.thread = thread;
        this.lock = null;
        this.time = 0;
        this.timestamp = 0;
        this.other = 0;
    }
}
