package com.draratro.songpal.automagic;

/**
 * Outcome of an update check. OK is the only success; each other code names the step that failed,
 * as {@link InternalException.Error} does inside the client.
 */
public enum AutoMagicClientErrorCode {
    OK,
    ILLEGAL_ARGUMENT,
    DOWNLOAD_FAILED,
    PARSE_FAILED,
    INVALID_INFORMATION_FILE_HEADER,
    INVALID_INFORMATION_FILE_BODY,
    DECRYPT_FAILED,
    WRONG_DIGEST;

    static AutoMagicClientErrorCode from(InternalException.Error error) {
        return valueOf(error.name());
    }
}
