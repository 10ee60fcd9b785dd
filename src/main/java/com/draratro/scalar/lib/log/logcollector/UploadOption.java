package com.draratro.scalar.lib.log.logcollector;

/**
 * UploadOption describes when should log be uploaded.
 */
public class UploadOption {
    public UploadOption() {
    }

    /**
     * 
     * Generates an UploadOption with parameters set
     * 
     * @param mode
     *            the mode to upload
     * @param size
     *            the target number of logs to be uploaded
     */
    public UploadOption(LogUploadMode mode, long size) {
        // Size must be positive, so uploadSize is never below 1.
        if (size <= 0) {
            throw new IllegalArgumentException();
        }
        // mode is stored as given, without a null check.
        uploadMode = mode;
        uploadSize = size;
    }

    public LogUploadMode getUploadMode() {
        return uploadMode;
    }

    /**
     * set target size of uploading logs
     * @param size
     */
    public void setUploadSize(long size) {
        // Same rule as the constructor: zero or negative sizes throw.
        if (size <= 0) {
            throw new IllegalArgumentException();
        }
        uploadSize = size;
    }

    /**
     * set upload mode
     * @param mode
     */
    public void setUploadMode(LogUploadMode mode) {
        uploadMode = mode;

    }

    /**
     * get upload size
     * @return upload size
     */
    public long getUploadSize() {
        return uploadSize;
    }

    // default upload mode is UPLOADBYSIZE
    private LogUploadMode uploadMode = LogUploadMode.UPLOADBYSIZE;
    // default upload size is 10
    private long uploadSize = 10;
}
