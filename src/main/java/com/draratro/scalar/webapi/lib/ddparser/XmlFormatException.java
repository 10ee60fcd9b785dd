/*
 * Checked exception for input that XmlParser could not turn into a tree.
 */
package com.draratro.scalar.webapi.lib.ddparser;

@SuppressWarnings("serial")
public class XmlFormatException extends Exception {

    XmlFormatException(String message) {
        super(message);
    }
}
