/*
 * Loader error raised when a task is cancelled, reporting error code 3.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.exception;

public class CancelledLoaderException extends LoaderException {
    public CancelledLoaderException(String msg) {
        super(msg);
    }

    @Override
    protected int getErrorCode() {
        return 3;
    }
}
