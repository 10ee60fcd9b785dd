/*
 * Computes a SHA-256 hex digest of a cached file, moves a finished download into its download
 * directory, and turns a resource URL into a target file path. Each method works on its own, and
 * only computeFileHash uses the injected LoaderStreamHelper, for opening, digesting and closing
 * the stream. Problems the caller can act on become LoaderExecutionException. Minor file-system
 * failures are only logged, and a missing or short-read file yields null.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.core.common.util.FileUtil;
import com.draratro.csx.quiver.core.common.util.StringUtil;
import com.draratro.csx.quiver.core.messagedigest.HexUtil;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderExecutionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings({"WeakerAccess", "Convert2Diamond"})
public class DownloadedResourceHandler {

    private static final String logTag = DownloadedResourceHandler.class.getSimpleName();

    // Supplies all stream handling for computeFileHash, so tests or callers can swap how files are
    // opened, digested and closed.
    private final LoaderStreamHelper streamHelper;

    public DownloadedResourceHandler(final LoaderStreamHelper streamHelper) {
        this.streamHelper = streamHelper;
    }

    // Returns the lowercase-or-not hex string that HexUtil gives for the SHA-256 digest, or null
    // when the file cannot be opened or the digested length differs from the file length.
    // NoSuchAlgorithmException from MessageDigest.getInstance is passed up to the caller.
    public String computeFileHash(final File resource) throws NoSuchAlgorithmException {
        final MessageDigest digester = MessageDigest.getInstance("SHA-256");

        FileInputStream istream = null;
        final long totalReadLength;
        try {
            istream = streamHelper.openInputStream(resource);
            // The count returned here is kept to check later against resource.length(); it is
            // declared final outside the try so the check can use it.
            totalReadLength = streamHelper.digestStream(digester, istream);
        } catch (final FileNotFoundException exception) {
            DataLoaderLogger.getInstance().debug(logTag, "Cache file[%s] did not exist.", resource.getAbsolutePath());
            // The finally block still runs before this return, so the stream helper is asked to
            // close istream even when opening failed and istream is still null.
            return null;
        } finally {
            streamHelper.closeQuietly(istream);
        }

        // Example: a 4096-byte file whose digest pass reports 2048 fails this check, the file is
        // deleted and null is returned instead of a hash of half the data.
        final long totalFileSize = resource.length();
        if (totalReadLength != totalFileSize) {
            DataLoaderLogger.getInstance().warn(logTag, "Ignoring error occurred while reading cache file. totalReadLength[%d] != totalDataSize[%d]",
                                   totalReadLength, totalFileSize);

            // A partially read file is treated as corrupted and removed.
            if (!FileUtil.deleteFile(resource)) {
                DataLoaderLogger.getInstance().warn(logTag, "Error while deleting corrupted file. Ignored.");
                DataLoaderLogger.getInstance().debug(logTag, "Error while deleting corrupted file[%s].", resource.getAbsolutePath());
            }
            // Null is returned even when deletion fails, so callers never get a hash of a short
            // read.
            return null;
        }
        // The digest is only taken after the length check passes.
        return HexUtil.toHexString(digester.digest());
    }

    // Delegates to String.equalsIgnoreCase: a null str2 gives false, while a null str1 throws
    // NullPointerException.
    public boolean isSameIgnoreCase(final String str1, final String str2) {
        return str1.equalsIgnoreCase(str2);
    }

    // Runs three steps in order: clean the directory, make sure it exists, then move the
    // downloaded file into downloadPlaceFile. Only the move can fail the call; the first two steps
    // only log.
    public void moveDownloadedFile(final File downloadPlaceDir,
                                   final File downloadPlaceFile,
                                   final File downloadedFile) {
        // Cleaning runs before the move, so it cannot touch the file being moved in. A failure
        // here is logged and the move still goes ahead.
        if (!FileUtil.cleanDirectory(downloadPlaceDir)) {
            DataLoaderLogger.getInstance().warn(logTag, "Failed to clean up old files from resource download dir. Will retry on next download.");
            DataLoaderLogger.getInstance().debug(logTag, "Failed to clean up old files from resource download dir: %s", downloadPlaceDir.toString());
        }

        // The directory is created after cleaning in case cleaning removed it or it never existed.
        // Failure is only logged, and the move below then decides the outcome.
        if (!FileUtil.createDirectory(downloadPlaceDir)) {
            DataLoaderLogger.getInstance().warn(logTag, "Failed to create resource download dir: [%s].", downloadPlaceDir.getAbsolutePath());
        }

        DataLoaderLogger.getInstance().verbose(logTag,
                               "Renaming downloaded resource from[%s] to [%s].",
                               downloadedFile.getAbsolutePath(),
                               downloadPlaceFile.getAbsolutePath());
        // A failed move is the only fatal case here; it surfaces as LoaderExecutionException for
        // the caller.
        if (!FileUtil.moveFile(downloadedFile, downloadPlaceFile)) {
            DataLoaderLogger.getInstance().warn(logTag, "Error in moving downloaded file to download directory.");
            DataLoaderLogger.getInstance().verbose(logTag, "Error in moving downloaded file[%s] to download directory[%s]",
                                   downloadedFile.getAbsolutePath(), downloadPlaceDir.getAbsolutePath());
            throw new LoaderExecutionException(
                    "Failed to save downloaded file to download directory. "
                            + "Please make sure that the download dir is writable.");
        }
    }

    public File resolveDownloadFile(File downloadDir, String downloadResource) {
        String filePath;
        try {
            filePath = new URL(downloadResource).getPath();
        } catch (MalformedURLException e) {
            DataLoaderLogger.getInstance().warn(logTag, "Download file url present in metadata list file is invalid.");
            DataLoaderLogger.getInstance().debug(logTag,
                    "Download file url[%s] present in metadata list file is invalid. Details: %s", downloadResource, e);
            throw new LoaderExecutionException(
                    "Metadata has invalid file url to download from. Please check metadata list file. Check getCause() for details.",
                    e);
        }

        if (StringUtil.isEmpty(filePath)) {
            DataLoaderLogger.getInstance().warn(logTag, "Download file url present in metadata list file has no path.");
            DataLoaderLogger.getInstance()
                    .debug(logTag, "Download file url[%s] present in metadata list file has no path.", downloadResource);
            throw new LoaderExecutionException(
                    "Metadata has invalid file url to download from. Please check metadata list file.");
        }

        // lastIndexOf returns -1 when there is no slash, so +1 makes the substring start at 0 and
        // the whole path is used. A path ending in "/", such as "/a/b/", yields an empty name,
        // which the next check rejects.
        String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
        if (StringUtil.isEmpty(fileName)) {
            DataLoaderLogger.getInstance().warn(logTag, "Download file url present in metadata list file has no filename.");
            DataLoaderLogger.getInstance()
                    .debug(logTag, "Download file url[%s] present in metadata list file has no filename.",
                       downloadResource);
            throw new LoaderExecutionException(
                    "Metadata has invalid file url to download from. Please check metadata list file.");
        }

        return new File(downloadDir, fileName);
    }
}
