/*
 * Checked exception for malformed identifiers; only classes in this package can create it.
 */
package com.draratro.songpal.foundation.device;

public class IdSyntaxException extends Exception {
    @SuppressWarnings("unused")
    private static final String TAG = IdSyntaxException.class.getSimpleName();

    IdSyntaxException(String detailMessage) {
        super(detailMessage);
    }
}
