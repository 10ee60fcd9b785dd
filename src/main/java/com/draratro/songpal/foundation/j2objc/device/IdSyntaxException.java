/*
 * Checked exception for identifier text that fails normalization; only this package can construct
 * it.
 */
package com.draratro.songpal.foundation.j2objc.device;

public class IdSyntaxException extends Exception {
    IdSyntaxException(final String message) {
        super(message);
    }
}
