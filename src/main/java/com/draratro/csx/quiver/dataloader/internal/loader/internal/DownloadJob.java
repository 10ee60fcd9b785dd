/*
 * Fetches the resource file from the URL in its metadata, bypassing the HTTP cache. It streams the
 * file into the target while the same bytes feed a SHA-256 digest, so the hash is ready without
 * rereading. After a completed download getHash returns that hash; otherwise it hashes whatever
 * file sits at the target. The shared task state decides whether an I/O failure is a cancellation
 * or a download error.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.core.common.util.FileUtil;
import com.draratro.csx.quiver.core.messagedigest.HexUtil;
import com.draratro.csx.quiver.dataloader.internal.loader.DownloadCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.CancelledLoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.MetadataException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.ResourceLocation;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.ResourceMetadata;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.ResourceTarget;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a resource's file into its temporary target, computing the SHA-256 of what was
 * written.
 */
public class DownloadJob {
    private final DataLoaderHttpClient httpClient;
    private final TaskStateTracker taskState;
    private final ResourceMetadata metadata;
    private final StreamCopier streams;
    private final ResourceLocation location;
    private final ResourceTarget target;
    /**
     * Set only when a download copied all its data; it stays null before then and after a failed
     * download.
     */
    private String hash;

    public DownloadJob(DataLoaderHttpClient httpClient, TaskStateTracker taskState, ResourceMetadata metadata,
            StreamCopier streams, ResourceLocation location, ResourceTarget target) {
        this.httpClient = httpClient;
        this.taskState = taskState;
        this.metadata = metadata;
        this.streams = streams;
        this.location = location;
        this.target = target;
    }

    public boolean hasTempFile() {
        // False when the path is missing or is a directory.
        return target.getFile().isFile();
    }

    /**
     * The SHA-256 (hex) of the target file: of the data just downloaded, or else of the file
     * found there; null when there is none.
     */
    public String getHash() {
        // A hash from a finished download wins over rehashing the file; this method never stores
        // what it computes.
        if (hash != null) {
            return hash;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new MetadataException("Unexpected error. Check getCause() for details.", e);
        }
        FileInputStream in = null;
        try {
            in = streams.openInputStream(target.getFile());
            streams.copy(digest, in);
        } catch (FileNotFoundException e) {
            // When there is no file at the target, the result is no hash rather than an error.
            return null;
        } finally {
            streams.closeQuietly(in);
        }
        return HexUtil.toHexString(digest.digest());
    }

    public void download(DownloadCallback callback) {
        // The download directory is created first; if that fails, the job ends before any network
        // call.
        if (!FileUtil.createDirs(location.getFile())) {
            throw new MetadataException("Failed to create download directory: " + location.getFile());
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new MetadataException("Unexpected error. Check getCause() for details.", e);
        }
        Response response = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            response = httpClient.fetchUncached(metadata.getFileUrl(), null, null);
            ResponseBody body = response.body();
            // This MetadataException is not an IOException, so it passes through without the
            // cancellation check below.
            if (!response.isSuccessful() || body == null) {
                throw new MetadataException("Resource download failed with HTTP " + response.code() + ".");
            }
            // The false argument means no appending, so a partial file from an earlier attempt is
            // overwritten from the start.
            out = streams.openOutputStream(target.getFile(), false);
            in = body.byteStream();
            // The digest is passed in so it is updated as the data is copied; contentLength is -1
            // when the server gives no length.
            streams.copyWithProgress(digest, in, out, 0, body.contentLength(), callback);
            hash = HexUtil.toHexString(digest.digest());
        } catch (IOException e) {
            // Cancelling aborts the HTTP call, which surfaces here as an IOException; the task
            // state tells it apart from a real network failure.
            if (taskState.currentState() == TaskState.CANCELLED) {
                throw new CancelledLoaderException("Task got cancelled.");
            }
            throw new MetadataException("Resource download failed. Check getCause() for details.", e);
        } finally {
            // The streams and the response are closed on every path, including failures before
            // they were opened.
            streams.closeQuietly(in);
            streams.closeQuietly(out);
            if (response != null) {
                response.close();
            }
        }
    }
}
