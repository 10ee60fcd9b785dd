/*
 * Checked exception thrown when a requested XML child element is absent.
 */
package com.draratro.scalar.webapi.lib.ddparser;

@SuppressWarnings("serial")
class NotFoundException extends Exception {

    NotFoundException(String message) {
        super(message);
    }
}
