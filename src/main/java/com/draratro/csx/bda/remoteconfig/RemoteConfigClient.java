package com.draratro.csx.bda.remoteconfig;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;
import com.draratro.csx.bda.actionlog.internal.util.FileUtils;
import com.draratro.csx.bda.remoteconfig.exception.RemoteConfigException;
import com.draratro.csx.bda.remoteconfig.internal.downloadercore.Downloader;
import com.draratro.csx.bda.sdpcore.SdkCore;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The client class for the RemoteConfig module. The first step in using the module is to get a RemoteConfigClient instance and call its
 * initialize(boolean, RemoteConfigValidator) method.
 * <p>
 * Once an instance has been created for a given module name, the same instance is returned for all subsequent requests.
 */
public class RemoteConfigClient {

    private static final String logTag = RemoteConfigClient.class.getSimpleName();
    /**
     * Keyed by module name. getClient, which only ever adds entries, reads and writes it under the
     * class lock.
     */
    public static  Map<String, RemoteConfigClient> clients = new HashMap<>();

    public static synchronized RemoteConfigClient getClient(String moduleName) {
        CheckUtils.checkNotEmpty(moduleName, "moduleName");

        // Downloader.applyLogLevels runs only when the map is empty, that is, before the first client is
        // created.
        if (clients.isEmpty()) {
            Downloader.applyLogLevels();
        }

        RemoteConfigClient client = clients.get(moduleName);
        if (client == null) {
            // Every caller using the same module name shares this one instance, including its
            // initialized state and its downloaders.
            client = new RemoteConfigClient(moduleName);
            clients.put(moduleName, client);
        }

        return client;
    }

    private RemoteConfigClient(String moduleName) {
        this.moduleName = moduleName;
        this.logPrefix = String.format("%s[%s]: ", logTag, moduleName);
    }

    private final String moduleName;
    private final String logPrefix;

    /**
     * Set by initialize. A non-null validator is what marks the client as initialized.
     */
    private String storageDirectory = null;
    private RemoteConfigValidator validator = null;

    // Downloaders by key, reused for repeated requests
    private Map<String, RemoteConfigDownloaderBase> downloaders = new HashMap<>();

    private boolean isNotRegistered() {
        return (!SdkCore.getInstance().isModuleAllowed(moduleName));
    }

    /**
     * entityId, appName, appVersion and resourceName must be non-empty. The two URLs only need to
     * be non-null.
     */
    private void validateSettings(RemoteConfigSettings remoteConfigSettings) {
        CheckUtils.checkNotEmpty(remoteConfigSettings.getEntityId(), logPrefix + "remoteConfigSettings.entityId");
        CheckUtils.checkNotNull(remoteConfigSettings.getBaseUrl(), logPrefix + "remoteConfigSettings.baseUrl");
        CheckUtils.checkNotNull(remoteConfigSettings.getCertificateUrl(), logPrefix + "remoteConfigSettings.certificateUrl");
        CheckUtils.checkNotEmpty(remoteConfigSettings.getAppName(), logPrefix + "remoteConfigSettings.appName");
        CheckUtils.checkNotEmpty(remoteConfigSettings.getAppVersion(), logPrefix + "remoteConfigSettings.appVersion");
        CheckUtils.checkNotEmpty(remoteConfigSettings.getResourceName(), logPrefix + "remoteConfigSettings.resourceName");
    }

    /**
     * Creates a single downloader.
     * <p>
     * Returns the existing downloader if one is already in the map for the same entity ID and resource name.
     * Different types of downloaders can not be created for the same key.
     * <p>
     * Throws when the instance is not initialized or remoteConfigSettings is invalid.
     * @param remoteConfigSettings Retrieval information
     * @return Single-use downloader
     */
    public synchronized RemoteConfigDownloader getDownloader(RemoteConfigSettings remoteConfigSettings) {

        CheckUtils.checkState(isInitialized(),  logPrefix + "RemoteConfigClient instance not initialized");
        CheckUtils.checkNotNull(remoteConfigSettings,  logPrefix + "remoteConfigSettings");
        validateSettings(remoteConfigSettings);

        // The key is "entityId/resourceName", for example "e1/config.json". Two requests that
        // differ only in URL or app version share the first downloader, with the settings it was
        // created from.
        String downloaderKey = generateDownloaderKey(remoteConfigSettings);

        RemoteConfigDownloader downloader = null;
        RemoteConfigDownloaderBase target = downloaders.get(downloaderKey);

        if (target != null) {
            // A key is bound to the first downloader type stored under it.
            if (!(target instanceof RemoteConfigDownloader)) {
                throw new UnsupportedOperationException(logPrefix + "Can not use different types of downloader with the same request ID.");
            }

            downloader = (RemoteConfigDownloader)target;
        } else {
            RemoteConfigDownloaderImpl singularDownloader = new RemoteConfigDownloaderImpl();
            // The downloader is initialized before it is stored, so the map never holds an
            // uninitialized entry.
            singularDownloader.initialize(remoteConfigSettings, storageDirectory, validator);

            downloaders.put(downloaderKey, singularDownloader);
            downloader = singularDownloader;
        }

        return downloader;
    }

    /**
     * Not implemented; always throws {@link UnsupportedOperationException}.
     * @param remoteConfigSettings Retrieval information
     * @return never returns
     */
    @Deprecated
    public synchronized RemoteConfigPeriodicDownloader createPeriodicDownloader(RemoteConfigSettings remoteConfigSettings) {
        throw new UnsupportedOperationException(logPrefix + "This method is not implemented yet.");
    }

    private String generateDownloaderKey(RemoteConfigSettings remoteConfigSettings) {
        // One downloader per entity ID and resource name
        return remoteConfigSettings.getEntityId() + "/" + remoteConfigSettings.getResourceName();
    }

    /**
     * Initializes the client. The client must not be in the initialized state and SdkCore must be initialized.
     * Throws when already initialized or configValidator is null.
     *
     * @param cleanStorage Currently not used
     * @param validator Validator for the remote configuration
     * @throws IOException If the storage directory does not exist and cannot be created
     */
    public synchronized void initialize(boolean cleanStorage, RemoteConfigValidator validator) throws IOException {
        // Must fail before anything is assigned. A second call on an initialized client therefore
        // leaves it unchanged.
        CheckUtils.checkState(!isInitialized(), logPrefix + "RemoteConfigClient instance already initialized");
        CheckUtils.checkState(SdkCore.getInstance().isInitialized(), logPrefix + "SdkCore instance not initialized");
        CheckUtils.checkNotNull(validator, logPrefix + "configValidator");

        // For module "OptingManager" this gives
        // <filesDir>/com.draratro.csx.bda.remoteconfig/OptingManager.
        storageDirectory = SdkCore.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + "com.draratro.csx.bda.remoteconfig" + File.separator + moduleName;

        File dir = new File(storageDirectory);
        if (!dir.exists()) {
            // When the throw happens, validator is still null. The client stays uninitialized and
            // initialize can be retried.
            if (!dir.mkdirs()) {
                throw new IOException("Failed to make directory(" + storageDirectory + ").");
            }
        }

        // Assigned last, so the client counts as initialized only once the directory exists.
        this.validator = validator;

        ActionLogUtilLogger.getInstance().info(logTag, logPrefix + "RemoteConfigClient initialize succeeded.");
    }

    public synchronized boolean isInitialized() {
        return (validator != null);
    }

    /**
     * Purges all downloaders and deletes the storage directory.
     * If the module is not registered with SdkCore, the whole RemoteConfig storage directory is deleted.
     * <p>
     * Throws when the RemoteConfigClient is not initialized.
     * </p>
     *
     * @throws RemoteConfigException In the event of unexpected error, this exception is thrown after all downloaders have been processed.
     */
    public synchronized void purge() throws RemoteConfigException, InterruptedException {
        CheckUtils.checkState(isInitialized(), logPrefix + "RemoteConfigClient instance not initialized");

        // Purge every downloader; a failure of one does not stop the others

        boolean success = true;
        // Every entry is removed even when its purge throws RemoteConfigException. An
        // InterruptedException, however, leaves the remaining entries and the validator in place.
        for (Iterator<Map.Entry<String, RemoteConfigDownloaderBase>> iterator = this.downloaders.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, RemoteConfigDownloaderBase> entry = iterator.next();

            try {
                entry.getValue().purge();
            } catch (RemoteConfigException e) {
                ActionLogUtilLogger.getInstance().error(logTag, logPrefix + "Unexpected error occurred during purge.", e);
                success = false;
            }

            iterator.remove();
        }

        IOException ioException = null;
        String storageDirectory = this.storageDirectory;

        // When SdkCore does not allow the module, the parent directory shared by all modules is
        // deleted instead.
        if (isNotRegistered()) {
            storageDirectory = SdkCore.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + "com.draratro.csx.bda.remoteconfig";
        }
        if (!FileUtils.deleteDirectory(storageDirectory)) {
            ioException = new IOException("Failed to delete directory(" + storageDirectory + ").");
            success = false;
        }

        // The validator is cleared even after failures, so the client always ends up uninitialized
        // and can be initialized again.
        this.validator = null;

        if (!success) {
            final StringBuilder errorMessage = new StringBuilder();

            errorMessage.append(logPrefix).append("Purge is failed. Unexpected error occurred.");

            // ioException is null when only a downloader purge failed.
            throw new RemoteConfigException(errorMessage.toString(), ioException);
        } else {
            ActionLogUtilLogger.getInstance().info(logTag, logPrefix + "RemoteConfigClient purge succeeded.");
        }
    }

    /**
     * Terminates all downloaders without deleting files.
     * <p>
     * Throws when the RemoteConfigClient is not initialized.
     * </p>
     *
     * @throws InterruptedException If interrupted while waiting for a downloader to terminate.
     */
    public synchronized void terminate() throws InterruptedException {
        CheckUtils.checkState(isInitialized(), logPrefix + "RemoteConfigClient instance not initialized");

        // An InterruptedException from one downloader stops the loop. The remaining entries and
        // the validator are left unchanged.
        for (Iterator<Map.Entry<String, RemoteConfigDownloaderBase>> iterator = this.downloaders.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, RemoteConfigDownloaderBase> entry = iterator.next();

            entry.getValue().terminate();
            iterator.remove();
        }

        this.validator = null;

        ActionLogUtilLogger.getInstance().info(logTag, logPrefix + "RemoteConfigClient terminate succeeded.");
    }

}
