/*
 * Writes parser diagnostics, prefixed with a fixed tag, to standard output.
 */
package com.draratro.scalar.webapi.lib.ddparser;

final class DpLogger {

    static void log(String message) {
        System.out.println("[Description Parser] " + message);
    }
}
