/*
 * Carries one queued network job: its kind, the cutoff time, an extra int passed on to the storage
 * lookup, and the owning thread.
 */
package com.draratro.scalar.lib.log.logcollector;

final class LogCollectorCore$NetworkThread$NetworkThreadData {
    LogCollectorCore.SendType type;
    long time;
    int other;
    final LogCollectorCore$NetworkThread thread;

    LogCollectorCore$NetworkThread$NetworkThreadData(LogCollectorCore$NetworkThread thread) {
        this.thread = thread;
        this.time = 0;
    }
}
