package com.draratro.csx.bda.remoteconfig;

/**
 * Processing result and acquired configuration of a download.
 */
public class RemoteConfigDownloadResult {

    /**
     * Both fields are final and set only in the constructor. Nothing here checks either one for
     * null.
     */
    private final DownloadResult result;
    private final RemoteConfigObject object;

    /**
     * Creates an instance.
     * @param result Processing result of the download
     * @param object Acquired object
     */
    public RemoteConfigDownloadResult(DownloadResult result, RemoteConfigObject object) {
        this.result = result;
        this.object = object;
    }

    /**
     * Gets the acquired configuration.
     * @return {@link RemoteConfigObject} instance
     */
    public RemoteConfigObject getObject() {
        return object;
    }

    /**
     * Gets the result of the configuration download process.
     * @return {@link DownloadResult} value
     */
    public DownloadResult getResult() {
        return result;
    }

}
