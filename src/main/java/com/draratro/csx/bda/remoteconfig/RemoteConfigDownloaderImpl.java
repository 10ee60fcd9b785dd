package com.draratro.csx.bda.remoteconfig;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;
import com.draratro.csx.bda.remoteconfig.exception.RemoteConfigException;
import com.draratro.csx.bda.remoteconfig.internal.RemoteConfigObjectManager;
import com.draratro.csx.bda.remoteconfig.internal.configcollector.ConfigCollectTask;
import com.draratro.csx.bda.remoteconfig.internal.configcollector.ConfigCollectorControlInfoProvider;
import com.draratro.csx.bda.remoteconfig.internal.downloadercore.Downloader;
import com.draratro.csx.bda.sdpcore.SdkCore;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

class RemoteConfigDownloaderImpl extends RemoteConfigDownloaderBase implements RemoteConfigDownloader, ConfigCollectorControlInfoProvider.Provider {

    private static final String logTag = RemoteConfigDownloader.class.getSimpleName();
    /**
     * Hides the base class logPrefix; log lines in this class use this field. It is replaced in
     * onInitialized.
     */
    private String logPrefix = logTag + "[unknown]: ";

    public RemoteConfigDownloaderImpl() {
    }

    /**
     * A single thread runs the downloads one at a time, in submission order. The executor is never
     * recreated after shutdown.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private RemoteConfigObjectManager objectManager = null;

    @Override
    public RemoteConfigObjectManager getObjectManager() {
        return objectManager;
    }

    @Override
    public Downloader getDownloader() {
        return dataLoader;
    }

    @Override
    public RemoteConfigSettings getSettings() {
        return remoteConfigSettings;
    }

    /**
     * Convenience method for determining the initialization.
     * @return True if initialized.
     */
    private boolean isInitialized() {
        // Null before initialize and again after purge or terminate. After either one, download is
        // refused before it reaches the shut-down executor.
        return remoteConfigSettings != null;
    }

    /**
     * Shuts down the executor, cancels tasks that never started and waits until it has terminated.
     * @throws InterruptedException If interrupted while waiting
     */
    private void shutdownExecutor() throws InterruptedException {
        // shutdownNow interrupts the running task and returns the queued ones. Tasks from submit
        // are FutureTasks, so cancelling them makes their Futures report cancellation.
        List<Runnable> runnables = executor.shutdownNow();
        for (Runnable r : runnables) {
            if (r instanceof FutureTask) {
                ((FutureTask) r).cancel(true);
            } else {
                // Cannot cancel this task, so log it
                ActionLogUtilLogger.getInstance().warn(logTag, logPrefix + "Task(never commenced) is not FutureTask instance. Canceling task can not be performed, but termination continues. Task is " + r.getClass().getName());
            }
        }

        // Polls every 10 ms with no upper bound, until the running task has ended.
        while (! executor.isTerminated()) {
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                ActionLogUtilLogger.getInstance().error(logTag, logPrefix + "Terminate is dropped. Because interruption occurs during terminate processing", e);
                throw e;
            }
        }
    }

    /**
     * Submits a download task to the executor.
     * <p>
     * Throws when the downloader is not initialized.
     * @return Future of the download result.
     */
    @Override
    public synchronized Future<RemoteConfigDownloadResult> download() {

        // Synchronized with purge and terminate, so a download cannot be submitted while a
        // shutdown is in progress.
        CheckUtils.checkState(isInitialized(), logPrefix + "RemoteConfigDownloader instance not initialized");

        // The task reads settings, downloader and validator through this provider
        ConfigCollectTask configCollector = new ConfigCollectTask(new ConfigCollectorControlInfoProvider(this));

        return executor.submit(configCollector);
    }

    @Override
    public RemoteConfigValidator getValidator() {
        return validator;
    }

    @Override
    protected synchronized void onInitialized() {
        // Runs after the base class has applied its defaults, so the timeout here is always
        // greater than 0.
        objectManager = new RemoteConfigObjectManager(remoteConfigSettings.getTimeout());
        // Include entity ID and resource name in the log prefix
        logPrefix = String.format("%s[%s.%s]: ", logTag, remoteConfigSettings.getEntityId(), remoteConfigSettings.getResourceName());
    }

    /**
     * Purges the downloader: shuts down pending tasks, then purges and terminates the Downloader.
     * @throws RemoteConfigException Purging the Downloader failed.
     */
    @Override
    synchronized void purge() throws RemoteConfigException, InterruptedException {
        // Stop the tasks before deleting files
        shutdownExecutor();

        dataLoader.initialize(SdkCore.getInstance().getContext());

        boolean dataLoaderResult = dataLoader.purge();

        // A terminate failure is only logged. Only the purge result decides whether an exception
        // is thrown.
        if (!dataLoader.terminate()) {
            ActionLogUtilLogger.getInstance().warn(logTag, logPrefix + "Unexpected error occurred in Downloader.terminate() during purge.");
        }

        // Mark as not initialized
        remoteConfigSettings = null;

        // The settings were cleared above, so even when this throws, the downloader counts as
        // uninitialized.
        if (!dataLoaderResult) {
            throw new RemoteConfigException(logPrefix + "Purge is failed. Unexpected error occurred in Downloader.purge()");
        }

    }

    /**
     * Terminates the downloader, cancelling pending tasks.
     * <p>
     * Does not delete files.
     */
    @Override
    synchronized void terminate() throws InterruptedException {
        // Files stay on disk. Only tasks that never started are cancelled, and the running one is
        // interrupted.
        shutdownExecutor();

        // Mark as not initialized
        remoteConfigSettings = null;
    }

}
