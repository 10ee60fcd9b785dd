/*
 * Fetches one data resource described by a metadata list and keeps a copy in a per-group cache
 * directory. The copy is checked against the metadata digest. call builds an HTTP client under
 * lock and then hands off to fetchMetadataAndDownload, which reads the file url and digest from
 * ResourceMetadata. resolveCachedResource then either reuses a cache file whose hash matches, or
 * routes through downloadAndVerify and verifyDownloadedData to fetch, check and move a fresh file
 * into place. The shared taskState is checked after each download, so a cancelled task never moves
 * its data into the cache.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.core.common.util.FileUtil;
import com.draratro.csx.quiver.core.common.util.StringUtil;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderContext;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderMetadata;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.CancelledLoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.DataCorruptionException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.MetadataException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.CachedResource;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.ResourceLocation;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.ResourceMetadata;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.ResourceTarget;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.util.DirectoryUtil;

import java.io.File;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class DataDownloadTask extends BaseLoaderTask {
    private static final String TAG = "a";

    /**
     * Both helpers are built during field initialization from the inherited taskState.
     * hashVerifier wraps cacheLocker, and the same cacheLocker is passed into each DownloadJob, so
     * hashing, moving and downloading share one instance per task.
     */
    private final StreamCopier cacheLocker = new StreamCopier(taskState);
    private final ResourceFiles hashVerifier = new ResourceFiles(cacheLocker);

    public DataDownloadTask(LoaderGroup loaderGroup, LoaderContext loaderContext, URL cacheRoot) {
        super(TAG, loaderGroup, loaderContext, cacheRoot);
    }

    /**
     * Picks a cache file under the configured cache directory, the group name and metadataUrl,
     * then hashes it to choose one of three paths. The result always points at the cache file's
     * absolute path, because the download paths move the verified file there before returning.
     */
    private LoaderMetadata resolveCachedResource(LoaderConfig contentStore, ResourceMetadata resourceMetadata, String fileUrl, String digest) throws NoSuchAlgorithmException {
        File cacheLocation = DirectoryUtil.resolveCacheDirectory(contentStore.getCacheDirectory(), loaderGroup.getGroupName(), metadataUrl);
        File cacheFile = hashVerifier.resolveDownloadFile(cacheLocation, fileUrl);
        String oldHashValue = hashVerifier.computeSha256(cacheFile);

        // A null hash is taken as a cache file that does not exist yet, so there is nothing to
        // delete before downloading.
        if (oldHashValue == null) {
            DataLoaderLogger.getInstance().debug(TAG, "Cache file[%s] did not exist. Metadata list url[%s] for loader group[%s].", cacheFile.getAbsolutePath(), metadataUrl.getMetadataListUrl(), loaderGroup.getGroupName());
            downloadAndVerify(contentStore, resourceMetadata, digest, cacheLocation, cacheFile, fileUrl);
        } else if (!hashVerifier.matchesIgnoringCase(digest, oldHashValue)) {
            // The file exists but its hash differs from the digest. The comparison ignores case,
            // so upper- and lowercase hex match. The stale file is deleted before downloading; a
            // failed delete is only logged.
            DataLoaderLogger.getInstance().warn(TAG, "Cache file's hash did not match. Removing cache and continuing to download.");
            DataLoaderLogger.getInstance().debug(TAG, "Cache file's hash did not match the one in metadata[%s]. expected[%s] : actual[%s]", metadataUrl.getMetadataListUrl(), digest, oldHashValue);
            deleteFileQuietly(cacheFile);
            downloadAndVerify(contentStore, resourceMetadata, digest, cacheLocation, cacheFile, fileUrl);
        } else {
            DataLoaderLogger.getInstance().debug(TAG, "Cache file[%s] is valid. Metadata list url[%s] for loader group[%s].", cacheFile.getAbsolutePath(), metadataUrl.getMetadataListUrl(), loaderGroup.getGroupName());
            // A valid cache skips the network entirely. Progress is reported as complete, for
            // example a 4096-byte file gives onProgress(4096, 4096).
            long fileLength = cacheFile.length();
            callback.onProgress(fileLength, fileLength);
        }

        return new CachedResource(metadataUrl, cacheFile.getAbsolutePath(), resourceMetadata.getResourceId());
    }

    /**
     * Bundles the task's shared state, HTTP client and the given config into a ResourceMetadata.
     * The file url, digest and resource id are read from it later.
     */
    private ResourceMetadata buildMetadata(LoaderConfig loaderConfig) {
        return new ResourceMetadata(loaderGroup, taskState, httpClient, loaderConfig, metadataUrl, resourceKey, cacheRoot, null);
    }

    /**
     * Downloads into a target under a ResourceLocation built from the configured cache directory,
     * not into cacheLocation itself. Only after the data is verified does moveDownloadedFile bring
     * the target file into cacheFile.
     */
    private void downloadAndVerify(LoaderConfig contentStore, ResourceMetadata resourceMetadata, String digest, File cacheLocation, File cacheFile, String fileUrl) throws NoSuchAlgorithmException {
        ResourceLocation location = new ResourceLocation(loaderGroup.getGroupName(), new File(contentStore.getCacheDirectory()), metadataUrl);
        ResourceTarget target = new ResourceTarget(location.getFile().getAbsolutePath(), fileUrl);
        DownloadJob downloadJob = new DownloadJob(httpClient, taskState, resourceMetadata, cacheLocker, location, target);

        // A previous attempt may have left the whole file behind as a temporary file.
        if (downloadJob.hasTempFile()) {
            // A leftover temp file whose hash matches the digest is reused as is. One that does
            // not match is deleted and downloaded again.
            String tempHash = downloadJob.getHash();
            if (hashVerifier.matchesIgnoringCase(digest, tempHash)) {
                DataLoaderLogger.getInstance().debug(TAG, "Whole data already exists as temporary file. Skipping downloading resource with list url[%s] for loader group[%s].", metadataUrl.getMetadataListUrl(), loaderGroup.getGroupName());
                // The temp file is already whole, so progress is reported as its full length for
                // both values.
                long folderSize = target.getFile().length();
                callback.onProgress(folderSize, folderSize);
            } else {
                DataLoaderLogger.getInstance().warn(TAG, "Temp file's hash did not match.");
                DataLoaderLogger.getInstance().debug(TAG, "Temp file's hash did not match the one in metadata[%s]. expected[%s] : actual[%s]", metadataUrl.getMetadataListUrl(), digest, tempHash);
                deleteFileQuietly(target.getFile());
                // May throw on cancellation or a hash mismatch, and then the move below is never
                // reached.
                verifyDownloadedData(digest, downloadJob, target);
            }
        } else {
            verifyDownloadedData(digest, downloadJob, target);
        }

        DataLoaderLogger.getInstance().info(TAG, "Downloaded resource with list url[%s] for loader group[%s] at location[%s].", metadataUrl.getMetadataListUrl(), loaderGroup.getGroupName(), target.getFile().getAbsolutePath());
        // Reached only after a matching temp file or a download that passed verification.
        // verifyDownloadedData throws in every other case.
        hashVerifier.moveDownloadedFile(cacheLocation, cacheFile, target.getFile());
    }

    /**
     * Failures to delete are logged and swallowed, so the caller always carries on.
     */
    private void deleteFileQuietly(File file) {
        if (!FileUtil.delete(file)) {
            DataLoaderLogger.getInstance().warn(TAG, "Failed to delete file while downloading data. Ignored.");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to delete file[%s] while downloading data.", file.getAbsolutePath());
        }
    }

    /**
     * Downloads through downloadJob, reporting progress to callback, then checks for cancellation
     * before hashing. A cancelled task therefore throws CancelledLoaderException even if the bytes
     * arrived. On a digest mismatch the target file is deleted and DataCorruptionException is
     * thrown. Both exceptions pass through call unchanged because they are LoaderExceptions.
     */
    private void verifyDownloadedData(String digest, DownloadJob downloadJob, ResourceTarget resourceTarget) {
        downloadJob.download(callback);

        if (taskState.currentState() == TaskState.CANCELLED) {
            DataLoaderLogger.getInstance().error(TAG, "Task got cancelled after downloading resource for loader group[%s].", loaderGroup.getGroupName());
            DataLoaderLogger.getInstance().debug(TAG, "Task got cancelled after downloading resource with list url[%s] for loader group[%s].", metadataUrl.getMetadataListUrl(), loaderGroup.getGroupName());

            throw new CancelledLoaderException("Task got cancelled.");
        }

        String hashValue = downloadJob.getHash();
        if (!hashVerifier.matchesIgnoringCase(digest, hashValue)) {

            DataLoaderLogger.getInstance().warn(TAG, "Downloaded data's hash did not match.");
            DataLoaderLogger.getInstance().debug(TAG, "Downloaded data's hash did not match the one in metadata[%s]. expected[%s] : actual[%s]", metadataUrl.getMetadataListUrl(), digest, hashValue);

            deleteFileQuietly(resourceTarget.getFile());

            throw new DataCorruptionException("Possible data corruption during download. Downloaded data's hash did not match. Please check metadata list file.");
        }
    }

    /**
     * Builds the metadata and rejects it before any file access if it lacks a file url or a
     * digest. The url is checked first, so when both are missing the url error is the one
     * reported. Empty strings count as missing, just like null.
     */
    private LoaderMetadata fetchMetadataAndDownload(LoaderConfig loaderConfig) {
        ResourceMetadata resourceMetadata = buildMetadata(loaderConfig);
        DataLoaderLogger.getInstance().info(TAG, "Downloaded and validated latest metadata for resource with list url[%s] for loader group[%s].", metadataUrl.getMetadataListUrl(), loaderGroup.getGroupName());

        String fileUrl = resourceMetadata.getFileUrl();
        if (StringUtil.isNullOrEmpty(fileUrl)) {
            DataLoaderLogger.getInstance().warn(TAG, "No url found in the latest metadata.");
            DataLoaderLogger.getInstance().debug(TAG, "No url found in the latest metadata. Metadata list url: [%s].", metadataUrl.getMetadataListUrl());
            throw new MetadataException("Metadata has no file url to download from. Please check metadata list file.");
        }

        String digest = resourceMetadata.getDigest();
        if (StringUtil.isNullOrEmpty(digest)) {
            DataLoaderLogger.getInstance().warn(TAG, "No digest hash found in the metadata.");
            DataLoaderLogger.getInstance().debug(TAG, "No digest hash found in the metadata. Metadata list url: [%s].", metadataUrl.getMetadataListUrl());
            throw new MetadataException("Metadata has no file digest to verify download. Please check metadata list file.");
        }

        // Hashing can fail with NoSuchAlgorithmException. It is wrapped into a MetadataException
        // that keeps it as the cause, so call sees it as a LoaderException.
        try {
            return resolveCachedResource(loaderConfig, resourceMetadata, fileUrl, digest);
        } catch (NoSuchAlgorithmException e) {
            DataLoaderLogger.getInstance().warn(TAG, "NoSuchAlgorithmException was thrown while getting data.");
            DataLoaderLogger.getInstance().info(TAG, "NoSuchAlgorithmException was thrown while getting data. Details: %s", e.toString());

            throw new MetadataException("Unexpected error. Check getCause() for details.", e);
        }
    }

    /**
     * Runs the task and reports to notifyFinished exactly once on each path that returns or throws
     * from a caught exception: early cancellation, LoaderException, any other Exception, and
     * success.
     */
    @Override
    public LoaderMetadata call() {
        // The task moves to RUNNING unless it is already CANCELLED. By this branch, a false return
        // means it was cancelled while waiting in the queue, so it reports and throws without any
        // network or file work.
        if (!taskState.pushStateIfNot(TaskState.RUNNING, TaskState.CANCELLED)) {
            DataLoaderLogger.getInstance().warn(TAG, "Task got cancelled while waiting in the worker's queue.");

            CancelledLoaderException exception = new CancelledLoaderException("Task got cancelled.");
            notifyFinished(exception, null);

            throw exception;
        }

        DataLoaderLogger.getInstance().debug(TAG, "Downloading resource with list url[%s] for loader group[%s]", metadataUrl.getMetadataListUrl(), loaderGroup.getGroupName());

        LoaderMetadata result;

        try {
            // The config is fetched once per run and used for the HTTP client and all cache path
            // resolution, so every step of this run works from the same settings.
            LoaderConfig contentStore = loaderGroup.getContentHolder().copyConfig();
            // httpClient is assigned while holding lock. Any code that synchronizes on the same
            // lock sees it either before the assignment or with the client fully built.
            synchronized (lock) {
                String cacheIdentifier = metadataUrl.getMetadataListUrl();

                // Progress is tracked under the metadata list url, starting from 0 bytes.
                ProgressTracker progressTracker = new ProgressTracker(cacheIdentifier, 0L);
                httpClient = new DataLoaderHttpClient(contentStore, loaderGroup.getConnectionPool(), loaderGroup.getHttpCache(), progressTracker);
            }
            result = fetchMetadataAndDownload(contentStore);

            DataLoaderLogger.getInstance().debug(TAG, "Resource with list url[%s] for loader group[%s] for downloaded.", metadataUrl.getMetadataListUrl(), loaderGroup.getGroupName());
        } catch (LoaderException e) {
            DataLoaderLogger.getInstance().error(TAG, "Error while downloading resource for loader group[%s].", loaderGroup.getGroupName());
            DataLoaderLogger.getInstance().debug(TAG, "Error while downloading resource with list url[%s] for loader group[%s]. Details: %s", metadataUrl.getMetadataListUrl(), loaderGroup.getGroupName(), e.getMessage());

            // LoaderExceptions from any step are reported as they are and rethrown without
            // wrapping.
            notifyFinished(e, null);
            throw e;
        } catch (Exception e) {
            DataLoaderLogger.getInstance().error(TAG, "Internal error while downloading resource for loader group[%s].", loaderGroup.getGroupName());
            DataLoaderLogger.getInstance().debug(TAG, "Internal error while downloading resource with list url[%s] for loader group[%s]. Details: %s", metadataUrl.getMetadataListUrl(), loaderGroup.getGroupName(), e.toString());

            // Any other Exception is wrapped in a MetadataException that keeps it as the cause, so
            // callers only ever receive LoaderExceptions.
            MetadataException exception = new MetadataException("Failed to download resource. Check getCause() for details.", e);

            notifyFinished(exception, null);
            throw exception;
        }

        // Success is reported only after the whole download and verification finished without
        // throwing.
        notifyFinished(null, result);
        return result;
    }

}
