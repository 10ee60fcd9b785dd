/*
 * Copies bytes from an input stream to an optional output stream, feeding every chunk to a
 * MessageDigest and reporting progress. Between reads it checks a shared TaskStateTracker and
 * stops when the task is cancelled. Failures are rethrown as MetadataException and cancellation as
 * CancelledLoaderException. copy is the hash-only form, and the open and close helpers wrap the
 * file streams used around these copies.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.DownloadCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.CancelledLoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.MetadataException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * A utility class used to stream data from one input stream to another. It relies on {@link TaskStateTracker} to track if
 * streaming should be cancelled.
 */
public class StreamCopier {

    private static final String logTag = "j";

    private final TaskStateTracker tracker;

    public StreamCopier(TaskStateTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * contentLength is the byte count to start from and finalLength the expected total. For
     * example, a start of 1000 plus a 500-byte read reports 1500 of 2000, and the returned count
     * includes the starting offset.
     */
    public long copyWithProgress(MessageDigest messageDigester, InputStream dataStream, OutputStream outputStream, long contentLength, long finalLength, DownloadCallback callback) {
        long bytesWritten = contentLength;
        byte[] buffer = new byte[8192];

        try {
            int bytesRead;
            while ((bytesRead = dataStream.read(buffer)) != -1) {
                // Checked after each read but before the chunk is counted, hashed or written, so
                // the chunk read when cancellation is noticed is dropped.
                if (tracker.currentState() == TaskState.CANCELLED) {
                    DataLoaderLogger.getInstance().warn(logTag, "Task got cancelled while reading file/network stream.");
                    throw new CancelledLoaderException("Task got cancelled.");
                }
                bytesWritten += bytesRead;
                if (callback != null) {
                    long total;
                    // When the total is zero or negative, the running count is used as the total,
                    // so every update reports equal values and the warning is logged once per
                    // chunk.
                    if (finalLength > 0) {
                        total = finalLength;
                    } else {
                        DataLoaderLogger.getInstance().warn(logTag, "Total size of the download is unknown. Progress updates will always be 100%.");
                        total = bytesWritten;
                    }

                    callback.onProgress(bytesWritten, total);
                }

                // The digest is updated even when there is no output stream, which lets copy hash
                // a stream without writing it.
                messageDigester.update(buffer, 0, bytesRead);

                if (outputStream != null) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
        } catch (IOException e) {
            DataLoaderLogger.getInstance().warn(logTag, "Error occurred while file/network stream IO.");
            DataLoaderLogger.getInstance().debug(logTag, "Error occurred while file/network stream IO. Details: %s", e.toString());
            throw new MetadataException("Data stream IO error. Check getCause() for details.", e);
        } catch (IllegalArgumentException e) {
            DataLoaderLogger.getInstance().warn(logTag, "Error occurred while calculating message digest.");
            DataLoaderLogger.getInstance().error(logTag, "Error occurred while calculating message digest: %s", e.toString());
            throw new MetadataException("Unexpected error. Check getCause() for details.", e);
        }
        return bytesWritten;
    }

    public long copy(MessageDigest messageDigester, InputStream dataStream) {
        // Starts from zero, with no output and no progress callback, and returns the number of
        // bytes read.
        return copyWithProgress(messageDigester, dataStream, null, 0, 0, null);
    }

    public FileInputStream openInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    /**
     * Accepts null and logs and swallows any IOException, so it can sit in finally blocks without
     * masking the original error.
     */
    public void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            DataLoaderLogger.getInstance().debug(logTag, "Ignoring error while closing data stream. Details: %s", e.toString());
        }
    }

    /**
     * With append set to true, the existing file content is kept and new bytes go after it.
     */
    public FileOutputStream openOutputStream(File file, boolean append) throws FileNotFoundException {
        return new FileOutputStream(file, append);
    }
}
