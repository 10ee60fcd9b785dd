/*
 * Sink for the library's log output, with one method per level, each taking a tag and a message.
 */
package com.draratro.scalar.webapi.lib.devicefinder;

public interface Logger {
    public void debug(String tag, String message);
    public void verbose(String tag, String message);
    public void info(String tag, String message);
    public void warning(String tag, String message);
    public void error(String tag, String message);
}
