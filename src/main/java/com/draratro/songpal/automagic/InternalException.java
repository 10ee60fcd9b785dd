/*
 * A checked exception that carries one Error code, telling why a download, parse,
 * information-file, decryption or digest step failed; callers read it through getError.
 */
package com.draratro.songpal.automagic;

class InternalException extends Exception {
    public enum Error {
        ILLEGAL_ARGUMENT,
        DOWNLOAD_FAILED,
        PARSE_FAILED,
        INVALID_INFORMATION_FILE_HEADER,
        INVALID_INFORMATION_FILE_BODY,
        DECRYPT_FAILED,
        WRONG_DIGEST
    }

    private final Error error;

    public InternalException(final Error error) {
        this.error = error;
    }

    public Error getError() {
        return error;
    }
}
