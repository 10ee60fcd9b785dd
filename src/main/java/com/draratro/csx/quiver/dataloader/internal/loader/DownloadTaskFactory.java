/*
 * Creates download tasks for a requested TaskType.
 */
package com.draratro.csx.quiver.dataloader.internal.loader;

public interface DownloadTaskFactory {
    DownloadTask createTask(TaskType type);
}
