package com.draratro.csx.bda.remoteconfig;

import com.draratro.csx.bda.remoteconfig.exception.RemoteConfigException;
import com.draratro.csx.bda.remoteconfig.internal.downloadercore.Downloader;

import java.io.File;

/**
 * Base class of the downloaders created by {@link RemoteConfigClient}.
 */

abstract class RemoteConfigDownloaderBase {

    /**
     * Null before initialize. The subclass treats null as not initialized.
     */
    protected RemoteConfigSettings remoteConfigSettings = null;
    // Directory given by the client
    protected String logPrefix = null;

    protected String storageDirectory = null;
    protected RemoteConfigValidator validator = null;
    protected Downloader dataLoader = null;

    /**
     * Called at the end of initialize, after every field, including dataLoader, has been set.
     */
    protected abstract void onInitialized();

    /**
     * Initializes the downloader with a copy of the settings and creates the Downloader instance.
     * @param remoteConfigSettings Remote configuration acquisition settings
     * @param storageDirectory Path of the client's directory; data is stored in its "dataloader" subdirectory
     * @param validator The parser for the downloaded configuration data.
     */
    final synchronized void initialize(RemoteConfigSettings remoteConfigSettings, String storageDirectory, RemoteConfigValidator validator) {
        // Copy the settings and replace out-of-range values with defaults
        this.remoteConfigSettings = remoteConfigSettings.clone();
        // The settings are cloned first, so the defaults land in the copy and never in the
        // caller's object. Out-of-range values are replaced: retryCount <= 0 becomes 30,
        // retryDelay < 0 becomes 0 (0 itself is kept), and timeout <= 0 becomes 600. For example,
        // timeout -5 becomes 600.
        if (this.remoteConfigSettings.getRetryCount() <= 0) {
            this.remoteConfigSettings.setRetryCount(30);
        }
        if (this.remoteConfigSettings.getRetryDelay() < 0) {
            this.remoteConfigSettings.setRetryDelay(0);
        }
        if (this.remoteConfigSettings.getTimeout() <= 0) {
            this.remoteConfigSettings.setTimeout(600);
        }

        this.logPrefix = storageDirectory;
        // For example, <filesDir>/com.draratro.csx.bda.remoteconfig/OptingManager/dataloader.
        this.storageDirectory = storageDirectory + File.separator + "dataloader";
        this.validator = validator;
        // buildDataLoader reads remoteConfigSettings and this.storageDirectory, so it must run
        // after both are assigned.
        this.dataLoader = buildDataLoader();

        onInitialized();
    }

    private Downloader buildDataLoader() {
        // With entity "e1" and resource "cfg", the pool name is
        // "com.draratro.csx.bda.remoteconfig.e1.cfg".
        Downloader loader = new Downloader(
                new Downloader.Settings()
                        .setPoolName("com.draratro.csx.bda.remoteconfig." + remoteConfigSettings.getEntityId() + "." + remoteConfigSettings.getResourceName())
                        .setRequestKey(remoteConfigSettings.getEntityId())
                        .setGroupId(remoteConfigSettings.getAppName())
                        .setSubKey(remoteConfigSettings.getAppVersion())
                        .setLabel(storageDirectory)
                        .setFileName(remoteConfigSettings.getResourceName())
                        .setPrimaryUrl(remoteConfigSettings.getBaseUrl())
                        .setFallbackUrl(remoteConfigSettings.getCertificateUrl())
                        .setTimeout(remoteConfigSettings.getTimeout()));

        return loader;
    }

    /**
     * Purges the downloader and deletes its data.
     * @throws RemoteConfigException Removal of the data failed.
     */
    abstract void purge() throws RemoteConfigException, InterruptedException;

    /**
     * Terminates the downloader, cancelling pending tasks.
     * <p>
     * Does not delete files.
     */
    abstract void terminate() throws InterruptedException;

}
