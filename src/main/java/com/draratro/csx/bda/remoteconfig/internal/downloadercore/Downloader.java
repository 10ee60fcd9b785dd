/*
 * Wraps a pooled DataLoader for remote config downloads. Settings holds the pool name, request
 * fields, URLs and timeout; initialize fetches the loader by pool name, re-initializes it if it is
 * terminated and writes settings into its config; download sends one request and returns a
 * DownloaderFuture that wraps each loader result in a Result. ConfigCollectTask calls initialize,
 * then download once per attempt, then terminate in a finally block. The public instance methods
 * are synchronized on the Downloader.
 */
package com.draratro.csx.bda.remoteconfig.internal.downloadercore;

import android.content.Context;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.quiver.core.common.logging.CoreLogger;
import com.draratro.csx.quiver.core.common.logging.LogLevel;
import com.draratro.csx.quiver.dataloader.DataLoader;
import com.draratro.csx.quiver.dataloader.DataLoaderConfig;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.DataLoaderPool;
import com.draratro.csx.quiver.dataloader.DataLoaderRequest;
import com.draratro.csx.quiver.dataloader.DataLoaderResult;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps a DataLoader taken from DataLoaderPool. initialize must run first, since download, purge
 * and terminate dereference dataLoader, which starts null.
 */
public class Downloader {

    /**
     * Plain value holder: fields start null and the timeout 0, setters return this so calls can be
     * chained, and nothing is validated here.
     */
    public static class Settings {

        private String poolName = null;
        private String requestKey = null;
        private String groupId = null;
        private String subKey = null;
        private String label = null;
        private String fileName = null;
        private URL primaryUrl = null;
        private URL fallbackUrl = null;
        private int timeout = 0;

        public String getGroupId() {
            return groupId;
        }

        public String getSubKey() {
            return subKey;
        }

        public URL getPrimaryUrl() {
            return primaryUrl;
        }

        public URL getFallbackUrl() {
            return fallbackUrl;
        }

        public String getLabel() {
            return label;
        }

        public String getPoolName() {
            return poolName;
        }

        public String getRequestKey() {
            return requestKey;
        }

        public String getFileName() {
            return fileName;
        }

        public int getTimeout() {
            return timeout;
        }

        public Settings setGroupId(final String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Settings setSubKey(final String subKey) {
            this.subKey = subKey;
            return this;
        }

        public Settings setPrimaryUrl(final URL primaryUrl) {
            this.primaryUrl = primaryUrl;
            return this;
        }

        public Settings setFallbackUrl(final URL fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
            return this;
        }

        public Settings setLabel(final String label) {
            this.label = label;
            return this;
        }

        public Settings setPoolName(final String poolName) {
            this.poolName = poolName;
            return this;
        }

        public Settings setRequestKey(final String requestKey) {
            this.requestKey = requestKey;
            return this;
        }

        public Settings setFileName(final String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Settings setTimeout(final int timeout) {
            this.timeout = timeout;
            return this;
        }
    }

    /**
     * Holds one loader result, which may be null; both accessors log and return null instead of
     * throwing.
     */
    public static class Result {

        private static final String LOG_TAG = Result.class.getSimpleName();

        // Only reference value for downloader
        private final DataLoaderResult loaderResult;

        /**
         * Private, so Results are only created by DownloaderFuture.
         */
        private Result(final DataLoaderResult result) {
            this.loaderResult = result;
        }

        public String getContent() {

            if (loaderResult == null) {
                ActionLogUtilLogger.getInstance().error(LOG_TAG, "Failed to access remote config file. Could not get download results from DataLoader(Quiver)");
                return null;
            }

            try {
                // The loader result's version string is what this returns as content, and
                // ConfigCollectTask passes it to the validator's parse.
                return loaderResult.getVersion();
            } catch (DataLoaderExecutionException e) {
                ActionLogUtilLogger.getInstance().error(LOG_TAG, "Failed to access remote config file.", e);
                // A DataLoaderExecutionException while reading the version is logged with its
                // stack and turned into null.
                return null;
            }
        }

        public File getFile() {

            if (loaderResult == null) {
                ActionLogUtilLogger.getInstance().error(LOG_TAG, "Failed to access remote config file. Could not get download results from DataLoader(Quiver)");
                return null;
            }

            // May still be null if the loader result holds no file; ConfigCollectTask checks for
            // that.
            return loaderResult.getFile();
        }
    }

    /**
     * Only the two get methods change the type; cancel, isCancelled and isDone pass straight
     * through to the loader's future.
     */
    public static class DownloaderFuture implements Future<Result> {

        private final Future<DataLoaderResult> delegate;

        private DownloaderFuture(final Future<DataLoaderResult> delegate) {
            this.delegate = delegate;
        }

        @Override
        public Result get() throws InterruptedException, ExecutionException {
            // ExecutionException, InterruptedException and CancellationException from the loader's
            // future propagate unchanged; a null result becomes a Result with no loader result.
            return new Result(delegate.get());
        }

        @Override
        public Result get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            // Same wrapping as get, with TimeoutException also passed through.
            return new Result(delegate.get(timeout, unit));
        }

        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            return delegate.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return delegate.isCancelled();
        }

        @Override
        public boolean isDone() {
            return delegate.isDone();
        }
    }

    private static final String LOG_TAG = Downloader.class.getSimpleName();
    private final Settings settings;
    /**
     * Set by each initialize call from the pool, replacing any earlier loader.
     */
    private DataLoader dataLoader = null;

    public Downloader(final Settings settings) {
        this.settings = settings;
    }

    /**
     * Maps the five named levels one to one; any other level falls to default and becomes SILENT.
     */
    private static com.draratro.csx.quiver.core.common.logging.LogLevel toDataLoaderLevel(com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel level) {
        switch (level) {
            case VERBOSE:
                return com.draratro.csx.quiver.core.common.logging.LogLevel.VERBOSE;
            case DEBUG:
                return com.draratro.csx.quiver.core.common.logging.LogLevel.DEBUG;
            case INFO:
                return com.draratro.csx.quiver.core.common.logging.LogLevel.INFO;
            case WARN:
                return com.draratro.csx.quiver.core.common.logging.LogLevel.WARN;
            case ERROR:
                return com.draratro.csx.quiver.core.common.logging.LogLevel.ERROR;
            default:
                return com.draratro.csx.quiver.core.common.logging.LogLevel.SILENT;
        }
    }

    /**
     * Apply log levels to external libraries.
     * e.g. Quiver
     */
    public static void applyLogLevels() {
        // Reads the action-log level at call time and applies the mapped level to both the core
        // logger and the DataLoader logger.
        final com.draratro.csx.quiver.core.common.logging.LogLevel level
                = toDataLoaderLevel(ActionLogUtilLogger.getInstance().getLevel());

        CoreLogger.getInstance().setLogLevel(level);
        DataLoaderLogger.getInstance().setLogLevel(level);
    }

    /**
     * Configure DataLoader(Quiver) before data load process.
     *
     * @param settings DataLoader(Quiver) configuration
     */
    private void configureDataLoader(final Settings settings) {

        // Starts from the loader's current config and sets domain, resource name, platform id,
        // base URL and max retries from request key, group id, sub key, label and timeout, in that
        // order.
        final DataLoaderConfig config = this.dataLoader.getConfig()
                .setDomain(settings.getRequestKey())
                .setResourceName(settings.getGroupId())
                .setPlatformId(settings.getSubKey())
                .setBaseUrl(settings.getLabel())
                .setMaxRetries(settings.getTimeout());

        this.dataLoader.setConfig(config);
    }

    /**
     * Request async download
     *
     * @return Downloader's Result wrapper (Request)
     */
    public synchronized Future<Result> download() {

        // Create DataLoaderRequest from DownloaderSettings
        final URL primaryUrl = settings.getPrimaryUrl();
        // The request key goes in as the request's group, the same value configureDataLoader put
        // into the domain.
        final String group = settings.getRequestKey();
        final String filename = settings.getFileName();
        final URL fallbackUrl = settings.getFallbackUrl();
        // Arguments are passed as primary URL, group, file name, fallback URL.
        DataLoaderRequest request = new DataLoaderRequest(primaryUrl, group, filename, fallbackUrl);

        // Each call starts a separate load; nothing here merges or reuses an earlier request.
        return new DownloaderFuture(this.dataLoader.loadData(request));
    }

    /**
     * Initialize the downloader's instance.
     *
     * @param context Android context
     */
    public synchronized void initialize(final Context context) {

        DataLoaderPool pool = DataLoaderPool.getInstance();
        this.dataLoader = pool.getDataLoader(this.settings.getPoolName());
        boolean isTerminated = this.dataLoader.isTerminated();
        // Initialize the DataLoader again when it is terminated
        if (isTerminated) {
            // A loader that is not terminated is reused as it is, and the context is used only for
            // this re-initialization.
            this.dataLoader.init(context);
        }

        // Applied after any re-initialization, so the settings reach a freshly initialized loader
        // as well.
        configureDataLoader(this.settings);
    }

    /**
     * Purge the downloader's instance.
     *
     * @return result reported by the DataLoader
     */
    public synchronized boolean purge() {

        // A false from setEnabled(true) is only logged and does not stop the method.
        if (!this.dataLoader.setEnabled(true)) {
            ActionLogUtilLogger.getInstance().warn(LOG_TAG, "Unexpected error occurred during cancel processing in purge(), but purge continues.");
        }
        // The return value is the loader's availability, not the outcome of setEnabled.
        return this.dataLoader.isAvailable();
    }

    /**
     * Check whether the DataLoader has been shut down.
     *
     * @return <code>false</code> if shutting down the DataLoader failed.
     */
    public synchronized boolean terminate() {
        // Only queries isShutdown and does not itself shut the loader down; ConfigCollectTask logs
        // a warning when this returns false.
        return dataLoader.isShutdown();
    }
}
