/*
 * Produces a remote config result for one entity and resource. call returns the cached config
 * while the shared RemoteConfigObjectManager reports it fresh; otherwise it initializes the
 * Downloader, makes up to retryCount + 1 attempts with randomized backoff between them, and
 * terminates the downloader afterward. A completed download is matched against the previous
 * version by path, or else parsed by the validator, and only an unchanged or newly valid download
 * is written back to the cache. Failure paths return the previous config, or the validator's
 * defaults when there is none, and interruption or cancellation propagates as an exception.
 */
package com.draratro.csx.bda.remoteconfig.internal.configcollector;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.remoteconfig.DownloadResult;
import com.draratro.csx.bda.remoteconfig.ParsedConfig;
import com.draratro.csx.bda.remoteconfig.RemoteConfigDownloadResult;
import com.draratro.csx.bda.remoteconfig.RemoteConfigObject;
import com.draratro.csx.bda.remoteconfig.RemoteConfigSettings;
import com.draratro.csx.bda.remoteconfig.internal.RemoteConfigObjectManager;
import com.draratro.csx.bda.remoteconfig.internal.downloadercore.Downloader;
import com.draratro.csx.bda.sdpcore.SdkCore;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Every normal return carries a non-null RemoteConfigObject, so callers always get some config;
 * only InterruptedException, CancellationException or a runtime exception leaves without one.
 */
public class ConfigCollectTask implements Callable<RemoteConfigDownloadResult> {

    private static final String LOG_TAG = ConfigCollectTask.class.getSimpleName();

    /**
     * Built once in the constructor, e.g. entity "e1" and resource "r1" give
     * "ConfigCollectTask[e1.r1]: ".
     */
    private final String logPrefix;

    private final ConfigCollectorControlInfoProvider provider;

    public ConfigCollectTask(final ConfigCollectorControlInfoProvider provider) {
        this.provider = provider;
        RemoteConfigSettings settings = provider.getSettings();
        logPrefix = String.format("%s[%s.%s]: ", LOG_TAG, settings.getEntityId(), settings.getResourceName());
    }

    /**
     * Execute remote config collect task.
     *
     * @return Download result (Remote config data)
     * @throws InterruptedException when this task is canceled
     */
    @Override
    public RemoteConfigDownloadResult call() throws InterruptedException {

        RemoteConfigObjectManager objectManager = provider.getObjectManager();
        RemoteConfigObject prevConfig = objectManager.getConfig();

        // A new RemoteConfigObjectManager starts with ABSENT status and no timestamp, so the first
        // call on a fresh manager always goes on to download.
        if (hasPreviousConfig(prevConfig) && !objectManager.isExpired()) {
            // Reuse current cache when the current cache is already downloaded and available
            ActionLogUtilLogger.getInstance().debug(LOG_TAG, logPrefix + "Previous remote config file is still valid. Pass previous remote config file.");
            // The cache itself is not touched here, so its timestamp is not refreshed; the caller
            // gets a copy marked SAME_AS_PREVIOUS_CONFIG_FILE.
            return new RemoteConfigDownloadResult(DownloadResult.SUCCESS, resolvePreviousConfig(prevConfig));
        }

        // Check the thread's interruption state for extra safety.
        // Thread.interrupted() also clears the thread's interruption state.
        if (Thread.interrupted()) {
            ActionLogUtilLogger.getInstance().info(LOG_TAG, logPrefix + "Download remote config file canceled just before start download.");
            // Thrown before the downloader is initialized, so no terminate is needed on this path.
            throw new InterruptedException();
        }

        return downloadConfig(prevConfig);
    }

    /**
     * Returns a new object, never prevConfig itself: with a previous config it keeps version and
     * parsed data under SAME_AS_PREVIOUS_CONFIG_FILE (a NEW_CONFIG_FILE entry is relabelled too);
     * without one it is ABSENT with an empty version and the validator's default parse.
     */
    private RemoteConfigObject resolvePreviousConfig(final RemoteConfigObject prevConfig) {
        if (hasPreviousConfig(prevConfig)) {
            return new RemoteConfigObject(RemoteConfigObject.RemoteConfigStatus.SAME_AS_PREVIOUS_CONFIG_FILE,
                    prevConfig.getVersion(), prevConfig.getParsedConfig());
        } else {
            return new RemoteConfigObject(RemoteConfigObject.RemoteConfigStatus.ABSENT_CONFIG_FILE,
                    "", provider.getValidator().parseDefault());
        }
    }

    /**
     * Build remote config file path.
     *
     * @param file Remote config file
     * @return Remote config file path
     */
    private String buildConfigPath(final File file) {
        RemoteConfigSettings settings = provider.getSettings();
        // With entity "e1", resource "r1" and file "c.json" this gives "e1/r1/c.json"; the string
        // is stored as the version and later compared by equals alone, so content under a matching
        // path is never parsed again.
        return settings.getEntityId() + "/" + settings.getResourceName() + "/" + file.getName();
    }

    /**
     * Download remote config file from server.
     *
     * @return Download result (Remote config data)
     * @throws InterruptedException when this task is canceled
     */
    private RemoteConfigDownloadResult downloadConfig(final RemoteConfigObject prevConfig) throws InterruptedException {

        final Downloader downloader = provider.getDownloader();
        // initialize has to run before download, since download dereferences the pooled loader
        // that initialize fetches.
        downloader.initialize(SdkCore.getInstance().getContext());
        try {
            ActionLogUtilLogger.getInstance().debug(LOG_TAG, logPrefix + "Start download remote config file.");
            return downloadWithRetry(prevConfig, downloader);
        } finally {
            // Because this sits in finally, terminate runs after success, retry over,
            // interruption, cancellation or a runtime exception; a false return only logs and does
            // not change the result.
            if (!downloader.terminate()) {
                ActionLogUtilLogger.getInstance().warn(LOG_TAG, logPrefix + "Unexpected error occurred in Downloader.terminate() during download remote config file.");
            }
            ActionLogUtilLogger.getInstance().debug(LOG_TAG, logPrefix + "Finish download remote config file.");
        }
    }

    private RemoteConfigDownloadResult downloadWithRetry(final RemoteConfigObject prevConfig, final Downloader downloader) throws InterruptedException {

        // The setting counts extra attempts: 3 gives four attempts, 0 gives one, and a negative
        // value skips the loop and reports RETRY_OVER at once.
        final int maxRetryCount = provider.getSettings().getRetryCount();
        // A new strategy per call, so backoff delays are not shared between tasks.
        final DefaultBackoffStrategy backoffStrategy = new DefaultBackoffStrategy();

        for (int retryCount = 0; retryCount <= maxRetryCount; retryCount++) {

            if (retryCount > 0) {
                // Wait backoff delay for 2nd or later attempt
                // If canceled(interrupted) during wait, propagate InterruptedException to end task
                try {
                    // Delay for attempt n is random in 1..min(2^n x 100, 20000) ms: n = 1 gives up
                    // to 200, n = 3 up to 800, and from n = 8 on the cap of 20000 applies.
                    TimeUnit.MILLISECONDS.sleep(backoffStrategy.computeBackoffDelay(retryCount));
                } catch (InterruptedException e) {
                    ActionLogUtilLogger.getInstance().info(LOG_TAG, logPrefix + "Download remote config file is canceled(interrupted) during backoff for retry.");
                    throw e;
                }
            }

            Future<Downloader.Result> f = downloader.download();
            Downloader.Result result;
            try {
                // get blocks with no timeout until the downloader finishes, fails or is cancelled.
                result = f.get();

            } catch (ExecutionException e) {
                ActionLogUtilLogger.getInstance().warn(LOG_TAG, logPrefix + String.format(
                        "Download remote config file is failed. Try to retry if necessary(current retry count = %s, retry count max = %s)",
                        Integer.toString(retryCount), Integer.toString(maxRetryCount)));
                ActionLogUtilLogger.getInstance().warn(LOG_TAG, logPrefix + "Cause : " + e.getLocalizedMessage());

                // Log the whole cause chain of the ExecutionException
                logCauseChain(e);
                // Only an ExecutionException uses up an attempt and leads to a retry after
                // backoff.
                continue;

            } catch (CancellationException e) {
                ActionLogUtilLogger.getInstance().info(LOG_TAG, logPrefix + "Download remote config file is canceled during download.");
                // CancellationException is unchecked, so it leaves call without being declared,
                // still passing through the finally in downloadConfig.
                throw e;

            } catch (InterruptedException e) {
                ActionLogUtilLogger.getInstance().info(LOG_TAG, logPrefix + "Download remote config file is canceled(interrupted) during download.");
                throw e;
            }

            // Any completed get ends the loop, so an ERROR from handling the result (unreadable
            // file, failed validation) is returned without another attempt.
            return handleDownloadResult(result, prevConfig);
        }

        ActionLogUtilLogger.getInstance().warn(LOG_TAG, logPrefix + "Download remote config file is failed. Retry over.");
        // Reached only when every attempt ended in ExecutionException, or when the retry count is
        // negative.
        return new RemoteConfigDownloadResult(DownloadResult.RETRY_OVER, resolvePreviousConfig(prevConfig));
    }

    private boolean hasPreviousConfig(final RemoteConfigObject prevConfig) {
        // Any status other than ABSENT_CONFIG_FILE, including SAME_AS_PREVIOUS_CONFIG_FILE, counts
        // as having a config.
        return prevConfig.getStatus() != RemoteConfigObject.RemoteConfigStatus.ABSENT_CONFIG_FILE;
    }

    /**
     * Walks getCause until it is null, logging each cause after the top exception: for E caused by
     * A caused by B it logs A then B, while the caller has already logged E.
     */
    private void logCauseChain(final Throwable throwable) {
        if (throwable.getCause() != null) {
            ActionLogUtilLogger.getInstance().warn(LOG_TAG, logPrefix + "Cause details : " + throwable.getCause().getLocalizedMessage());
            logCauseChain(throwable.getCause());
        }
    }

    private RemoteConfigDownloadResult handleDownloadResult(final Downloader.Result result, final RemoteConfigObject prevConfig) {
        File tmpConfigFile = result.getFile();
        String content = result.getContent();
        // Both values must be present; if either is null, control falls through to the final ERROR
        // return.
        if (tmpConfigFile != null && content != null) {
            // Check whether the downloaded remote config file is the same as the previous one.
            if (buildConfigPath(tmpConfigFile).equals(prevConfig.getVersion())) {
                ActionLogUtilLogger.getInstance().info(LOG_TAG, logPrefix + "Download remote config file is succeed. Downloaded remote config file is same as previous remote config file.");
                RemoteConfigObject newConfig = resolvePreviousConfig(prevConfig);
                // setConfig refreshes the cache timestamp, so an unchanged download keeps the
                // cache fresh for another validity period.
                provider.getObjectManager().setConfig(newConfig);
                return new RemoteConfigDownloadResult(DownloadResult.SUCCESS, newConfig);
            } else {
                // Validation
                ParsedConfig parsedConfig = provider.getValidator().parse(content);
                // A null from parse marks the content as invalid.
                if (parsedConfig != null) {
                    // New remote config file is downloaded and valid
                    ActionLogUtilLogger.getInstance().info(LOG_TAG, logPrefix + "Download remote config file is succeed. " +
                            "Downloaded remote config file is new remote config file. File path = "
                            + tmpConfigFile.getAbsolutePath());
                    // The version stored is the built path, which is what the next download is
                    // compared against.
                    RemoteConfigObject newConfig = new RemoteConfigObject(RemoteConfigObject.RemoteConfigStatus.NEW_CONFIG_FILE,
                            buildConfigPath(tmpConfigFile), parsedConfig);
                    provider.getObjectManager().setConfig(newConfig);
                    return new RemoteConfigDownloadResult(DownloadResult.SUCCESS, newConfig);
                } else {
                    ActionLogUtilLogger.getInstance().error(LOG_TAG, logPrefix + "Download remote config file is succeed. But remote config validation is failed.");
                    // The cache is left as it was, so it stays expired and the next call downloads
                    // again.
                    return new RemoteConfigDownloadResult(DownloadResult.ERROR, resolvePreviousConfig(prevConfig));
                }
            }
        }

        ActionLogUtilLogger.getInstance().error(LOG_TAG, logPrefix + "Download remote config file is failed. Can not access downloaded remote config file.");
        // Reached when the file or content is null, e.g. a loader result that was null or whose
        // version could not be read.
        return new RemoteConfigDownloadResult(DownloadResult.ERROR, resolvePreviousConfig(prevConfig));
    }
}
