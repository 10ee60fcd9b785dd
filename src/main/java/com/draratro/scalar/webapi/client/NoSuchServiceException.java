/*
 * Checked exception signalling that a requested service does not exist, with an optional message.
 */
package com.draratro.scalar.webapi.client;

/**
 * 存在しないサービスを示す例外です。
 */
public class NoSuchServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoSuchServiceException() {
        super();
    }

    public NoSuchServiceException(final String msg) {
        super(msg);
    }
}
