/*
 * Loader error raised when a downloaded file's hash disagrees with its digest.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.exception;

public class DataCorruptionException extends LoaderException {
    public DataCorruptionException(String msg) {
        super(msg);
    }

    @Override
    protected int getErrorCode() {
        return 4;
    }
}
