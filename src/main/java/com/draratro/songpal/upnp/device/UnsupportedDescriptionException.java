package com.draratro.songpal.upnp.device;

/**
 * Indicates that specified Device Description document can not be parsed
 */
public class UnsupportedDescriptionException extends Exception {
    /**
     * Package-private, so only this package's parsers raise it. Code elsewhere can catch it but
     * not create it.
     */
    UnsupportedDescriptionException(String description) {
        super(description);
    }
}
