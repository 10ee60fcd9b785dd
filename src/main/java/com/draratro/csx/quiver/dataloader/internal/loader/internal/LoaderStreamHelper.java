package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderCancellationException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderExecutionException;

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
 * Utility class for opening file streams and reading streams through a {@link MessageDigest}.
 */
public class LoaderStreamHelper {
    private static final String logTag = "LoaderStreamHelper";
    /**
     * Checked once per chunk so the copy stops when the task is cancelled.
     */
    private final LoaderTaskStateHistory stateHistory;

    /**
     * Creates an instance of the LoaderStreamHelper class.
     *
     * @param stateHistory loader state history, used to detect cancellation.
     */
    public LoaderStreamHelper(LoaderTaskStateHistory stateHistory) {
        this.stateHistory = stateHistory;
    }

    /**
     * Obtains a {@link FileInputStream} from a {@link File}.
     */
    public FileInputStream openInputStream(File dataFile) throws FileNotFoundException {
        return new FileInputStream(dataFile);
    }

    /**
     * Obtains a {@link FileOutputStream} from a {@link File}.
     */
    public FileOutputStream openOutputStream(File targetFile, boolean append) throws FileNotFoundException {
        return new FileOutputStream(targetFile, append);
    }

    /**
     * Reads a whole stream, updating the given digest with its content.
     *
     * @param messageDigest valid {@link MessageDigest} instance
     * @param inputStream   valid {@link InputStream} instance
     * @return the number of bytes read.
     */
    public long digestStream(MessageDigest messageDigest, InputStream inputStream) {
        // No output and no callback, and the counter starts at 0, so the result is the stream
        // length.
        return copyStreamWithDigest(messageDigest, inputStream, null, 0, 0, null);
    }

    /**
     * Reads a whole stream, updating the given digest with its content and copying it into an
     * optional {@link OutputStream}.
     *
     * @param messageDigest valid {@link MessageDigest} instance
     * @param inputStream   valid {@link InputStream} instance
     * @param outputStream  target {@link OutputStream} instance, may be null
     * @param downloaded starting value for the 'bytes downloaded' counter
     * @param contentLength total size of the data, or a non-positive value if unknown
     * @param callback loader callback for progress updates, may be null
     *
     * @return the final value of the 'bytes downloaded' counter.
     */
    public long copyStreamWithDigest(MessageDigest messageDigest, InputStream inputStream, OutputStream outputStream, long downloaded, long contentLength, LoaderTaskCallback callback) {
        // At most 8192 bytes per read, which sets how often progress is reported and cancellation
        // is checked.
        byte[] buffer = new byte[8192];

        try {
            for (int len; -1 != (len = inputStream.read(buffer)); ) {
                // Checked only after a read returns, so a read blocked on the network is not
                // interrupted here. The chunk just read is not counted, digested or written.
                if (stateHistory.getCurrent() == LoaderTaskState.CANCELLED) {
                    DataLoaderLogger.getInstance().debug(logTag, "Task got cancelled while reading file/network stream.");
                    throw new LoaderCancellationException("Task got cancelled.");
                }

                // Continues from the caller's start value so resumed downloads report overall
                // progress. Starting at 1000 with an 8192-byte chunk gives 9192.
                downloaded += len;

                if (null != callback) {
                    long totalSize = contentLength;
                    // With an unknown length the total follows the count, so every update reports
                    // downloaded equal to total. The warning repeats for each chunk.
                    if (totalSize <= 0) {
                        totalSize = downloaded;
                        DataLoaderLogger.getInstance().warn(logTag, "Total size of the download is unknown. Progress updates will always be 100%.");
                    }
                    callback.onProgress(downloaded, totalSize);
                }

                // The digest is updated before the write, so if the write fails the digest already
                // covers this chunk.
                messageDigest.update(buffer, 0, len);

                if (null != outputStream) {
                    outputStream.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            DataLoaderLogger.getInstance().warn(logTag, "Error occurred while file/network stream IO.");
            DataLoaderLogger.getInstance().debug(logTag, "Error occurred while file/network stream IO. Details: %s", e.toString());
            throw new LoaderExecutionException("Data stream IO error. Check getCause() for details.", e);
        } catch (IllegalArgumentException e) {
            DataLoaderLogger.getInstance().warn(logTag, "Error occurred while calculating message digest.");
            DataLoaderLogger.getInstance().verbose(logTag, "Error occurred while calculating message digest: %s", e.toString());
            throw new LoaderExecutionException("Unexpected error. Check getCause() for details.", e);
        }

        return downloaded;
    }

    /**
     * Tries to close a {@link Closeable} instance, ignoring any resulting {@link IOException}.
     */
    public void closeQuietly(final Closeable closeable) {
        // Null is accepted and ignored.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
            DataLoaderLogger.getInstance().debug(logTag, "Ignoring error while closing data stream. Details: %s", ioe.toString());
        }
    }
}
