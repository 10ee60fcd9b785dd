package com.draratro.csx.bda.remoteconfig;

import java.util.concurrent.Future;

/**
 * Single-use downloader.
 * Instances are created using {@link RemoteConfigClient#getDownloader(RemoteConfigSettings)}.
 */
public interface RemoteConfigDownloader {

    /**
     * Starts a download of the configuration.
     * @return Future of the download result
     */
    Future<RemoteConfigDownloadResult> download();
}
