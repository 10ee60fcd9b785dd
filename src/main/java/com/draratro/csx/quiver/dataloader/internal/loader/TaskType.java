/*
 * The kinds of task that DownloadTaskFactory.createTask can build.
 */
package com.draratro.csx.quiver.dataloader.internal.loader;

public enum TaskType {
    DOWNLOAD_DATA,
    DOWNLOAD_METADATA;
}
