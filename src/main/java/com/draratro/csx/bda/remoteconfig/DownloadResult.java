package com.draratro.csx.bda.remoteconfig;

/**
 * Represents the result of downloader processing.
 */
public enum DownloadResult {
    /**
     * Reported through RemoteConfigDownloadResult.getResult.
     */
    SUCCESS,

    CANCEL,

    RETRY_OVER,

    ERROR,
}
