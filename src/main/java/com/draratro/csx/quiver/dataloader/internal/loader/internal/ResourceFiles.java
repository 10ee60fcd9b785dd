package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.core.common.util.FileUtil;
import com.draratro.csx.quiver.core.common.util.StringUtil;
import com.draratro.csx.quiver.core.messagedigest.HexUtil;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.MetadataException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility to deal with all the downloaded files.
 */
public class ResourceFiles {

    /**
     * Single-letter tag passed to every log call in this class.
     */
    private static final String LOG_TAG = "c";
    private final StreamCopier streams;

    public ResourceFiles(final StreamCopier streams) {
        this.streams = streams;
    }

    /**
     * Figure out the final file in download directory that needs to be overwritten by string url,
     * which will be downloaded and stored. Returned file can be nonexistent in
     * file-system.
     * 
     * @param downloadDir the downloadDirectory, which will contain downloaded file.
     * @param urlString url from which the file will be downloaded.
     * @return file, which will be overwritten in downloadDir
     * @throws MetadataException when the url is invalid or does not have a path or a file name
     */
    public File resolveDownloadFile(final File downloadDir, final String urlString) {
        String fileName;
        try {
            URL fileUrl = new URL(urlString);
            String path = fileUrl.getPath();
            if (StringUtil.isNullOrEmpty(path)) {
                DataLoaderLogger.getInstance().warn(LOG_TAG, "Download file url present in metadata list file has no path.");
                DataLoaderLogger.getInstance().debug(LOG_TAG, "Download file url[%s] present in metadata list file has no path.",
                        urlString);
                throw new MetadataException(
                        "Metadata has invalid file url to download from. Please check metadata list file.");
            }
            // Keeps only the text after the last '/'. For example, path "/res/data.zip" gives
            // "data.zip". A path ending in '/' gives an empty name, which is rejected below.
            fileName = path.substring(path.lastIndexOf('/') + 1);
            if (StringUtil.isNullOrEmpty(fileName)) {
                DataLoaderLogger.getInstance().warn(LOG_TAG, "Download file url present in metadata list file has no filename.");
                DataLoaderLogger.getInstance().debug(LOG_TAG, "Download file url[%s] present in metadata list file has no filename.",
                        urlString);
                throw new MetadataException(
                        "Metadata has invalid file url to download from. Please check metadata list file.");
            }
        } catch (MalformedURLException e) {
            DataLoaderLogger.getInstance().warn(LOG_TAG, "Download file url present in metadata list file is invalid.");
            DataLoaderLogger.getInstance().debug(LOG_TAG,
                    "Download file url[%s] present in metadata list file is invalid. Details: %s",
                    urlString, e);
            throw new MetadataException(
                    "Metadata has invalid file url to download from. Please check metadata list file. Check getCause() for details.",
                    e);
        }
        // Only the last path segment is used, so two URLs ending in the same file name resolve to
        // the same file in downloadDir.
        return new File(downloadDir, fileName);
    }

    /**
     * Computes the SHA-256 hash of a file from the file system as a hex string.
     * 
     * @param file Cache file in file-system.
     * @return hash value of cache file if it exists in file-system and completely readable.
     *         Otherwise returns null.
     * @throws NoSuchAlgorithmException Failure case of MessageDigest.getInstance
     */
    public String computeSha256(final File file) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        long totalReadLength;
        FileInputStream input = null;
        try {
            // input stays null when opening throws, so the finally block then closes null.
            input = streams.openInputStream(file);
            // The returned count of bytes fed into the digest is checked against the file length
            // below.
            totalReadLength = streams.copy(messageDigest, input);
        } catch (FileNotFoundException e) {
            DataLoaderLogger.getInstance().debug(LOG_TAG, "Cache file[%s] did not exist.", file.getAbsolutePath());
            return null;
        } finally {
            streams.closeQuietly(input);
        }
        // The length is read after the stream is consumed. A mismatch means a short read or a file
        // that changed meanwhile.
        long totalDataSize = file.length();
        if (totalReadLength != totalDataSize) {
            DataLoaderLogger.getInstance().warn(LOG_TAG,
                    "Ignoring error occurred while reading cache file. totalReadLength[%d] != totalDataSize[%d]",
                    totalReadLength, totalDataSize);
            // The partial file is deleted and null returned, as for a missing file, so the caller
            // treats it as absent.
            if (!FileUtil.deleteFile(file)) {
                DataLoaderLogger.getInstance().warn(LOG_TAG, "Error while deleting corrupted file. Ignored.");
                DataLoaderLogger.getInstance().debug(LOG_TAG, "Error while deleting corrupted file[%s].", file.getAbsolutePath());
            }
            return null;
        }
        // SHA-256 gives 32 bytes, which is 64 hex characters.
        return HexUtil.toHexString(messageDigest.digest());
    }

    /**
     * Cleans up downloadDir, creates it again and moves tempDestination to destination.
     * 
     * @param downloadDir The directory in which destination resides.
     * @param destination File to overwrite with new data.
     * @param tempDestination File from where data will be used to overwrite destination.
     * @throws MetadataException If tempDestination file can't overwrite destination file.
     */
    public void moveDownloadedFile(final File downloadDir, final File destination, final File tempDestination) {
        // The whole directory is wiped so only the new file remains. A failed delete is only
        // logged, and the move is still tried.
        if (!FileUtil.deleteRecursively(downloadDir)) {
            DataLoaderLogger.getInstance().warn(LOG_TAG, "Failed to clean up old files from resource download dir. Will retry on next download.");
            DataLoaderLogger.getInstance().debug(LOG_TAG, "Failed to clean up old files from resource download dir: %s", downloadDir.toString());
        }
        // A failed create is only logged. The move below is the only step that makes this method
        // throw.
        if (!FileUtil.createDirs(downloadDir)) {
            DataLoaderLogger.getInstance().warn(LOG_TAG, "Failed to create resource download dir: [%s].",
                    downloadDir.getAbsolutePath());
        }
        DataLoaderLogger.getInstance().verbose(LOG_TAG, "Renaming downloaded resource from[%s] to [%s].",
                tempDestination.getAbsolutePath(), destination.getAbsolutePath());
        // tempDestination must lie outside downloadDir, since that directory is deleted first.
        if (!FileUtil.moveFile(tempDestination, destination)) {
            DataLoaderLogger.getInstance().warn(LOG_TAG, "Error in moving downloaded file to download directory.");
            DataLoaderLogger.getInstance().verbose(LOG_TAG,
                    "Error in moving downloaded file[%s] to download directory[%s]",
                    tempDestination.getAbsolutePath(), downloadDir.getAbsolutePath());
            throw new MetadataException(
                    "Failed to save downloaded file to download directory. Please make sure that the download dir is writable.");
        }
    }

    /**
     * Throws NullPointerException if sha256md5 is null. A null sha256sum just gives false.
     */
    public boolean matchesIgnoringCase(String sha256md5, String sha256sum) {
        return sha256md5.equalsIgnoreCase(sha256sum);
    }

}
