/*
 * Checked exception signalling that input is not a supported device description.
 */
package com.draratro.scalar.webapi.lib.ddparser;

@SuppressWarnings("serial")
public class UnsupportedDescriptionException extends Exception {

    UnsupportedDescriptionException(String message) {
        super(message);
    }
}
