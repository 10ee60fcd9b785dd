/*
 * States a task passes through; ModifyLogsTask sets RUNNING, then DONE.
 */
package com.draratro.csx.quiver.analytics.internal;

public enum TaskState
{
    READY,
    QUEUED,
    RUNNING,
    DONE
}
