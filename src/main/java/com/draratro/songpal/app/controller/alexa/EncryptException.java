/*
 * Checked exception that wraps the cause of an encryption failure; only classes in this package
 * can construct it.
 */
package com.draratro.songpal.app.controller.alexa;

public class EncryptException extends Exception {
    EncryptException(Throwable e) {
        super(e);
    }
}
